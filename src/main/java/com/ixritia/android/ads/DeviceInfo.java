/*
 * Collects device, OS, network and app facts and keeps them in static fields for the static
 * getters. Only the constructor fills these fields, so until an instance is built every string
 * getter returns null and both screen sizes are 0. AdBannerView and AdImageView scale their layout
 * from these sizes. Building another instance overwrites all the values.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceInfo {
	private static String model;
	private static String manufacturer;
	private static String brand;
	private static String fingerprint;
	private static String networkOperator;
	private static String networkType;
	private static String carrierName;
	private static String androidId;
	private static String osName;
	private static String osVersion;
	private static String versionName;
	private static String packageName;
	/**
	 * Both screen sizes come from the constructor arguments and are not measured here.
	 */
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param screenWidth
	 *            端末の画面幅
	 * @param screenHeight
	 *            端末の画面高さ
	 */
	public DeviceInfo(Context context, int screenWidth, int screenHeight) {

		// Android IDを取得
		androidId = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID); // Secure.ANDROID_ID
		// Settings.Secure returns null where no Android ID exists, so the fixed text "emulator" is
		// used instead.
		if (androidId == null) {
			// for Emulator
			androidId = "emulator";
		}
		DeviceInfo.osName = "Android";

		// PackageManagerを取得します
		PackageManager packageManager = context.getPackageManager();

		// PackageNameを取得します。
		DeviceInfo.packageName = "";
		// If the package lookup fails, the name stays the empty string set just before it.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			DeviceInfo.packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			nameNotFoundException.printStackTrace();
		}

		// Model
		model = Build.MODEL;
		// デバイスバージョンを取得
		osVersion = Build.VERSION.RELEASE;
		// Keeps at most three characters: "4.0.3" becomes "4.0", and a two-character value such as
		// "10" is left as it is.
		if (osVersion.length() > 2) {
			osVersion = osVersion.substring(0, 3);
		}
		// A fixed version string that is not read from the package info above.
		DeviceInfo.versionName = "1.2.1";

		// Carrier Name
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceInfo.carrierName = manager.getNetworkOperatorName();
		// Network Operator
		DeviceInfo.networkOperator = manager.getNetworkOperator();
		// Network Type
		DeviceInfo.networkType = "";
		// Only the nine listed network types get names; any other value, including newer types
		// such as LTE, maps to "UNKNOWN".
		switch (manager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkType = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkType = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkType = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkType = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkType = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkType = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkType = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkType = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkType = "HSUPA";
			break;
		default:
			// The default branch replaces the empty string set before the switch, so networkType
			// is never empty after construction.
			networkType = "UNKNOWN";
			break;
		}

		// Manufacturer
		DeviceInfo.manufacturer = Build.MANUFACTURER;
		// Brand
		DeviceInfo.brand = Build.BRAND;
		// Fingerprint
		DeviceInfo.fingerprint = Build.FINGERPRINT;

		// Stored exactly as passed; banner and icon sizes are scaled from the width on a 320 px
		// base.
		DeviceInfo.screenWidth = screenWidth;
		DeviceInfo.screenHeight = screenHeight;

	}

	/**
	 * キャリア名称を取得します。
	 * 
	 * @return キャリア名称
	 */
	public static String getCarrierName() {
		return carrierName;
	}

	/**
	 * ネットワークオペレータを取得します。
	 * 
	 * @return ネットワークオペレータ
	 */
	public static String getNetworkOperator() {
		return networkOperator;
	}

	/**
	 * ネットワークタイプを取得します。
	 * 
	 * @return ネットワークタイプ
	 */
	public static String getNetworkType() {
		return networkType;
	}

	/**
	 * manufacturerを取得します。
	 * 
	 * @return 製造者
	 */
	public static String getManufacturer() {
		return manufacturer;
	}

	/**
	 * brandを取得します。
	 * 
	 * @return ブランド
	 */
	public static String getBrand() {
		return brand;
	}

	/**
	 * fingerprintを取得します。
	 * 
	 * @return 製造ビルド表示名称
	 */
	public static String getFingerprint() {
		return fingerprint;
	}

	/**
	 * AndroidIDを取得します。
	 * 
	 * @return AndroidID
	 */
	public static String getAndroidId() {
		// Either the ID from Settings.Secure or "emulator".
		return androidId;
	}

	/**
	 * OS名称を取得します。
	 * 
	 * @return OS名称
	 */
	public static String getOsName() {
		return osName;
	}

	/**
	 * パッケージ名称を取得します。
	 * 
	 * @return パッケージ名称
	 */
	public static String getPackageName() {
		return packageName;
	}

	/**
	 * モデルを取得します。
	 * 
	 * @return モデル
	 */
	public static String getModel() {
		return model;
	}

	/**
	 * OSバージョンを取得します。
	 * 
	 * @return OSバージョン
	 */
	public static String getOsVersion() {
		return osVersion;
	}

	/**
	 * versionNameを取得します。
	 * 
	 * @return アプリケーションバージョン
	 */
	public static String getVersionName() {
		return versionName;
	}

	/**
	 * screenWidthを取得します。
	 * 
	 * @return 画面の幅 (詳細)
	 */
	public static int getScreenWidth() {
		// Returns 0 before any DeviceInfo is constructed.
		return screenWidth;
	}

	/**
	 * screenHeightを取得します。
	 * 
	 * @return 画面の高さ (詳細)
	 */
	public static int getScreenHeight() {
		return screenHeight;
	}

}
