/*
 * Handles the toolbar's next button by stepping the in-app WebView forward one page.
 */
package jp.co.privonia.gnadsdk;

import android.view.View;

class GNAdWebToolBarForwardListener implements View.OnClickListener {

	final GNAdWebToolBar toolBar;
	
	GNAdWebToolBarForwardListener(GNAdWebToolBar toolBar) {
		this.toolBar = toolBar;
	}
	
	@Override
	public void onClick(View v) {
		toolBar.activity.webView.goForward();
	}
}
