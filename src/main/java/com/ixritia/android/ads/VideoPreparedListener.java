/*
 * Once the video is ready, sets the VideoView background to fully transparent and dismisses the
 * loading dialog shown in onStart.
 */
package com.ixritia.android.ads;

import android.graphics.Color;
import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	final VPActivity activity;

	VideoPreparedListener(VPActivity paramVPActivity) {
		activity = paramVPActivity;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		activity.videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
		activity.loadingDialog.dismiss();
	}

}
