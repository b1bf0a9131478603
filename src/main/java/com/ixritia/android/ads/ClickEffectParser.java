/*
 * Background thread that loads a click-action description as JSON and stores its fields in
 * AdVision according to the ClickEffect type. It then runs the action if a click is pending and
 * asks refreshHandler to update.
 */
package com.ixritia.android.ads;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickEffectParser extends Thread {
	private final String jsonUrl;
	final AdVision adVision;

	ClickEffectParser(AdVision adVision, String jsonUrl) {
		super();
		this.adVision = adVision;
		this.jsonUrl = jsonUrl;
	}

	@Override
	public final void run() {
		try {
			// JSONデータの取得
			String jsonData = AdVision.httpGet(jsonUrl);
			// JSONパーサを作成
			JSONObject jsonObj = new JSONObject(jsonData);
			// 広告タイプを取得
			adVision.clickEffect = jsonObj
					.getInt("ClickEffect");

			// タイプ別にパラメータを処理
			switch (adVision.clickEffect) {
			case 1:
				// ページ遷移
				adVision.adUrl = jsonObj
						.getString("AdUrl");
				break;
			case 2:
				// ダウンロード
				adVision.downloadUrl = jsonObj
						.getString("DownloadUrl");
				break;
			case 3:
				// メールアプリ起動
				adVision.emailAddress = jsonObj.getString("EmailAddress");
				adVision.emailTitle = jsonObj.getString("EmailTitle");
				adVision.emailContent = jsonObj.getString("EmailContent");
				break;
			case 4:
				// 電話アプリ起動
				adVision.telNumber = jsonObj.getString("Telnumber");
				break;
			case 5:
				// 検索アプリ起動
				adVision.searchKey = jsonObj.getString("SearchKey");
				break;
			case 6:
				// 地図アプリ起動
				adVision.mapAddress = jsonObj.getString("MapAddress");
				break;
			case 7:
				// SMS起動
				adVision.smsPhone = jsonObj.getString("SmPhone");
				adVision.smsContent = jsonObj.getString("SmContent");
				break;
			case 8:
				// 動画再生
				adVision.videoUrl = jsonObj
						.getString("VideoUrl");
				// Type8返却値判定処理
				try {
					// TargetUrl is optional, and any failure to read it leaves an empty string.
					adVision.targetUrl = jsonObj
							.getString("TargetUrl");
				} catch (Exception e) {
					// TargetUrlがない場合の例外処理
					adVision.targetUrl = "";
				}
				break;
			default:
				// Unknown types become -1, the same as a parse failure.
				adVision.clickEffect = -1;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			adVision.clickEffect = -1;
		}
		// clickState 1 marks a pending click: it becomes 2 and the action runs, or it becomes -1
		// and then 0 when no action could be read.
		if (adVision.clickState == 1) {
			if (adVision.clickEffect == -1) {
				adVision.clickState = -1;
			} else {
				adVision.clickState = 2;
			}
		}
		if (adVision.clickState == 2) {
			AdVision.runAdAction(adVision, adVision.clickEffect);
		}
		if (adVision.clickState == -1) {
			adVision.clickState = 0;
		}
		// Sent in every case, after any action has run.
		adVision.refreshHandler.sendEmptyMessage(1);
	}

}
