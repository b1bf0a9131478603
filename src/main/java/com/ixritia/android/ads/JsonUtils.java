/*
 * Reads JSON values without throwing, falling back to "" for strings and to the given default for
 * ints.
 */
package com.ixritia.android.ads;

import org.json.JSONObject;

/**
 * キーがなくても例外を出さないJSON読み出し
 */
final class JsonUtils {

	private JsonUtils() {
	}

	/** 文字列を取得します。キーがない場合は空文字 */
	static String getString(JSONObject json, String key) {
		return json.optString(key, "");
	}

	/** 数値を取得します。キーがない場合や数値でない場合はdefaultValue */
	static int getInt(JSONObject json, String key, int defaultValue) {
		return json.optInt(key, defaultValue);
	}
}
