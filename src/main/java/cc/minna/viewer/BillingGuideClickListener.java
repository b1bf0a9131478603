/*
 * Button click handler that opens the billing guide URL from resources through ACTION_VIEW, then
 * finishes ArchiveSelector so it is removed from the back stack.
 */
package cc.minna.viewer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class BillingGuideClickListener implements View.OnClickListener {
	final ArchiveSelector archiveActivity;

	BillingGuideClickListener(ArchiveSelector archiveActivity) {
		this.archiveActivity = archiveActivity;
	}
	@Override
	public void onClick(View v) {
    	Intent intent = new Intent(Intent.ACTION_VIEW,
    			Uri.parse(archiveActivity.getString(R.string.billing_guide_url)));
    	archiveActivity.startActivity(intent);
    	archiveActivity.finish();
	}

}
