/*
 * Sends every link the banner WebView tries to load to outside apps as an ACTION_VIEW intent
 * started from the owning activity.
 */
package cc.minna.viewer;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 広告バナーのリンクはアプリの外で開く
 */
final class AdWebViewClient extends WebViewClient {
	final MinnaActivity activity;

	AdWebViewClient(MinnaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// Returning true stops the WebView from loading the URL itself.
		return true;
	}
}
