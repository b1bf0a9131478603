/*
 * Plays an ad video full screen in landscape, then finishes. onCreate sets the window flags.
 * onStart reads the "videourl" and "url" extras, shows a loading dialog, and builds a centred
 * VideoView with media controls and the prepared and completion listeners. onResume starts
 * playback from savedPosition, or shows an error dialog when no URL was given. onStop pauses
 * playback and dismisses the dialog.
 */
package com.ixritia.android.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.MediaController;
import android.widget.VideoView;

public class VPActivity extends Activity {

	/**
	 * Static, so every instance shares this seek position; it starts at 0.
	 */
	private static int savedPosition = 0;

	VideoView videoView;
	Dialog loadingDialog;

	private String videoUrl;
	
	String jumpUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content is set, and content is only
		// set later, in onStart.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back without key repeat finishes the activity; every other key is left unhandled by
		// returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			this.finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ("".equals(videoUrl) || videoUrl == null) {
			new AlertDialog.Builder(this).setMessage("No Video")
					.setTitle("Error")
					.setPositiveButton("return", new ErrorDialogListener(this)).create()
					.show();
		} else {
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs again each time the activity restarts, so the layout, VideoView and dialog are
		// rebuilt from the same extras.
		Bundle myIntentBundle = this.getIntent().getExtras();
		videoUrl = myIntentBundle.getString("videourl");
		jumpUrl = myIntentBundle.getString("url");

		loadingDialog = ProgressDialog.show(this, "Loading", "please wait...");
		
		LinearLayout linearLayout = new LinearLayout(this);
		this.setContentView(linearLayout);

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17.0F);
		videoView = new VideoView(this);
		videoView.setLayoutParams(layoutParams);
		linearLayout.addView(videoView);

		linearLayout.setGravity(Gravity.CENTER);
		videoView.setVideoPath(videoUrl);
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();

		videoView.setOnPreparedListener(new VideoPreparedListener(this));

		videoView.setOnCompletionListener(new VideoCompletionListener(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		videoView.pause();
		if(loadingDialog!=null)loadingDialog.dismiss();
	}

}
