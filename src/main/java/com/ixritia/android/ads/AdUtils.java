/*
 * Small helpers for ad display. They fetch a bitmap over HTTP with 5 s timeouts, average two
 * colors, scale a bitmap, and measure or cut text by display width. In that width, characters
 * below U+0100 and halfwidth katakana count 1, and every other char counts 2.
 */
package com.ixritia.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 広告表示用のユーティリティ
 */
final class AdUtils {

	private AdUtils() {
	}

	/**
	 * URLから画像を読み込みます。失敗した場合はnull
	 */
	static Bitmap loadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AdLog.log("AdVision_SDK", "loadBitmap:" + url);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 2色を半分ずつ混ぜた色を"#RRGGBB"で返します
	 */
	static String mixColor(String color1, String color2) {
		int c1 = Color.parseColor(color1);
		int c2 = Color.parseColor(color2);
		// Each channel is averaged with integer division, so #FF0000 and #0000FF give 127,0,127,
		// returned as "#7F007F"; the mask drops alpha.
		int mixed = Color.rgb((Color.red(c1) + Color.red(c2)) / 2,
				(Color.green(c1) + Color.green(c2)) / 2,
				(Color.blue(c1) + Color.blue(c2)) / 2);
		return String.format("#%06X", mixed & 0xFFFFFF);
	}

	/**
	 * 画像を指定のサイズに拡大縮小します
	 */
	static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, int newWidth, int newHeight) {
		// Any non-positive size returns the same bitmap unscaled.
		if (width <= 0 || height <= 0 || newWidth <= 0 || newHeight <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * 表示幅を返します。半角は1、全角は2と数えます
	 */
	static int getTextWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += charWidth(text.charAt(i));
		}
		return width;
	}

	/**
	 * start文字目から表示幅widthに収まるだけ切り出します
	 */
	static String cutText(String text, int start, int width) {
		int used = 0;
		int end = start;
		// Cutting stops at the first char that would overflow: "ab漢" with width 3 from 0 returns
		// "ab", because 漢 needs 2 more.
		while (end < text.length() && used + charWidth(text.charAt(end)) <= width) {
			used += charWidth(text.charAt(end));
			end++;
		}
		return text.substring(start, end);
	}

	private static int charWidth(char c) {
		return (c < 0x0100 || (c >= 0xFF61 && c <= 0xFF9F)) ? 1 : 2;
	}
}
