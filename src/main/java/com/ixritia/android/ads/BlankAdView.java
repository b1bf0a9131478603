/*
 * An empty, clickable placeholder ad; the background 0x000000 has zero alpha, so the view is fully
 * transparent.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public final class BlankAdView extends View {
	public BlankAdView(Context context) {
		super(context);
		setBackgroundColor(0x000000);
		setClickable(true);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
