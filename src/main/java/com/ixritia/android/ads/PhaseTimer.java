/*
 * Runs for the ad duration. When it ends it sets the window to 2 to show the ad if one is fetched
 * (state 3), or otherwise to 1 to wait, and it frees phaseCountDown.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class PhaseTimer extends CountDownTimer {
	final AdStateHandler handler;

	PhaseTimer(AdStateHandler handler, long countTime) {
		super(countTime, 1000);
		this.handler = handler;
	}

	@Override
	public final void onFinish() {
		if (handler.adVision.visibilityState == 3) {
			handler.adVision.windowVisibility = 2;
		} else {
			handler.adVision.windowVisibility = 1;
		}

		handler.adVision.phaseCountDown = null;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
