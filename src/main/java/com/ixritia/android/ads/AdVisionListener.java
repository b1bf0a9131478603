package com.ixritia.android.ads;

/**
 * 広告の取得結果を受け取るリスナー
 */
public interface AdVisionListener {

	/** 広告を表示した */
	void onReceiveAd();

	/** 広告がない */
	void onNoReceiveAd(String error);
}
