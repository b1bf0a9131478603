/*
 * Draws a banner ad. The constructor prepares everything: a gradient from the background color, an
 * icon scaled to a square sized from DeviceInfo's screen width, an optional image scaled to the
 * screen, and the title split into one or two lines, with the layout recorded in lineMode. onDraw
 * only paints these parts inside the width and height given at construction, and detaching the
 * view recycles both bitmaps.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * バナー広告テキスト照会用VIEWクラス。
 * 
 * 
 */
public final class AdBannerView extends View {
	private int width, height, lineMode;
	private Bitmap iconBitmap, image;
	private Paint textPaint = new Paint();
	private String line1, line2;

	private GradientDrawable background = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff888888, 0xff000000,
					0xff000000, 0xff000000 });

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param backgroundColor
	 *            バナーの背景色
	 * @param bitmap
	 *            アイコン画像
	 * @param title
	 *            見出しタイトル
	 * @param titleColor
	 *            見出しタイトルの色
	 * @param image
	 *            テキスト広告画像
	 * @param width
	 *            VIEWの領域の幅
	 * @param height
	 *            VIEWの領域の高さ
	 */
	public AdBannerView(Context context, String backgroundColor, Bitmap bitmap,
			String title, String titleColor, Bitmap image, int width, int height) {
		super(context);
		textPaint.setColor(0xFFFFFFFF);

		lineMode = 1;
		// The top gradient stop is the background mixed with white by AdUtils.mixColor and the
		// other three stops are the plain background, so only the upper band is lighter.
		String colorStr = AdUtils.mixColor(backgroundColor, "#FFFFFF");
		int color1 = Color.parseColor(colorStr);
		int color2 = Color.parseColor(backgroundColor);
		background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				color1, color2, color2, color2 });
		if (bitmap != null) {
			// The icon side scales from a 320 px base: a 480 px wide screen gives 480 * 38 / 320 =
			// 57 px. onDraw recomputes the same size to place the icon and the text.
			int iconSize = DeviceInfo.getScreenWidth() * 38 / 320;
			this.iconBitmap = AdUtils.resizeBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(),
					iconSize, iconSize);
		}
		String strMessage = "" + title;
		line1 = "";
		line2 = "";
		// A title wider than 36 by AdUtils.getTextWidth is split in two, and the second line
		// starts at the first line's character length; above 72 the second line is also cut to 36
		// and lineMode becomes 3.
		if (AdUtils.getTextWidth(strMessage) > 36) {
			line1 = AdUtils.cutText(strMessage, 0, 36);
			if (AdUtils.getTextWidth(strMessage) > 72) {
				line2 = AdUtils.cutText(strMessage, line1.length(), 36);
				lineMode = 3;
			} else {
				line2 = AdUtils.cutText(strMessage, line1.length(), AdUtils.getTextWidth(strMessage));
				lineMode = 2;
			}
		} else {
			line1 = strMessage;
			lineMode = 1;
		}
		textPaint.setColor(Color.parseColor(titleColor));

		if (image != null) {
			this.image = AdUtils.resizeBitmap(image, image.getWidth(), image.getHeight(),
					DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
		}

		this.width = width;
		this.height = height;
	}

	/**
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (iconBitmap != null) {
			this.iconBitmap.recycle();
		}
		if (image != null) {
			this.image.recycle();
		}
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int textSize = DeviceInfo.getScreenWidth() * 13 / 320;
		int iconSize = DeviceInfo.getScreenWidth() * 38 / 320;
		Paint paint = new Paint();

		Rect rect = new Rect();
		rect.set(0, 0, width, height);
		background.setBounds(rect);
		background.draw(canvas);

		// The icon gets equal left and top margins of (height - iconSize) / 2, so a height of 75
		// with a 57 px icon gives 9 px.
		if (iconBitmap != null) {
			canvas.drawBitmap(iconBitmap, (height - iconSize) / 2,
					(height - iconSize) / 2, paint);
		}

		if (image != null) {
			canvas.drawBitmap(image, (width - image.getWidth()) / 2,
					(height - image.getHeight()) / 2, paint);
		}

		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		switch (lineMode) {
		case 1:
			// Text starts after the margin, the icon and 3 px, so (75 + 57) / 2 + 3 = 69. A single
			// line has its baseline at 7/12 of the height, which is 43 for a height of 75.
			canvas.drawText(line1, (height + iconSize) / 2 + 3, height * 7 / 12,
					textPaint);
			break;
		case 2:
			// Two lines sit at 11/24 and 19/24 of the height, which is 34 and 59 for a height of
			// 75.
			canvas.drawText(line1, (height + iconSize) / 2 + 3,
					height * 11 / 24, textPaint);
			canvas.drawText(line2, (height + iconSize) / 2 + 3,
					height * 19 / 24, textPaint);
			break;
		default:
			canvas.drawText(line1, (height + iconSize) / 2 + 3,
					height * 11 / 24, textPaint);
			canvas.drawText(line2, (height + iconSize) / 2 + 3,
					height * 19 / 24, textPaint);
			break;
		}
	}

	/**
	 * バナーを隠します。
	 */
	final void hide() {
		// INVISIBLE keeps the view's layout space.
		setVisibility(View.INVISIBLE);
	}
}
