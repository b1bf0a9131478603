/*
 * Click handler that closes ArchiveViewer by finishing the activity.
 */
package cc.minna.viewer;

import android.view.View;

final class ViewerCloseListener implements View.OnClickListener {
	final ArchiveViewer viewer;
	ViewerCloseListener(ArchiveViewer viewer) {
		this.viewer = viewer;
	}
	@Override
	public void onClick(View v) {
    	viewer.finish();
	}
}
