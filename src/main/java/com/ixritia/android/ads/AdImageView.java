/*
 * Shows an ad image that is either a static bitmap or an animated GIF. The constructor starts
 * ImageLoadThread, which fills staticBitmap or frames and then clears loading; until then onDraw
 * paints a placeholder label. GIF frames advance by their own delays, and the view keeps
 * invalidating itself so the animation runs.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AdImageView extends View {
	Bitmap staticBitmap;
	InputStream inputStream;
	GifDecoder frames;
	private int frameIndex;
	private long startTime;
	int width, height;
	/**
	 * Written by the loading thread and read by onDraw; while it is true only the placeholder is
	 * drawn.
	 */
	boolean loading = false;

	public AdImageView(final Context context, InputStream input) {
		super(context);
		// Buffered so that the load thread can read the image again from its start.
		this.inputStream = new BufferedInputStream(input);

		// 既存の画像リソースを破棄する
		releaseResources();

		loading = true;
		startTime = System.currentTimeMillis();
		frameIndex = 0;

		// 画像読みこみを別スレッドで行う
		new ImageLoadThread(this).start();
	}

	/**
	 * 下記リソースを破棄する。
	 * <ul>
	 * <li>静止画のBitmap画像
	 * <li>アニメーションGif
	 * </ul>
	 */
	private void releaseResources() {
		this.frames = null;
		if (this.staticBitmap != null && !this.staticBitmap.isRecycled()) {
			this.staticBitmap.recycle();
		}
		this.staticBitmap = null;
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (this.inputStream != null) {
			try {
				this.inputStream.close();
			} catch (IOException e) {
				// ignore
			}
		}
		releaseResources();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (loading) {
			Paint paint = new Paint();
			paint.setColor(Color.rgb(242, 150, 0));
			paint.setAntiAlias(true);
			canvas.drawText("AdVision\u2026", 260f, 38f, paint);
			// Invalidating on every draw keeps redrawing until the loader finishes.
			invalidate();
		} else if (this.staticBitmap != null) {
			canvas.drawBitmap(this.staticBitmap, 0, 0, null);
		} else if (this.frames != null) {
			long time = System.currentTimeMillis();

			// アニメーションの処理
			if (this.startTime + this.frames.getDelay(frameIndex) < time) {
				this.startTime += this.frames.getDelay(frameIndex);
				this.frameIndex = this.frameIndex + 1;
				if (this.frameIndex >= this.frames.getFrameCount()) {
					this.frameIndex = 0;
				}
			}
			Bitmap canvasBitmap = this.frames.getFrame(frameIndex);
			if (canvasBitmap != null) {
				canvas.drawBitmap(canvasBitmap, 0, 0, null);
			}
			invalidate();
		}
	}

	/**
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the measure specs and always takes the full screen size from DeviceInfo.
		setMeasuredDimension(DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
	}

}
