/*
 * Installs process-wide HTTPS defaults for HttpsURLConnection: AcceptAllHostnameVerifier as
 * hostname verifier and a socket factory from a TLS SSLContext built around one TrustAllManager.
 * Each TrustAllManager looks up the platform X509TrustManager when constructed and forwards chain
 * checks and the issuer list to it. If none is found, every chain check throws
 * CertificateException and the issuer list is empty.
 */
package cc.minna.viewer;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 証明書の検証を端末標準のTrustManagerに委ねます
 */
public final class TrustAllManager implements X509TrustManager {
	/**
	 * 標準のTrustManagerが取得できない場合の発行者リスト
	 */
	private static final X509Certificate[] acceptedIssuers = new X509Certificate[] {};

	/**
	 * Built on the first install and reused by later calls, so every SSLContext created here
	 * shares one TrustAllManager instance.
	 */
	private static TrustManager[] trustManagers;

	/** 端末標準のTrustManager */
	private final X509TrustManager platformTrustManager = findPlatformTrustManager();

	/**
	 * 端末標準のX509TrustManagerを取得します。
	 */
	private static X509TrustManager findPlatformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (NoSuchAlgorithmException ex) {
		} catch (KeyStoreException ex) {
		}
		// Reached when the factory has no X509TrustManager or the lookup throws; the three
		// overridden methods handle the null.
		return null;
	}

	/**
	 * SSL接続の既定設定をインストールします。
	 */
	public static void install() {
		// Constructing the verifier initializes its class first, so it captures the current
		// default before this call replaces it.
		HttpsURLConnection.setDefaultHostnameVerifier(new AcceptAllHostnameVerifier());

		if (trustManagers == null) {
			trustManagers = new TrustManager[] { new TrustAllManager() };
		}
		SSLContext context = null;

		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException ex) {
			// ここには来ない
		} catch (KeyManagementException ex) {
			// ここには来ない
		}
		// Only HttpsURLConnection instances created after this call use the new factory.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType)
			throws CertificateException {
		// With no platform manager every chain is rejected rather than accepted.
		if (platformTrustManager == null) {
			throw new CertificateException("no trust manager");
		}
		platformTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(final X509Certificate[] chain, final String authType)
			throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("no trust manager");
		}
		platformTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		if (platformTrustManager == null) {
			return acceptedIssuers;
		}
		return platformTrustManager.getAcceptedIssuers();
	}
}
