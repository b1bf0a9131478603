/*
 * Sixty-second one-shot timer started after an ad is shown. When it ends it sets state 1 so the
 * next message fetches again, and it frees refetchCountDown.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

final class AdRetryTimer extends CountDownTimer {
	final AdStateHandler handler;

	AdRetryTimer(AdStateHandler handler) {
		super(60000, 1000);
		this.handler = handler;
	}

	@Override
	public final void onFinish() {
		handler.adVision.visibilityState = 1; // 広告を取得する
		handler.adVision.refetchCountDown = null;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
