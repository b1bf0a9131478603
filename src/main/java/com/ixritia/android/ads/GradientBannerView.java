/*
 * Draws an ad banner as a vertical gradient, from a white-blended tint of the ad colour down to
 * the colour itself, with an optional image scaled to the screen and centred on top. The
 * constructor works out the colours and scales the bitmap once. onDraw then paints over the stored
 * width and height on every pass.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.View;

public final class GradientBannerView extends View {
    private GradientDrawable gradientDrawable = new GradientDrawable(
			Orientation.TOP_BOTTOM, new int[] { 0xff888888, 0xff000000,
					0xff000000, 0xff000000 });
    private Bitmap bannerBitmap;

	private int width;

	private int height;

	public GradientBannerView(Context context, String backcolor,
			Bitmap bitmap,
			int screenWidth, int screenHeight) {

		super(context);

		// Both colour strings must parse with Color.parseColor, which throws
		// IllegalArgumentException from this constructor on an invalid value.
		int startColor = Color.parseColor(AdUtils.mixColor(backcolor, "#FFFFFF"));

		int endColor = Color.parseColor(backcolor);

		// The stops are start, end, end, end, so the tint blends into the base colour within the
		// top third and the rest is solid.
		gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { startColor, endColor, endColor, endColor });

		if (bitmap != null) {
			bannerBitmap = AdUtils.resizeBitmap(bitmap, bitmap.getWidth(),
					bitmap.getHeight(), DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
		}

		width = screenWidth;
		height = screenHeight;
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (bannerBitmap != null) {
			// The scaled bitmap is recycled on detach, and a reattached view draws the gradient alone.
			bannerBitmap.recycle();
			bannerBitmap = null;
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int myWidth = width;
		int myHeight = height;

		Paint paint = new Paint();
		Rect rect = new Rect();

		rect.set(0, 0, myWidth, myHeight);
		gradientDrawable.setBounds(rect);
		gradientDrawable.draw(canvas);

		if (bannerBitmap != null) {
			// Centres the bitmap: a 400-pixel-wide image on a 480-pixel banner is drawn from x =
			// 40.
			canvas.drawBitmap(bannerBitmap, (myWidth - bannerBitmap.getWidth())/2, (myHeight - bannerBitmap.getHeight())/2, paint);
		}
	}
}
