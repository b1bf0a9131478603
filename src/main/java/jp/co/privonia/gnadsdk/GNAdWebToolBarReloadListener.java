/*
 * Handles the toolbar's reload button by reloading the in-app WebView's current page.
 */
package jp.co.privonia.gnadsdk;

import android.view.View;

class GNAdWebToolBarReloadListener implements View.OnClickListener {

	final GNAdWebToolBar toolBar;
	
	GNAdWebToolBarReloadListener(GNAdWebToolBar toolBar) {
		this.toolBar = toolBar;
	}
	
	@Override
	public void onClick(View v) {
		toolBar.activity.webView.reload();
	}
}
