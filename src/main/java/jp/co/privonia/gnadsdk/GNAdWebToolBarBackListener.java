/*
 * Handles the toolbar's back button by stepping the in-app WebView back one page.
 */
package jp.co.privonia.gnadsdk;

import android.view.View;

class GNAdWebToolBarBackListener implements View.OnClickListener {

	final GNAdWebToolBar toolBar;
	
	GNAdWebToolBarBackListener(GNAdWebToolBar toolBar) {
		this.toolBar = toolBar;
	}
	
	@Override
	public void onClick(View v) {
		toolBar.activity.webView.goBack();
	}
}
