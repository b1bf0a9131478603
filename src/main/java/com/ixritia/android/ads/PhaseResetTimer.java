/*
 * After 180 s it returns the window state to 1, where it waits for a fetched ad, and frees
 * phaseResetCountDown.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class PhaseResetTimer extends CountDownTimer {
	final AdStateHandler handler;

	PhaseResetTimer(AdStateHandler handler) {
		super(180000, 1000);
		this.handler = handler;
	}

	@Override
	public final void onFinish() {
		handler.adVision.windowVisibility = 1;
		handler.adVision.phaseResetCountDown = null;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
