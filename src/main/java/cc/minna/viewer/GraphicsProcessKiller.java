/*
 * Lets a GraphicsProcessCheck's kill() be posted or scheduled wherever a Runnable is accepted,
 * such as a Handler or a thread.
 */
package cc.minna.viewer;

import jp.dalvalix.android.check.GraphicsProcessCheck;

final class GraphicsProcessKiller implements Runnable {
	private final GraphicsProcessCheck check;
	final MinnaActivity activity;
	
	GraphicsProcessKiller(MinnaActivity activity, GraphicsProcessCheck check) {
		this.activity = activity;
		this.check = check;
	}

	@Override
	public final void run() {
		check.kill();
	}
}
