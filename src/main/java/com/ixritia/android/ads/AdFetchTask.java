/*
 * Fetches one ad in the background: it downloads the data for adVision.adId, parses it with
 * AdJsonParser and keeps the result for getAdData.
 */
package com.ixritia.android.ads;

import android.os.AsyncTask;

final class AdFetchTask extends AsyncTask {
	private AdData adData;
	final AdVision adVision;

	AdFetchTask(AdVision adVision) {
		super();
		this.adVision = adVision;
	}

	public final AdData getAdData() {
		return adData;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// 広告データの取得
		String jsonData = AdVision.httpGet("http://advisionapp.ads.example/sp_ad/sp/AppAdXml.jsp?sid=" + adVision.adId);
		// 解析クラス
		AdJsonParser jsonParser = new AdJsonParser();
		// 生成したデータを広告に設定
		this.adData = jsonParser.parseAd(jsonData);
		// Non-zero error codes are copied into AdVision's window and fetch states, which
		// AdStateHandler reads on its next message.
		if (this.adData != null) {
			if (this.adData.getLastErrorCode() != 0) {
				adVision.windowVisibility = adData.getLastErrorCode();
			}
			if (this.adData.getErrorCode() != 0) {
				adVision.visibilityState = adData.getErrorCode();
			}
		}

		return jsonData;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the download, so getAdData does not return null while the
		// fetch is in progress.
		adData = new AdData();
	}
}
