package com.ixritia.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes owner.inputStream off the UI thread, first as GIF frames and then as a still bitmap.
 * loading ends false either way.
 */
final class ImageLoadThread extends Thread {
	final AdImageView owner;

	ImageLoadThread(AdImageView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			// The reset below returns to this mark only if the stream supports mark.
			this.owner.inputStream.mark(Integer.MAX_VALUE);
			GifDecoder frames = new GifDecoder();
			frames.read(this.owner.inputStream);
			this.owner.width = frames.width;
			this.owner.height = frames.height;
			// A zero size counts as "not a GIF" and sends control to the bitmap path.
			if (this.owner.width == 0 || this.owner.height == 0) {
				throw new Exception();
			}
			this.owner.frames = frames;
		} catch (Throwable e) {
			// 非Gif画像時（サポート外の画像形式も込み）
			try {
				// The GIF decoder has read part of the stream, so it is read again from its start.
				this.owner.inputStream.reset();
				// decodeStream returns null for unreadable data. getWidth then throws, the error
				// is ignored, and staticBitmap stays unset.
				Bitmap bitmap = BitmapFactory.decodeStream(this.owner.inputStream);
				// 画像サイズを設定
				this.owner.width = bitmap.getWidth();
				this.owner.height = bitmap.getHeight();
				this.owner.staticBitmap = bitmap;
			} catch (Exception e2) {
				// ignore error
			}
		} finally {
			// 画像読み込み完了の表示処理
			this.owner.postInvalidate();
			this.owner.loading = false;
		}
	}
}
