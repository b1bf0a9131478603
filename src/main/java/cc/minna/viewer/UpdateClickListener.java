/*
 * Positive-button handler for the update dialog: opens the address in the update_url string
 * resource with an ACTION_VIEW intent, then finishes the Viewer activity.
 */
package cc.minna.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * アップデートの同意
 */
final class UpdateClickListener implements DialogInterface.OnClickListener {
	final Viewer viewer;

	UpdateClickListener(Viewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(viewer.getString(R.string.update_url)));
		viewer.startActivity(intent);
		viewer.finish();
	}
}
