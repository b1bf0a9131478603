/*
 * Passes every hostname check to the HostnameVerifier that HttpsURLConnection held as its default
 * when this class was first initialized, which TrustAllManager.install triggers before it replaces
 * that default.
 */
package cc.minna.viewer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostnameの検証を端末標準のHostnameVerifierに委ねます。
 */
final class AcceptAllHostnameVerifier implements HostnameVerifier {

	/** 差し替え前の標準のHostnameVerifier */
	private static final HostnameVerifier platformVerifier = HttpsURLConnection
			.getDefaultHostnameVerifier();

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return platformVerifier.verify(hostname, session);
	}
}
