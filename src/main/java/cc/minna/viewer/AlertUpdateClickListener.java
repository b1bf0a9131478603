/*
 * Handles the OK press on the alert dialog. It opens the update_url string resource with whatever
 * app handles ACTION_VIEW, then finishes the activity.
 */
package cc.minna.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AlertUpdateClickListener implements DialogInterface.OnClickListener {
	final AlertChromeClient client;
	
	AlertUpdateClickListener(AlertChromeClient client) {
		this.client = client;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(client.activity.getString(R.string.update_url)));
		client.activity.startActivity(intent);
		// Finishing comes after startActivity, so the viewer closes whichever button id arrives.
		client.activity.finish();
	}
}
