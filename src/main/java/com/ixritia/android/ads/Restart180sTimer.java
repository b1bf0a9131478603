/*
 * Started for state 101; after 180 s it sets state 1 to fetch again and frees restartCountDown.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class Restart180sTimer extends CountDownTimer {
	final AdStateHandler handler;

	Restart180sTimer(AdStateHandler handler) {
		super(180000, 1000);
		this.handler = handler;
	}

	@Override
	public final void onFinish() {
		handler.adVision.visibilityState = 1; // 広告を取得する
		handler.adVision.restartCountDown = null;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
