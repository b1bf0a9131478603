package com.ixritia.android.ads;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickEffectParser extends Thread {
	private final String jsonText;
	final AdVision adVision;

	ClickEffectParser(AdVision adVision, String jsonText) {
		super();
		this.adVision = adVision;
		this.jsonText = jsonText;
	}

	@Override
	public final void run() {
		try {
			// JSONデータの取得
			String jsonData = AdVision.httpGet(jsonText);
			// JSONパーサを作成
			JSONObject jsonObj = new JSONObject(jsonData);
			// 広告タイプを取得
			adVision.adRequestCode = jsonObj
					.getInt("ClickEffect");

			// タイプ別にパラメータを処理
			switch (adVision.adRequestCode) {
			case 1:
				// ページ遷移
				adVision.type1Url = jsonObj
						.getString("AdUrl");
				break;
			case 2:
				// ダウンロード
				adVision.type2Url = jsonObj
						.getString("DownloadUrl");
				break;
			case 3:
				// メールアプリ起動
				adVision.type3UrlA = jsonObj.getString("EmailAddress");
				adVision.type3UrlB = jsonObj.getString("EmailTitle");
				adVision.type3UrlC = jsonObj.getString("EmailContent");
				break;
			case 4:
				// 電話アプリ起動
				adVision.type4Url = jsonObj.getString("Telnumber");
				break;
			case 5:
				// 検索アプリ起動
				adVision.type5Urls = jsonObj.getString("SearchKey");
				break;
			case 6:
				// 地図アプリ起動
				adVision.type6Url = jsonObj.getString("MapAddress");
				break;
			case 7:
				// SMS起動
				adVision.type7UrlA = jsonObj.getString("SmPhone");
				adVision.type7UrlB = jsonObj.getString("SmContent");
				break;
			case 8:
				// 動画再生
				adVision.type8UrlA = jsonObj
						.getString("VideoUrl");
				// Type8返却値判定処理
				try {
					adVision.type8UrlB = jsonObj
							.getString("TargetUrl");
				} catch (Exception e) {
					// TargetUrlがない場合の例外処理
					adVision.type8UrlB = "";
				}
				break;
			default:
				adVision.adRequestCode = -1;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			adVision.adRequestCode = -1;
		}
		if (adVision.clickState == 1) {
			if (adVision.adRequestCode == -1) {
				adVision.clickState = -1;
			} else {
				adVision.clickState = 2;
			}
		}
		if (adVision.clickState == 2) {
			AdVision.runAdAction(adVision, adVision.adRequestCode);
		}
		if (adVision.clickState == -1) {
			adVision.clickState = 0;
		}
		adVision.refreshHandler.sendEmptyMessage(1);
	}

}
