/*
 * Click listener that finishes the Viewer activity it was given whenever the view it is attached
 * to is clicked.
 */
package cc.minna.viewer;

import android.view.View;

/**
 * ビュアーの終了
 */
final class CloseClickListener implements View.OnClickListener {
	final Viewer viewer;

	CloseClickListener(Viewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onClick(View v) {
		viewer.finish();
	}
}
