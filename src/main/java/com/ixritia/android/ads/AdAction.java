/*
 * Maps a click type number and its parameters to an intent and starts it from the given context;
 * an unknown type starts nothing.
 */
package com.ixritia.android.ads;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 広告タップ時のクリック効果を実行します
 */
final class AdAction {

	private AdAction() {
	}

	/**
	 * @param type 1:ページ遷移 2:ダウンロード 3:メール 4:電話 5:検索 6:地図 7:SMS 8:動画再生
	 */
	static void perform(int type, Context context, String... params) {
		Intent intent;
		// Type 3 reads three parameters, types 7 and 8 read two, and the others read only the
		// first.
		switch (type) {
		case 1:
		case 2:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params[0]));
			break;
		case 3:
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + params[0]));
			intent.putExtra(Intent.EXTRA_SUBJECT, params[1]);
			intent.putExtra(Intent.EXTRA_TEXT, params[2]);
			break;
		case 4:
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params[0]));
			break;
		case 5:
			intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, params[0]);
			break;
		case 6:
			// The place text is URI-encoded into the query of a geo URI at 0,0, so "Tokyo Station"
			// becomes geo:0,0?q=Tokyo%20Station.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(params[0])));
			break;
		case 7:
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + params[0]));
			intent.putExtra("sms_body", params[1]);
			break;
		case 8:
			intent = new Intent(context, VPActivity.class);
			intent.putExtra("videourl", params[0]);
			intent.putExtra("url", params[1]);
			break;
		default:
			return;
		}
		context.startActivity(intent);
	}
}
