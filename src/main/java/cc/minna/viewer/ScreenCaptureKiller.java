/*
 * TimerTask that asks the system to kill the background processes of the
 * com.sec.android.app.screencapture package each time its Timer fires. The ActivityManager is
 * fetched once in the constructor and reused on every run.
 */
package cc.minna.viewer;

import android.app.ActivityManager;
import android.content.Context;

import java.util.TimerTask;

final class ScreenCaptureKiller extends TimerTask {
	ActivityManager activityManager;
	final MinnaActivity activity;
	
	ScreenCaptureKiller(MinnaActivity activity) {
		this.activity = activity;
		activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	@Override
	public final void run() {
		activityManager.killBackgroundProcesses("com.sec.android.app.screencapture");
	}
}
