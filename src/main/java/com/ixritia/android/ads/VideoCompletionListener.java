/*
 * When the video ends, dismisses any loading dialog, opens the activity's jump URL in a viewer if
 * the URL is non-empty, and finishes the activity.
 */
package com.ixritia.android.ads;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	final VPActivity activity;

	VideoCompletionListener(VPActivity paramVPActivity) {
		activity = paramVPActivity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if(activity.loadingDialog!=null)activity.loadingDialog.dismiss();
		if(activity.jumpUrl != null && !"".equals(activity.jumpUrl)){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.jumpUrl));
			activity.startActivity(intent);
		}
		activity.finish();
	}

}
