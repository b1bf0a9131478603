/*
 * Replaces the WebView's JavaScript alert with a native dialog that shows the page's message under
 * a title from resources. Its OK button hands off to AlertUpdateClickListener, which opens the
 * update page and closes the activity.
 */
package cc.minna.viewer;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AlertChromeClient extends WebChromeClient {
	final MinnaActivity activity;
	
	AlertChromeClient(MinnaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Showing a dialog on a finishing activity can fail, so the alert is reported as handled
		// and nothing is shown.
		if(activity.isFinishing()) return true;
		
		new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.notice_dialog_title))
			.setMessage(message)
			.setPositiveButton("OK", new AlertUpdateClickListener(this))
			.show();
		// Cancelling the JsResult at once lets the page script continue without waiting for the
		// dialog; returning true tells the WebView the alert was handled here.
		result.cancel();
		
		return true;
	}
}
