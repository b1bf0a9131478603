package com.ixritia.android.ads;

import android.util.Log;

public final class AdLog {
	private static boolean debugEnabled = false;

	/**
	 * デバッグログを出力する。
	 * 
	 * @param tag
	 *            ログタグ
	 * @param msg
	 *            ログメッセージ
	 */
	public static void log(String tag, String msg) {
		// Prints only while debugEnabled is true, at error level.
		if (debugEnabled) {
			Log.e(tag, msg);
		}
	}

}
