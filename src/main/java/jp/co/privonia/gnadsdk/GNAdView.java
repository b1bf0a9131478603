/*
 * Shows ads in a pager placed under a transparent veil view. It collects app and device details
 * into a loader, and a loader callback cycle drives the loading. startAdLoop starts location
 * updates and unpauses the pager. It then either resumes the loop, or builds the request URL and
 * asks the loader for ads; the loader answers through loadFinished or loadFailed. On success the
 * ads go to the pager, the host listener is told, and the veil begins passing touches to a gesture
 * detector that clicks the pager. Link opens go through onShowWebPage, and a return from the
 * in-app browser is reported once the window is visible again.
 */
package jp.co.privonia.gnadsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 広告SDKのエントリポイントです。
 *
 */
public class GNAdView extends FrameLayout implements LocationListener,
		View.OnTouchListener, GNAdLoadEventListener, GNAdWebView.GNAdWebViewEventListener {

	private static final String LOG_TAG = "GNAdSDK"; // Log Tag
	private static final String TAG = "GNAdView";
	/**
	 * Private preferences file and key under which the generated terminal UUID is kept across
	 * launches.
	 */
	private static final String SHARED_PREF_ID = "__GNAdSDK__";
	private static final String SHARED_PREF_TERMINAL_ID_KEY = "TerminalId";
	private static final int FLING_LIMIT_SPEED = 0;

	/**
	 * Host callback, read before each notification and cleared in onDetachedFromWindow.
	 */
	protected GNAdEventListener listener = null;

	final GNAdLogger log;
	
	protected final GNAdSize adSize;
	final GNTouchType touchType;
	
	protected final GNAdLoader loader;
	protected final GNAdPager pager;
	
	/**
	 * Fed only from the veil's touch listener; the gesture listener holds this view and reads its
	 * touchType, log and pager.
	 */
	protected final GestureDetector gestureDetector = new GestureDetector(new GNAdViewGestureListener(this));
	/**
	 * Added after the pager, so it is drawn above it and hit first, but it gets its touch listener
	 * only in loadFinished; until then no touch reaches the gesture detector.
	 */
	protected View veilView = null;	// 最前面に配置し、タッチから発生する全イベントを受け取る。

	/**
	 * Set when the in-app browser is launched and cleared in onWindowVisibilityChanged, so the
	 * termination callback fires once per launch.
	 */
	boolean bannerTapped = false;	// バナーへのタップ検知有無。

	/**
	 * Still false when the constructor runs setAppInfo, so the terminal key is only sent after
	 * setTrackingTerminalEnabled(true).
	 */
	private boolean trackingTerminalEnabled = false;

	// Location
	private boolean geoLocationEnable = false;	// ロケーション情報の自動取得 true取得する、false取得しない
	/**
	 * True when the loader accepted a new position; the next startLoadNewAd then rebuilds the
	 * request URL and clears it.
	 */
	private boolean geoLocationUpdated = false;
	/**
	 * At 3 failures the loop cycle becomes 600000 ms, and at 5 or more the loop is stopped.
	 */
	private int nLoadErrors = 0;	// 広告データの読み込みに連続で失敗した回数。読み込み成功時と startAdLoop 時に 0 に戻す

	/**
	 * 指定したサイズ・操作モードで広告ビューを作成するコンストラクタです。
	 * 広告表示を自動巡回させるには改めて startAdLoop() を発行してください。
	 * 
	 * @param context
	 *            Context 広告ビューを含むアクティビティ
	 * @param size
	 *            GNAdSize 広告サイズ
	 * @param touchType
	 *            GNTouchType 広告の操作モード
	 */
	public GNAdView(Context context, GNAdSize size, GNTouchType touchType) {
		super(context);
		// 引数指定のエラーチェック
		if (size == null) {
			// Both checks come before any field is set, because onMeasure divides by the size and
			// the gesture listener compares touchType.
			throw new IllegalArgumentException("Please set GNAdSize argument.[E001]");
		}
		if (touchType == null) {
			throw new IllegalArgumentException("Please set GNTouchType argument.[E002]");
		}

		// ロガーの初期化
		log = new GNAdLogger(LOG_TAG, Integer.MAX_VALUE);
		this.adSize = size;
		this.touchType = touchType;
		loader = new GNAdLoader(log);
		// The pager needs log and adSize, so it is built only after both are assigned.
		pager = new GNAdPager(getContext(), log, this, this.adSize, this);

		// Runs once, so the app id, app name, UA, language, carrier and model are in the loader
		// before any request.
		setAppInfo(context);
		addView(pager, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		veilView = new View(getContext());
		veilView.setBackgroundColor(Color.TRANSPARENT);
		// Added last so it lies above the pager in the z-order.
		addView(veilView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	private LocationManager locationManager = null;
	/**
	 * Does nothing unless geolocation is enabled and coarse or fine permission is granted. The
	 * network provider is used in either case. A last known fix is passed on at once, then updates
	 * are asked for at most every 1800000 ms (30 minutes) or 100 m.
	 */
	private void startLocationManager() {
		if (this.geoLocationEnable) {
			Context context = this.getContext();
			String packageName = context.getApplicationContext().getPackageName();
			PackageManager pm = context.getPackageManager();
			boolean permissionAcceptable = false;
			if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
					"android.permission.ACCESS_COARSE_LOCATION", packageName)	// NETWORK PROVIDER
					|| PackageManager.PERMISSION_GRANTED == pm.checkPermission(
							"android.permission.ACCESS_FINE_LOCATION", packageName)) {	// GPS PROVIDER
				permissionAcceptable = true;
			}

			if (permissionAcceptable) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// Null when the provider has no fix yet; the first position then comes only from
				// the registered updates.
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (null != location) {
					this.onLocationChanged(location);
				}
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1800000L, 100.0f, this);
			}
		}
	}

	//
	// 個別端末を識別するIDを生成します。既にIDが生成されている場合は、以前生成したIDを返します。
	//
	protected String generateUniqueID() {

		SharedPreferences setting = getContext().getSharedPreferences(SHARED_PREF_ID, Context.MODE_PRIVATE);
		String uuid = null;
		// The first call stores a random UUID with a synchronous commit, and later calls return
		// that same value until the app's data is cleared.
		if (setting.contains(SHARED_PREF_TERMINAL_ID_KEY)) {
			uuid = setting.getString(SHARED_PREF_TERMINAL_ID_KEY, null);
		} else {
			uuid = UUID.randomUUID().toString(); // generate a random
													// UUID (Universal Unique
													// IDentifier)
			setting.edit().putString(SHARED_PREF_TERMINAL_ID_KEY, uuid).commit();
		}
		return uuid;
	}

	/**
	 * 表示中の広告サイズを返却します。
	 * 
	 * @return 表示中の広告サイズ
	 */
	public GNAdSize getAdSize() {
		return this.adSize;
	}

	/**
	 * 属性値のうち性別の値を返します。
	 * 
	 * @return 設定されている性別
	 */
	public int getGender() {
		return this.loader.getGender();
	}

	/**
	 * 属性値のうち世代の値を返します。
	 * 
	 * @return 設定されている世代
	 */
	public int getGeneration() {
		return this.loader.getGeneration();
	}

	/**
	 * 広告ビューに対して設定されているイベントリスナの参照を返します。
	 * 
	 * @return 設定されているイベントリスナの参照
	 */
	public GNAdEventListener getListener() {
		return this.listener;
	}

	/**
	 * 設定されているロケール情報を返します。
	 * 
	 * @return 設定されているロケール
	 */
	public String getLocale() {
		return loader.getLocale();
	}

	/**
	 * 位置情報を返します。 setLocation(String location)で設定した値を返却します。
	 * 
	 * @return 設定されている近接地点
	 */
	public String getLocation() {
		return loader.getLocation();
	}

	/**
	 * 広告ビューに対して設定されているログ表示の詳細度の設定値を返却します。
	 * 
	 * @return ログ出力の詳細度の設定値
	 */
	public int getLogPriority() {
		return log.getPriority();
	}

	/**
	 * 弊社管理者以外は使用しないでください。
	 */
	protected GNAdLogger getLogger() {
		return log;
	}

	/**
	 * 広告の操作モードを返します。
	 * 
	 * @return 広告の操作モード
	 */
	public GNTouchType getTouchType() {
		return touchType;
	}

	/**
	 * 端末識別IDを使用する設定かどうかを返します。
	 * 
	 * @return 使用する場合 true
	 */
	public boolean isTrackingTerminalEnabled() {
		return trackingTerminalEnabled;
	}

	/**
	 * 広告出稿時に使用する際のキーである ProtAppId の setter です。
	 *
	 * @param appId
	 */
	protected void setApId(String appId) {
		loader.setApId(appId);
	}

	/**
	 * 広告出稿時に使用する際のキーである ProtAppName の setter です。
	 *
	 * @param appName
	 */
	protected void setApName(String appName) {
		loader.setApName(appName);
	}

	/**
	 * 広告出稿時に使用する際のキーである ProtAppId の getter です。
	 * @return アプリの識別コード
	 */
	protected String getApId() {
		return loader.getApId();
	}

	/**
	 * アプリIDを設定します。
	 *
	 * @param appId
	 */
	public void setAppId(String appId) {
		loader.setAppId(appId);
	}

	/**
	 * 設定されているアプリIDを返します。
	 * @return アプリID
	 */
	public String getAppId() {
		return loader.getAppId();
	}

	/**
	 * 広告出稿時に使用する際のキーである ProtAppName の getter です。
	 * @return アプリ名
	 */
	protected String getApName() {
		return loader.getApName();
	}

	/**
	 *
	 * 以下のパラメータをコンテキスト情報から取得して設定します。
	 * キャリア、モデル名、ua, 言語(lan)
	 * ApId: パッケージ名をURLエンコードした値(utf-8)を設定します
	 * ApName: アプリ名をURLエンコードした値(utf-8)を設定します
	 *
	 * @param context
	 */
	protected void setAppInfo(Context context) {
		// ユニークキー
		if (this.isTrackingTerminalEnabled()) {
			loader.setTerminalKey(generateUniqueID());
		}
		// アプリID
		String packageName = context.getApplicationContext().getPackageName();
		String encodedPackageName = "";
		try {
			// Each value is URL-encoded as UTF-8, a charset Java must support, so the empty-string
			// fallback is not reached; the carrier alone is passed as returned, unencoded.
			encodedPackageName = URLEncoder.encode(packageName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// 対応していない場合は何もしない
		}
		setApId(encodedPackageName);
		// アプリ名
		String appName = "";
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// 取得できない場合はパッケージ名から求める
		}
		if (applicationInfo != null) {
			appName = (String) packageManager.getApplicationLabel(applicationInfo);
		} else if (packageName != null && packageName.length() > 0) {
			// Fallback name is the text after the last dot, e.g. "com.example.puzzle" gives
			// "puzzle"; with no dot, -1 + 1 = 0 keeps the whole name.
			final int startIndex = packageName.lastIndexOf('.');
			appName = packageName.substring(startIndex + 1);
		}
		String encodedAppName = "";
		try {
			encodedAppName = URLEncoder.encode(appName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// 対応していない場合は何もしない
		}
		setApName(encodedAppName);
		// ua
		String ua = new WebView(getContext()).getSettings().getUserAgentString();
		String encodedUa = "";
		try {
			encodedUa = URLEncoder.encode(ua, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// 対応していない場合は何もしない
		}
		setUa(encodedUa);
		// 言語
		String lan = getResources().getConfiguration().locale.getLanguage();
		String encodedLan = "";
		try {
			encodedLan = URLEncoder.encode(lan, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// 対応していない場合は何もしない
		}
		setLan(encodedLan);
		// キャリア
		setCarrier(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimOperator());
		// モデル名
		String modelName = Build.MODEL;
		String encodedModelName = "";
		try {
			encodedModelName = URLEncoder.encode(modelName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// 対応していない場合は何もしない
		}
		setModelName(encodedModelName);
	}

	/**
	 * キャリア の値をセットします。
	 * @param carrier
	 */
	protected void setCarrier(String carrier) {
		loader.setCarrier(carrier);
	}

	/**
	 * 属性情報の性別の設定値を設定します。
	 * 後続の広告呼び出しでリクエストに反映されます。
	 * 
	 * @param gender
	 *            性別
	 */
	public void setGender(int gender) {
		loader.setGender(gender);
	}

	/**
	 * 属性値の世代値を設定します。
	 * 後続の広告呼び出しでリクエストに反映されます。
	 * 
	 * @param generation
	 *            世代
	 */
	public void setGeneration(int generation) {
		loader.setGeneration(generation);
	}

	/**
	 * 位置測位する際の設定をおこないます。
	 * setterにtrueをセットした時点で、SDKにより自動で位置測位を開始します。
	 * 
	 * @param enable
	 */
	public void setGeoLocationEnable(boolean enable) {
		// Passing true starts location at once; passing false only blocks later starts, and a
		// listener already registered is removed only by stopAdLoop.
		this.geoLocationEnable = enable;
		startLocationManager();
	}

	/**
	 * ua の値を設定します。
	 * 
	 * @param ua
	 */
	protected void setUa(String ua) {
		loader.setUa(ua);
	}

	/**
	 * 言語 lan の値を設定します。
	 * 
	 * @param lan
	 */
	protected void setLan(String lan) {
		loader.setLan(lan);
	}

	/**
	 * アプリのユーザロケールを追加情報として設定します。
	 * アプリのリクエストに含めるロケール情報として、ISO 639-1 言語コード、および ISO 3166-1 国コードから成る文字列を指定します。
	 * 例）ロシア語 ⇒ ru <br>
	 * 例）米国英語 ⇒ en-US <br>		
	 * 
	 * @param locale
	 *            ISO 639-1 言語コード、および ISO 3166-1 国コードから成る文字列
	 */
	public void setLocale(String locale) {
		loader.setLocale(locale);
	}

	/**
	 * 広告呼び出しリクエストに使用する位置情報を追加情報として設定します。
	 * 
	 * @param location
	 */
	public void setLocation(String location) {
		loader.setLocation(location);
	}

	/**
	 * 広告ビューが発行するデバッグ・ログの出力レベルを指定します。
	 * 
	 * @param priority
	 */
	public void setLogPriority(int priority) {
		log.setPriority(priority);
	}

	/**
	 * デバイスのモデル名の値を設定します。
	 * 
	 * @param modelName
	 */
	protected void setModelName(String modelName) {
		loader.setModelName(modelName);
	}

	/**
	 * 端末識別IDを使用するかどうかを設定します。
	 * 
	 * @param enable
	 */
	public void setTrackingTerminalEnabled(boolean enable) {
		trackingTerminalEnabled = enable;
		// The constructor has already run setAppInfo, so the key is set here.
		if (enable) {
			loader.setTerminalKey(generateUniqueID());
		}
	}

	/**
	 * 広告の読み込みと自動更新を開始します。
	 * 広告データが読み込み済みの場合は自動更新のみを再開します。
	 */
	public void startAdLoop() {
	    // Location starts first, so a last known fix can reach the loader before the else branch
	    // builds the request URL.
	    startLocationManager();
	    pager.setPause(false);
	    nLoadErrors = 0;
		// When ads are already loaded, no new request is made; a pending location flag stays set
		// for the next startLoadNewAd.
		if (pager.isLoaded()) {
			log.i(TAG, "Ad data was already loaded. start Ad Loop.");
			pager.startLoop();
		} else {
			// The URL is rebuilt here, so the pending location flag is cleared to stop
			// startLoadNewAd rebuilding it again.
			loader.setAdTagRequestURL();
			geoLocationUpdated = false;
			startLoadNewAd();
			pager.startLoop();
		}
	}

	/**
	 * Loads with this view as the callback; the result comes back through loadFinished or
	 * loadFailed.
	 */
	public void startLoadNewAd() {
		log.i(TAG, "start load Ad tag data.");
		if (this.geoLocationUpdated) {
			loader.setAdTagRequestURL();
			geoLocationUpdated = false;
		}
		loader.loadAd(this);
	}

	/**
	 * 広告の自動更新と位置情報の取得を停止します。
	 */
	public void stopAdLoop() {
		// Nulling the manager lets a later startLocationManager register afresh.
		pager.setPause(true);
		pager.stopLoop();
		if (null != locationManager) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	/**
	 * 広告データの読み込み失敗時に呼び出されます。
	 */
	@Override
	public void loadFailed() {
		// Every failure is counted and reported to the host before the thresholds below are
		// checked.
		nLoadErrors++;
		if (null != listener) {
			listener.onFaildToReceiveAd(this);
		}
		// Failures 1, 2 and 4 change nothing more, the 3rd restarts the loop at 600000 ms (10
		// minutes), and the 5th and later stop the loop and location.
		if (nLoadErrors >= 5) {
			stopAdLoop();
		} else if (nLoadErrors == 3) {
			pager.setLoopCycle(600000);  // 巡回間隔を延ばして再試行する
			pager.startLoop();
		}
	}

	/**
	 * 広告表示を行うのに必要なメタデータの取得完了時に呼び出されます。
	 *
	 * @param ads 受信した広告データのリスト
	 */
	@Override
	public void loadFinished(ArrayList ads) {
		log.i(TAG, "Ad tag data successfully loaded. start render Ad.");

		nLoadErrors = 0;
		pager.renderAd(ads);
		if (null != listener) {
			listener.onReceiveAd(this);
		}
		// Touches reach the gesture detector only once ads are rendered; repeat loads set the same
		// listener again.
		veilView.setOnTouchListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// From here on no host callback fires until the listener field is assigned again.
		listener = null;
	}

	/**
	 * LocationListener として位置情報の更新時に呼ばれます。
	 *
	 * @param location 位置情報
	 */
	@Override
	public void onLocationChanged(Location location) {
		log.i(TAG, "geo location update.");
		String lati = String.valueOf(location.getLatitude());
		String longi = String.valueOf(location.getLongitude());
		// The loader's result is assigned, not combined, so a later update it reports as false
		// clears a pending true.
		geoLocationUpdated = loader.updateGeoLocation(lati, longi);
	}

	/**
	 * UI のサイズ要求処理です。本メソッドの直接コールは禁止です。
	 * 横幅で固定し、縦方向は広告サイズの縦横比に合わせます。
	 * 
	 * @param widthMeasureSpec
	 *            確保可能な横幅
	 * @param heightMeasureSpec
	 *            確保可能な縦幅
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 横幅が指定されている場合、広告サイズの縦横比から高さを決める。
		int mode = View.MeasureSpec.getMode(widthMeasureSpec);
		// Height follows the ad's aspect ratio with integer division: a 640 px width and a 320x50
		// ad give 640 * 50 / 320 = 100 px; AT_MOST widths are also made exact.
		if (mode != View.MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					View.MeasureSpec.getSize(widthMeasureSpec) * adSize.getHeight() / adSize.getWidth(),
					View.MeasureSpec.EXACTLY);
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * LocationListener として位置情報プロバイダの無効化時に呼ばれます。
	 *
	 * @param provider プロバイダ
	 */
	@Override
	public void onProviderDisabled(String provider) {
		;
	}

	/**
	 * LocationListener として位置情報プロバイダの有効化時に呼ばれます。
	 *
	 * @param provider プロバイダ
	 */
	@Override
	public void onProviderEnabled(String provider) {
		;
	}

	@Override
	public final void onShowWebPage(GNBrowserType type, String url) {
		switch (type) {
		case EXTERNAL:
			log.i(TAG, "Start showing external browser.");
			if (null != listener) {
				listener.onStartExternalBrowser(this);
			}
			// An external link is opened by whatever app handles ACTION_VIEW for the URL.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;
		case INTERNAL:
			log.i(TAG, "Start showing internal browser.");
			if (null != listener) {
				listener.onStartInternalBrowser(this);
			}
			// The "URL" extra key must match the key GNAdWebActivity reads in onCreate.
			getContext().startActivity(
					new Intent(getContext().getApplicationContext(), GNAdWebActivity.class).putExtra(
							"URL", url));
			bannerTapped = true;
			break;
		default:
			break;
		}
	}

	/**
	 * LocationListener として位置情報プロバイダの状態変更時に呼ばれます。
	 *
	 * @param provider プロバイダ
	 * @param status status
	 * @param extras  extras
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// onDown in the gesture listener returns true, so the detector consumes the whole gesture
		// from the veil.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The window becomes visible again after the in-app browser closes; the flag ensures only
		// a browser launch triggers this.
		if (visibility == VISIBLE && bannerTapped) {
			log.i(TAG, "Internal browser terminated.");
			if (null != listener) {
				listener.onTerminateInternalBrowser(this);
			}
			bannerTapped = false;
		}
	}

}
