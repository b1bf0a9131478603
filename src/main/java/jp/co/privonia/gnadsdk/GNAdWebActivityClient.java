/*
 * Keeps the in-app browser's toolbar in step with the page: on each page start and finish, the
 * back and next buttons are shown or hidden according to the WebView's history.
 */
package jp.co.privonia.gnadsdk;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内蔵ブラウザのページ遷移に合わせてツールバーの状態を更新します。
 *
 */
class GNAdWebActivityClient extends WebViewClient {

	final GNAdWebActivity activity;
	
	GNAdWebActivityClient(GNAdWebActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Checked again on finish, since the history can change while a page loads.
		activity.toolbar.updateState(view.canGoBack(), view.canGoForward());
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.toolbar.updateState(view.canGoBack(), view.canGoForward());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false makes the WebView load each link itself, so navigation stays in this
		// activity.
		super.shouldOverrideUrlLoading(view, url);
		return false;
	}
}
