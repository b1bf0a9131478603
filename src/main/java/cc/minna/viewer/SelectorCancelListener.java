/*
 * Dialog button handler that cancels its dialog, so any cancel listener the dialog has runs rather
 * than a plain dismiss.
 */
package cc.minna.viewer;

import android.content.DialogInterface;

final class SelectorCancelListener implements DialogInterface.OnClickListener {
	final ArchiveSelector archiveActivity;
	SelectorCancelListener(ArchiveSelector archiveActivity) {
		this.archiveActivity = archiveActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
	}

}
