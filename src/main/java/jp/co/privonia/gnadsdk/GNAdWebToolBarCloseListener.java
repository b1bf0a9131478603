/*
 * Handles the toolbar's close button by finishing the in-app browser activity.
 */
package jp.co.privonia.gnadsdk;

import android.view.View;

class GNAdWebToolBarCloseListener implements View.OnClickListener {

	final GNAdWebToolBar toolBar;
	
	GNAdWebToolBarCloseListener(GNAdWebToolBar toolBar) {
		this.toolBar = toolBar;
	}
	
	@Override
	public void onClick(View v) {
		toolBar.activity.finish();
	}
}
