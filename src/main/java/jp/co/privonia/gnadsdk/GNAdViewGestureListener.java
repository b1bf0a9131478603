/*
 * Turns gestures caught on the ad view's veil into pager clicks, depending on the view's touch
 * mode. TOUCHDOWN clicks on press, other modes click on a single tap, and flicks are only logged.
 */
package jp.co.privonia.gnadsdk;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GNAdViewGestureListener implements GestureDetector.OnGestureListener {

	final GNAdView adView;

	GNAdViewGestureListener(GNAdView adView) {
		this.adView = adView;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// In TOUCHDOWN mode the click happens on press, before any release.
		if (adView.touchType == GNTouchType.TOUCHDOWN) {
			adView.log.i("GNAdView", "User action : TOUCHDOWN.");
			adView.pager.performClick();
		}
		// Returning true keeps the GestureDetector sending the rest of the gesture, so taps and
		// flings can be seen.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX,
			float velocityY) {
		if (adView.touchType == GNTouchType.TAP_AND_FLICK) {
			// A positive X velocity, a swipe to the right, is logged as previous; the page is not
			// changed here.
			if (velocityX > 0.0f) {
				adView.log.i("GNAdView", "User action : FLICK PREVIOUS.");
			} else if (velocityX < 0.0f) {
				adView.log.i("GNAdView", "User action : FLICK NEXT.");
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// In modes other than TOUCHDOWN the click waits for release, so a press held into a fling
		// does not click.
		if (adView.touchType != GNTouchType.TOUCHDOWN) {
			adView.log.i("GNAdView", "User action : TAP.");
			adView.pager.performClick();
		}
		return true;
	}
}
