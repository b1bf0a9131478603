/*
 * When the button is pressed, closes the dialog and finishes the given VPActivity, so the no-video
 * error ends the screen.
 */
package com.ixritia.android.ads;

import android.content.DialogInterface;

final class ErrorDialogListener implements android.content.DialogInterface.OnClickListener {

	final VPActivity activity;

	ErrorDialogListener(VPActivity paramVPActivity) {
		activity = paramVPActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}
