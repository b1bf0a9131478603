/*
 * Consumes each ACTION_MOVE touch event so the view never receives drags, while down, up and other
 * actions pass through to the view's own handling.
 */
package cc.minna.viewer;

import android.view.MotionEvent;
import android.view.View;

final class MoveTouchListener implements View.OnTouchListener {
	final MinnaActivity activity;
	
	MoveTouchListener(MinnaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
