/*
 * One-shot timer whose length is the ad duration minus 2 s. When it ends it sets state 1 to fetch
 * a new ad and frees displayCountDown.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class DisplayTimer extends CountDownTimer {
	final AdStateHandler handler;

	DisplayTimer(AdStateHandler handler, long countTime) {
		super(countTime, 1000);
		this.handler = handler;
	}

	@Override
	public final void onFinish() {
		handler.adVision.visibilityState = 1; // 広告を取得する
		handler.adVision.displayCountDown = null;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
