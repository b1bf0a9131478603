/*
 * Lets a RootCheck's kill() run wherever a Runnable is accepted, such as a posted Handler message
 * or a thread.
 */
package cc.minna.viewer;

import jp.dalvalix.android.check.RootCheck;

final class RootCheckKiller implements Runnable {
	private final RootCheck check;
	final MinnaActivity activity;
	
	RootCheckKiller(MinnaActivity activity, RootCheck check) {
		this.activity = activity;
		this.check = check;
	}
	
	@Override
	public final void run() {
		check.kill();
	}
}
