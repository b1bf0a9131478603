/*
 * Timer task that, on each run, posts a message with what set to 0 to AdVision's switchHandler, so
 * the work happens on that handler's thread.
 */
package com.ixritia.android.ads;

import android.os.Message;

import java.util.TimerTask;

final class SendMessageTask extends TimerTask {
	final AdVision adVision;

	SendMessageTask(AdVision adVision) {
		super();
		this.adVision = adVision;
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 0;
		adVision.switchHandler.sendMessage(message);
	}
}
