/*
 * Dialog-button counterpart of BillingGuideClickListener. It opens the billing guide URL through
 * ACTION_VIEW and finishes ArchiveSelector, whichever button it is attached to.
 */
package cc.minna.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BillingGuideDialogListener implements DialogInterface.OnClickListener {
	final ArchiveSelector archiveActivity;
	BillingGuideDialogListener(ArchiveSelector archiveActivity) {
		this.archiveActivity = archiveActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	Intent intent = new Intent(Intent.ACTION_VIEW,
    			Uri.parse(archiveActivity.getString(R.string.billing_guide_url)));
    	archiveActivity.startActivity(intent);
    	archiveActivity.finish();
	}
}
