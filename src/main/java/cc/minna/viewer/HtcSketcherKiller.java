/*
 * TimerTask that asks the ActivityManager to kill the background processes of the
 * com.htc.mysketcher package each time its Timer fires it.
 */
package cc.minna.viewer;

import android.app.Activity;
import android.app.ActivityManager;

import java.util.TimerTask;

final class HtcSketcherKiller extends TimerTask {
	ActivityManager activityManager;
	final MinnaActivity activity;
	
	HtcSketcherKiller(MinnaActivity activity) {
		this.activity = activity;
		// The service is looked up once here, and every timer run reuses it.
		activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
	}
	
	@Override
	public final void run() {
		activityManager.killBackgroundProcesses("com.htc.mysketcher");
	}
}
