package jp.co.privonia.gnadsdk;

/**
 * 広告ビューのイベントを受け取るリスナーのインターフェイスです。
 */
public interface GNAdEventListener {

	/** 広告を受信した */
	void onReceiveAd(GNAdView adView);

	/** 広告の受信に失敗した */
	void onFaildToReceiveAd(GNAdView adView);

	/** 外部ブラウザを起動した */
	void onStartExternalBrowser(GNAdView adView);

	/** アプリ内ブラウザを起動した */
	void onStartInternalBrowser(GNAdView adView);

	/** アプリ内ブラウザを閉じた */
	void onTerminateInternalBrowser(GNAdView adView);
}
