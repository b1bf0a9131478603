/*
 * Builds a new alpha animation for each ad transition: a 500 ms fade from transparent to opaque,
 * and a 300 ms fade back out.
 */
package com.ixritia.android.ads;

import android.view.animation.AlphaAnimation;

public final class AdAnimations {
	public static AlphaAnimation createFadeIn() {
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(500);

		return fadeInAnimation;
	}

	public static AlphaAnimation createFadeOut() {
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(300);

		return fadeOutAnimation;
	}
}
