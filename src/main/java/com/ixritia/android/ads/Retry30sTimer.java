/*
 * Started for state 102; after 30 s it sets state 1 to fetch again and frees retryCountDown.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class Retry30sTimer extends CountDownTimer {
	final AdStateHandler handler;

	Retry30sTimer(AdStateHandler handler) {
		super(30000, 1000);
		this.handler = handler;
	}

	@Override
	public final void onFinish() {
		handler.adVision.visibilityState = 1; // 広告を取得する
		handler.adVision.retryCountDown = null;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
