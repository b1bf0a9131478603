/*
 * Handles the toolbar's browser button by opening the in-app WebView's current URL in an app that
 * handles ACTION_VIEW.
 */
package jp.co.privonia.gnadsdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class GNAdWebToolBarBrowserListener implements View.OnClickListener {

	final GNAdWebToolBar toolBar;
	
	GNAdWebToolBarBrowserListener(GNAdWebToolBar toolBar) {
		this.toolBar = toolBar;
	}
	
	@Override
	public void onClick(View v) {
		toolBar.activity.startActivity(
				new Intent(Intent.ACTION_VIEW, 
						Uri.parse(toolBar.activity.webView.getUrl())));
	}
}
