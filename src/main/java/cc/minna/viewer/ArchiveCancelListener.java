/*
 * Dialog button handler that cancels the dialog it sits on, so any cancel listener on that dialog
 * runs rather than a plain dismiss.
 */
package cc.minna.viewer;

import android.content.DialogInterface;

final class ArchiveCancelListener implements DialogInterface.OnClickListener {
	final ArchiveSelector archiveActivity;
	ArchiveCancelListener(ArchiveSelector archiveActivity) {
		this.archiveActivity = archiveActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
	}

}
