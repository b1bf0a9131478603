/*
 * Hides the banner view, if one exists, on any message it receives.
 */
package com.ixritia.android.ads;

import android.os.Handler;
import android.os.Message;

final class HideHandler extends Handler {
	final AdVision adVision;

	HideHandler(AdVision adVision) {
		super();
		this.adVision = adVision;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (adVision.bannerView != null) {
			adVision.bannerView.hide();
		}
	}

}
