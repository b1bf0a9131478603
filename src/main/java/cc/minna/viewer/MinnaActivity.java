/*
 * Provides the shared base for the viewer's activities. On each resume it runs device checks for
 * root, graphics processes, emulator and USB debugging, except on developer devices, and finishes
 * through showErrorAndFinish when any cached flag is set; it also sizes the screen and the ad bar.
 * The checks run again only when the stored timestamp is zero or more than a day old. Subclasses
 * call fetchMetaInfo to read line-based content settings from a server, which also rewrites the
 * purchase flags, and verifyUser to post a SHA-256 hash of the subscriber ID. The ad init methods
 * need adContainer, which is only looked up in onResume; onPause stops the ad views, the watch
 * timer and the wake lock.
 */
package cc.minna.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import cc.getter.notice.android.NoticeReceiveService;

import com.ixritia.android.ads.AdVision;
import com.ixritia.android.ads.AdVisionListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;

import jp.co.privonia.gnadsdk.GNAdSize;
import jp.co.privonia.gnadsdk.GNAdView;
import jp.co.privonia.gnadsdk.GNTouchType;
import jp.dalvalix.android.check.GraphicsProcessCheck;
import jp.dalvalix.android.check.RootCheck;

/**
 * Abstract base for the viewer's activities; it is its own AdVisionListener, so subclasses may
 * pass this to initAdVision.
 */
public abstract class MinnaActivity extends Activity implements AdVisionListener {

    /**
     * The three purchase flags mirror purchasePrefs. onCreate loads them, and fetchMetaInfo
     * reloads them after a paid: line.
     */
    protected boolean basicPurchased;
    protected boolean archivePurchased;
    protected boolean pastPurchased;
    /**
     * Set on every onResume from getHashedSubscriberId. It is an empty string when there is no
     * subscriber ID or no SHA-256 digest.
     */
    protected String userHash;
    /**
     * Cleared in onPause, so a subclass must fetch it again after each resume.
     */
    protected MediaEntry metaInfo;
    /**
     * Display size in pixels, refreshed on every onResume.
     */
    protected int displayHeight = 0;
    protected int displayWidth = 0;
    /**
     * Zero when the basic purchase is stored; otherwise 50 dp converted to pixels in onResume.
     */
    protected int adBarHeight = 0;
    /**
     * Taken from the launching intent's data URI in onResume; stays null when the intent has no
     * data.
     */
    protected String queryCode;
    protected String queryHost;
    /**
     * Looked up only in onResume. initAdVision, setupAdWebView when the basic purchase is stored,
     * and the init...AdView methods all need it non-null.
     */
    protected LinearLayout adContainer;
    protected WebView adWebView;
    /**
     * Created in onResume only for the matched brands on the matched API range; cancelled and
     * nulled in onPause.
     */
    protected Timer timer;
    protected SharedPreferences purchasePrefs;
    protected SharedPreferences mainPrefs;
    /**
     * Used only below HONEYCOMB_MR2; newer versions keep the screen on through a window flag
     * instead.
     */
    private PowerManager.WakeLock wakeLock = null;

    protected AdVision adVision;
    protected jp.a.a.d secondAdView;
    protected jp.co.a.a.d firstAdView;
    protected a.a.a.p thirdAdView;
    protected jp.Adlantis.Android.y fourthAdView;
    protected GNAdView gnAdView;

    /**
     * Runs RootCheck on its own thread and polls it every 100 ms. A run that outlives the limit
     * counts as rooted, so a hung check still blocks the app.
     */
    private boolean hasRoot() {
        boolean result = false;
        RootCheck rootCheck = new RootCheck();
        Thread threadSafeCheck = new Thread(rootCheck);
        threadSafeCheck.start();
        int timeout = 500; // タイムアウト時間（ミリ秒）
        int time = 0;
        // The counter grows before each sleep, so it reads 100, 200 … 500 without tripping; at 600
        // it exceeds 500 and the wait ends, about 600 ms at most.
        while (threadSafeCheck.isAlive()) {
            time += 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
            if (time > timeout) {
                rootCheck.setTimeout(true);
                // The still-running check is handed to a separate killer thread, so this method
                // returns without waiting for it.
                new Thread(new RootCheckKiller(this, rootCheck)).start();
                break;
            }
        }
        // Any positive probe or the timeout flag makes the result true.
        if (rootCheck.isSu() || rootCheck.isId() || rootCheck.isTimeout()) {
            result = true;
        }
        return result;
    }

    /**
     * Same polling scheme as hasRoot, up to about 600 ms, for GraphicsProcessCheck; a timeout also
     * counts as a positive result.
     */
    private boolean hasGraphicsProcess() {
        boolean result = false;
        GraphicsProcessCheck check = new GraphicsProcessCheck();
        Thread thread = new Thread(check);
        thread.start();
        int timeout = 500; // タイムアウト時間（ミリ秒）
        int time = 0;
        while (thread.isAlive()) {
            time += 100;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
            if (time > timeout) {
                Log.v("test", "isGraphics:kill");
                check.setTimeout(true);
                new Thread(new GraphicsProcessKiller(this, check)).start();
                break;

            }
        }
        if (check.isGraphicsProcess() || check.isTimeout()) {
            result = true;
        }
        return result;
    }

    /**
     * Builds "D" plus the raw subscriber ID and scans the developer_id string array for an exact
     * match. A match lets onResume skip every device check.
     */
    private boolean isDeveloperDevice() {
        boolean result = false;
        String deviceId = "D" + getSubscriberId2();
        String[] devices = getResources()
                .getStringArray(R.array.developer_id);
        for (int i = 0; i < devices.length; i++) {
            if (devices[i].equals(deviceId)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Fetches the metadata over HTTPS and parses it line by line into a new MediaEntry. It returns
     * null when the status is not 200 or an exception is caught, and in those cases calls
     * showErrorAndFinish first, so callers must handle null.
     */
    protected final MediaEntry fetchMetaInfo(String baseUrl, String key,
                                             String type, int mobile) {

        HttpsURLConnection urlConnection = null;
        MediaEntry metaInfo = null;
        try {
            long now = System.currentTimeMillis();
            // Only baseUrl is URL-encoded; key is appended as given. The int mobile goes into the
            // query as type, while the String type only appears in the User-Agent.
            String url = this.getString(R.string.meta_url) + "?host="
                    + URLEncoder.encode(baseUrl, "UTF-8") + "&code=" + key
                    + "&type=" + mobile;
            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            // Both timeouts come from integer resources; an expired read surfaces as
            // SocketTimeoutException below.
            urlConnection.setConnectTimeout(getResources().getInteger(
                    R.integer.timeout_meta));
            urlConnection.setReadTimeout(getResources().getInteger(
                    R.integer.timeout_so_timeout));
            String packageName = getPackageName();
            PackageInfo info = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            // The User-Agent carries the app's versionCode and the type argument, e.g. prefix +
            // "/getMetaInfo/12/" + type.
            urlConnection.setRequestProperty("User-Agent",
                    this.getString(R.string.meta_user_agent) + "/getMetaInfo/"
                            + info.versionCode + "/" + type);
            if (Log.isLoggable(MinnaActivity.class.getSimpleName(), Log.DEBUG)) {
                Log.d(MinnaActivity.class.getSimpleName(),
                        "meta:pre:" + (System.currentTimeMillis() - now) + " ms");
            }
            urlConnection.connect();
            if (Log.isLoggable(MinnaActivity.class.getSimpleName(), Log.DEBUG)) {
                Log.d(MinnaActivity.class.getSimpleName(),
                        "meta:connect:" + (System.currentTimeMillis() - now)
                                + " ms");
            }
            // getResponseCode blocks until the response headers arrive.
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                metaInfo = new MediaEntry();
                String text;
                // Each line is a prefix and a value. Lines with unknown prefixes are ignored, and
                // a later line with the same prefix overwrites the earlier one.
                while ((text = reader.readLine()) != null) {
                    if (text.startsWith("url:")) {
                        metaInfo.setContentUrl(text.substring(4));
                    } else if (text.startsWith("paid:")) {
                        // 課金フラグ
                        try {
                            // The paid value is stored as pages and then used as an ordinal into
                            // ArchiveMode.values().
                            metaInfo.setPages(Integer.parseInt(text.substring(5)));
                            SharedPreferences.Editor editor = purchasePrefs
                                    .edit();
                            // A non-numeric or out-of-range value throws here, before any remove,
                            // and the catch below leaves the stored flags and fields unchanged.
                            ArchiveMode archiveMode = ArchiveMode.values()[metaInfo
                                    .getPages()];
                            // All three keys are cleared first, so each mode ends with exactly its
                            // own set of flags. A mode with no case in the switch leaves all three
                            // false.
                            editor.remove(this
                                    .getString(R.string.purchase_key_basic));
                            editor.remove(this
                                    .getString(R.string.purchase_key_archive));
                            editor.remove(this
                                    .getString(R.string.purchase_key_past));
                            switch (archiveMode) {
                                case BasicPast:
                                    editor.putBoolean(
                                            this.getString(R.string.purchase_key_basic),
                                            true);
                                    editor.putBoolean(
                                            this.getString(R.string.purchase_key_past),
                                            true);
                                    break;
                                case BasicArchive:
                                    editor.putBoolean(
                                            this.getString(R.string.purchase_key_basic),
                                            true);
                                    editor.putBoolean(
                                            this.getString(R.string.purchase_key_archive),
                                            true);
                                    break;
                                case BasicArchivePast:
                                    editor.putBoolean(
                                            this.getString(R.string.purchase_key_basic),
                                            true);
                                    editor.putBoolean(
                                            this.getString(R.string.purchase_key_archive),
                                            true);
                                    editor.putBoolean(
                                            this.getString(R.string.purchase_key_past),
                                            true);
                                    break;
                                case Basic:
                                    editor.putBoolean(
                                            this.getString(R.string.purchase_key_basic),
                                            true);
                                    break;
                            }
                            // commit writes synchronously, so the fields reloaded just below see
                            // the new values.
                            editor.commit();
                            this.basicPurchased = purchasePrefs.getBoolean(
                                    this.getString(R.string.purchase_key_basic),
                                    false);
                            this.archivePurchased = purchasePrefs.getBoolean(
                                    this.getString(R.string.purchase_key_archive),
                                    false);
                            this.pastPurchased = purchasePrefs.getBoolean(
                                    this.getString(R.string.purchase_key_past),
                                    false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (text.startsWith("update:")) {
                        // 更新フラグ
                        metaInfo.setUpdateAvailable(Boolean.parseBoolean(text
                                .substring(7)));
                    } else if (text.startsWith("param:")) {
                        metaInfo.setAgent(text.substring(6));
                    } else if (text.startsWith("ad:")) {
                        // Defaults to 0 when the value after "ad:" is not an integer.
                        int adType = 0;
                        try {
                            adType = Integer.parseInt(text.substring(3));
                        } catch (Exception e) {
                        }
                        metaInfo.setAdType(adType);
                    }
                }
            } else {
                // Calling getResponseCode again returns the cached status without another request.
                this.showErrorAndFinish(this
                        .getString(cc.minna.viewer.R.string.viewer_error_meta_failed)
                        + " code:" + urlConnection.getResponseCode());
            }

            if (Log.isLoggable(MinnaActivity.class.getSimpleName(), Log.DEBUG)) {
                Log.d(MinnaActivity.class.getSimpleName(),
                        "meta:over:" + (System.currentTimeMillis() - now)
                                + " ms");
            }
        } catch (SocketTimeoutException e) {
            // Caught ahead of IOException, its superclass, so timeouts get their own message.
            showErrorAndFinish(this
                    .getString(cc.minna.viewer.R.string.viewer_error_meta_failed)
                    + " timeout");
        } catch (PackageManager.NameNotFoundException e) {
            showErrorAndFinish(this
                    .getString(cc.minna.viewer.R.string.viewer_error_meta_failed)
                    + " " + e.getMessage());
        } catch (IOException e) {
            showErrorAndFinish(this
                    .getString(cc.minna.viewer.R.string.viewer_error_meta_failed)
                    + " " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                // Runs on every path, including after showErrorAndFinish, so the connection is
                // released even on error.
                urlConnection.disconnect();
            }
        }

        // Null on every failure path; may also hold a partly filled entry if the body lacked some
        // lines.
        return metaInfo;
    }

    /**
     * Posts the hashed subscriber ID and returns the response body as one string with no CR, LF or
     * spaces. Returns an empty string on a non-200 status or an I/O error, after
     * showErrorAndFinish.
     */
    protected final String verifyUser() {
        HttpsURLConnection urlConnection = null;
        StringBuilder builder = new StringBuilder();
        try {
            long now = System.currentTimeMillis();
            urlConnection = (HttpsURLConnection) new URL(
                    this.getString(R.string.verify_user_url)).openConnection();
            urlConnection.setConnectTimeout(getResources().getInteger(
                    R.integer.timeout_meta));
            urlConnection.setReadTimeout(getResources().getInteger(
                    R.integer.timeout_so_timeout));
            urlConnection.setRequestProperty("User-Agent",
                    this.getString(R.string.meta_user_agent) + "/VerifyUser");
            // The App-Version header is left out if the package lookup throws; the request still
            // goes ahead.
            try {
                urlConnection.setRequestProperty("App-Version",
                        String.valueOf(getPackageManager()
                                .getPackageInfo(this.getPackageName(), 0).versionCode));
            } catch (Exception e) {
            }
            // Output and POST must be set before connect, or the request can no longer be changed
            // to send a body.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            if (Log.isLoggable(MinnaActivity.class.getSimpleName(), Log.DEBUG)) {
                Log.d(MinnaActivity.class.getSimpleName(),
                        "verifyUser:pre:" + (System.currentTimeMillis() - now)
                                + " ms");
            }
            urlConnection.connect();
            OutputStream stream = urlConnection.getOutputStream();
            PrintWriter writer = new PrintWriter(stream);
            // If there is no subscriber ID, getHashedSubscriberId has already started finishing
            // and this sends "uid=" with an empty value.
            writer.print("uid=" + this.getHashedSubscriberId());
            // Closing the writer flushes the body, which the server needs before getResponseCode
            // can return.
            writer.close();
            if (Log.isLoggable(MinnaActivity.class.getSimpleName(), Log.DEBUG)) {
                Log.d(MinnaActivity.class.getSimpleName(),
                        "verifyUser:connect:" + (System.currentTimeMillis() - now)
                                + " ms");
            }
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                this.showErrorAndFinish(this
                        .getString(cc.minna.viewer.R.string.viewer_error_verify_user_failed)
                        + " code:" + urlConnection.getResponseCode());
            }
            if (Log.isLoggable(MinnaActivity.class.getSimpleName(), Log.DEBUG)) {
                Log.d(MinnaActivity.class.getSimpleName(),
                        "verifyUser:over:" + (System.currentTimeMillis() - now)
                                + " ms");
            }
        } catch (SocketTimeoutException e) {
            showErrorAndFinish(this
                    .getString(cc.minna.viewer.R.string.viewer_error_verify_user_failed)
                    + " timeout");
        } catch (IOException e) {
            showErrorAndFinish(this
                    .getString(cc.minna.viewer.R.string.viewer_error_verify_user_failed)
                    + " " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Strips every CR, LF and space, so a body of "ok \r\n" returns "ok".
        return builder.toString().replaceAll("\r|\n| ", "");
    }

    /**
     * Renders each byte as two lowercase hex digits, with no separators, so 32 bytes become 64
     * characters.
     */
    protected String toHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            // Masking turns the signed byte into 0–255, so -1 becomes 255 and renders as "ff"; a
            // zero is prepended for values below 16, so 10 gives "0a".
            int b = bytes[i] & 0xff;
            if (b < 16) {
                buf.append("0");
            }
            buf.append(Integer.toHexString(b).toLowerCase());
        }
        return buf.toString();
    }

    /**
     * Adds an AdVision view filling adContainer and starts it. adContainer must already be set by
     * onResume.
     */
    protected final void initAdVision(AdVisionListener listener) {
        adVision = new AdVision(this, null);
        adVision.setAdVisionListener(listener);
        LayoutParams adParams;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        } else {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }
        adContainer.addView(adVision, adParams);
        adVision.AdStart("YOUR_AD_ID");
    }

    /**
     * Resets the last-check timestamp, shows the message once, and finishes this activity.
     */
    protected void showErrorAndFinish(String errorMessage) {
        SharedPreferences.Editor editor = mainPrefs.edit();
        // A zero timestamp forces the full device check on the next onResume.
        editor.putLong(this.getString(R.string.main_preference_key_last), 0l);
        editor.commit();
        // After the first call, finish() makes isFinishing true, so when several checks fail in
        // one onResume only the first message is shown.
        if (!isFinishing()) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * Returns the subscriber ID from TelephonyManager, which can be null, for example with no SIM.
     */
    protected final String getSubscriberId2() {
        TelephonyManager manager = (TelephonyManager) this.getSystemService(this
                .TELEPHONY_SERVICE);
        return manager.getSubscriberId();
    }
    /**
     * Returns the SHA-256 digest of the subscriber ID as 64 hex characters. It returns an empty
     * string when the ID is null (after starting finish) or when the digest is unavailable.
     */
    protected final String getHashedSubscriberId() {
        String subscriberId = getSubscriberId2();
        if (subscriberId == null) {
            // SIMがない場合はエラー
            showErrorAndFinish(this
                    .getString(cc.minna.viewer.R.string.safecheck_error_nosim));
            subscriberId = "";
        } else {
            byte[] md = null;
            try {
                MessageDigest messageDigest = MessageDigest
                        .getInstance("SHA-256");
                // getBytes uses the platform default charset, so the hash depends on it for any
                // non-ASCII ID.
                messageDigest.update(subscriberId.getBytes());
                md = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
            }
            if (md == null) {
                subscriberId = "";
            } else {
                subscriberId = toHex(md);
            }
        }
        return subscriberId;
    }

    /**
     * Without the basic purchase, sets up the ad WebView found in the current layout. With it,
     * hides adContainer instead, which must then be non-null.
     */
    protected final void setupAdWebView() {
        if (!purchasePrefs.getBoolean(
                getString(R.string.purchase_key_basic), false)) {
            // cookieを拒否
            CookieManager.getInstance().setAcceptCookie(false);
            // R.id.ad_view must exist in the layout already set by the subclass, or the calls
            // below fail on null.
            adWebView = (WebView) this.findViewById(R.id.ad_view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                adWebView.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            } else {
                adWebView.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }
            adWebView.setVisibility(View.VISIBLE);
            adWebView.getSettings().setJavaScriptEnabled(true);
            // JavaScript is on and caching is off, so every load fetches ad content fresh.
            adWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            adWebView.setInitialScale(100);
            adWebView.setVerticalScrollbarOverlay(true);
            adWebView.setVerticalScrollBarEnabled(false);
            adWebView.setHorizontalScrollbarOverlay(true);
            adWebView.setHorizontalScrollBarEnabled(false);
            // Touch, page-load and JavaScript-dialog handling are delegated to helpers that
            // receive this activity.
            adWebView.setOnTouchListener(new MoveTouchListener(this));
            adWebView.setWebViewClient(new AdWebViewClient(this));
            adWebView.setWebChromeClient(new AlertChromeClient(this));
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Obtains firstAdView from a factory, adds it to fill adContainer, then starts it with a();
     * onPause calls b() on it.
     */
    protected final void initFirstAdView() {
        firstAdView = jp.co.a.a.d.a(this);
        LayoutParams adParams;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        } else {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }
        adContainer.addView(firstAdView, adParams);
        firstAdView.a();
    }

    /**
     * Constructs secondAdView with two IDs, adds it to adContainer and calls b(); onPause calls
     * a() on it.
     */
    protected final void initSecondAdView() {
        secondAdView = new jp.a.a.d(this);
        secondAdView.a("YOUR_AD_ID_1", "YOUR_AD_ID_2");
        LayoutParams adParams;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        } else {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }
        adContainer.addView(secondAdView, adParams);
        secondAdView.b();
    }

    /**
     * Fixes adContainer's height at 57 dp before adding thirdAdView; with density 1.5 this gives
     * (int)(85.5 + 0.5) = 86 px.
     */
    protected final void initThirdAdView() {
        thirdAdView = new a.a.a.p(getApplicationContext(),
                "YOUR_API_KEY");
        thirdAdView.setGravity(Gravity.CENTER_HORIZONTAL);
        android.view.ViewGroup.LayoutParams param = adContainer
                .getLayoutParams();
        // densityに応じて、pixcelを補正する。
        final float scale = getResources().getDisplayMetrics().density;
        param.height = (int) (57 * scale + 0.5f);
        adContainer.setLayoutParams(param);
        LayoutParams adParams;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        } else {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }
        adContainer.addView(thirdAdView, adParams);
        // onResume calls a() again when the view exists, and onPause calls b().
        thirdAdView.a();
    }

    /**
     * Only adds fourthAdView to adContainer; nothing here starts it, and onPause does not stop it.
     */
    protected final void initFourthAdView() {
        fourthAdView = new jp.Adlantis.Android.y(this);
        LayoutParams adParams;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        } else {
            adParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }
        adContainer.addView(fourthAdView, adParams);
    }

    /**
     * Sets adContainer's width to 320 dp (density 2 gives 640 px) so the 320x50 ad fits;
     * startAdLoop pairs with stopAdLoop in onPause.
     */
    protected final void initGnAdView() {
        gnAdView = new GNAdView(this, GNAdSize.W320H50, GNTouchType.TAP_AND_FLICK);
        gnAdView.setAppId("YOUR_APP_ID");
        android.view.ViewGroup.LayoutParams param = adContainer.getLayoutParams();
        // densityに応じて、pixcelを補正する。
        final float scale = getResources().getDisplayMetrics().density;
        param.width = (int) (320 * scale + 0.5f);
        adContainer.setLayoutParams(param);
        LayoutParams adParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        adContainer.addView(gnAdView, adParams);
        gnAdView.startAdLoop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before any content view is set, so subclasses must
        // call super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Turns off HTTP keep-alive for every later connection in the process, so each request
        // opens a fresh connection.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("https.keepAlive", "false");

        mainPrefs = this.getSharedPreferences(getString(R.string.main_preference_key),
                Context.MODE_PRIVATE);
        purchasePrefs = getSharedPreferences(getString(R.string.purchase_preference_key),
                Context.MODE_PRIVATE);
        // Flags default to false until a purchase has been stored.
        basicPurchased = purchasePrefs.getBoolean(getString(R.string.purchase_key_basic), false);
        archivePurchased = purchasePrefs.getBoolean(getString(R.string.purchase_key_archive), false);
        pastPurchased = purchasePrefs.getBoolean(getString(R.string.purchase_key_past), false);

        // Starts the notice service with icon_id 0 on every creation of an activity that extends
        // this class.
        Intent serviceIntent = new Intent(this, NoticeReceiveService.class);
        serviceIntent.putExtra("icon_id", 0);
        this.startService(serviceIntent);

        // permitAll lets network and disk work run on the calling thread without StrictMode
        // penalties, which matters because fetchMetaInfo and verifyUser connect synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build());
        }
    }

    @Override
    protected void onPause() {
        // デバイススリープを許可
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // 不要なインスタンスを解放
        if (metaInfo != null) {
            metaInfo = null;
        }
        // スクリーンショットの監視タイマーを止める
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Pause時にはWebViewを破棄る
        if (adWebView != null) {
            // The WebView reference is dropped after clearing its cache and history;
            // setupAdWebView must run again to get it back.
            adWebView.clearCache(true);
            adWebView.clearHistory();
            adWebView = null;
        }
        // Each ad view is stopped if it was created; fourthAdView has no stop call.
        if (adVision != null) {
            adVision.stopAllTask();
        }
        if (firstAdView != null) {
            firstAdView.b();
        }
        if (secondAdView != null) {
            secondAdView.a();
        }
        if (thirdAdView != null) {
            thirdAdView.b();
        }
        if (gnAdView != null) {
            gnAdView.stopAdLoop();
        }

        // super.onPause runs last, after the teardown above.
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Watchers only run from FROYO up to before ICE_CREAM_SANDWICH, chosen by matching
        // Build.BRAND or Build.MANUFACTURER by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each watcher task runs right away and then every 500 ms on the timer's own thread
            // until onPause cancels it.
            if (Build.BRAND.equalsIgnoreCase("samsung")
                    || Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                //サムスン製の端末であればScreenCapture監視開始
                ScreenCaptureKiller screenCaptureKiller = new ScreenCaptureKiller(
                        this);
                // タイマーインスタンス生成
                timer = new Timer();
                // スケジュールオブジェクトのスケジュールを設定（即時、0.5秒間隔）
                timer.schedule(screenCaptureKiller, 0, 500);

            } else if (Build.BRAND.equalsIgnoreCase("HTC")
                    || Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
                //HTC製の端末であればSketcher監視開始
                HtcSketcherKiller sketcherKiller = new HtcSketcherKiller(this);
                // タイマーインスタンス生成
                timer = new Timer();
                // スケジュールオブジェクトのスケジュールを設定（即時、0.5秒間隔）
                timer.schedule(sketcherKiller, 0, 500);
            }
        }

        // Developer devices skip the whole block; on others the cached results decide whether the
        // activity finishes.
        if (!isDeveloperDevice()) {
            // 開発者端末以外ではRoot,エミュレータ,デバッグ設定の判定
            long checkLast = mainPrefs
                    .getLong(this.getString(R.string.main_preference_key_last), 0);
            // Reruns when no check is stored or the last one is older than 86,400,000 ms (24 h); a
            // check stored 25 hours ago is older than now minus 24 h, so it reruns.
            if (checkLast == 0 || checkLast < System.currentTimeMillis() - 86400000) {
                SharedPreferences.Editor editor = mainPrefs.edit();
                // hasRoot and hasGraphicsProcess each can block this thread for about 600 ms.
                editor.putBoolean(
                        this.getString(R.string.main_preference_key_root),
                        hasRoot());
                editor.putBoolean(
                        this.getString(R.string.main_preference_key_graphics),
                        hasGraphicsProcess());
                // A null device software version is recorded as an emulator.
                editor.putBoolean(
                        this.getString(R.string.main_preference_key_emulator),
                        (((TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE))
                                .getDeviceSoftwareVersion() == null));
                //adbの有効性チェック
                boolean enableAdb;

                // A missing ADB_ENABLED setting defaults to 1 and so counts as enabled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    enableAdb = (Settings.Secure.getInt(this.getContentResolver(),
                            Settings.Secure.ADB_ENABLED, 1) == 1);
                } else {
                    enableAdb = (Settings.Secure.getInt(this.getContentResolver(),
                            Settings.Secure.ADB_ENABLED, 1) == 1);
                }

                editor.putBoolean(
                        this.getString(R.string.main_preference_key_usbdebug),
                        enableAdb);
                // The timestamp is saved with the results, so later resumes within a day use the
                // cached flags.
                editor.putLong(this.getString(R.string.main_preference_key_last),
                        System.currentTimeMillis());
                editor.commit();
            }

            // Missing flags default to true, so the checks fail closed; one model string is exempt
            // from the root check only.
            if (mainPrefs.getBoolean(
                    this.getString(R.string.main_preference_key_root), true)
                    && !Build.MODEL.equals("P-06D")) {
                // Root化された端末に対しては起動を許可しない
                showErrorAndFinish(this
                        .getString(cc.minna.viewer.R.string.safecheck_error_root));
            }
            // The graphics-process result only blocks below ICE_CREAM_SANDWICH.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && mainPrefs.getBoolean(
                    this.getString(R.string.main_preference_key_graphics),
                    true)) {
                //IceCream以前はグラフィック系のプロセスがある場合は起動を許可しない
                showErrorAndFinish(this
                        .getString(cc.minna.viewer.R.string.safecheck_error_graphics));
            }
            // A stored emulator flag always finishes the activity.
            if (mainPrefs.getBoolean(
                    this.getString(R.string.main_preference_key_emulator),
                    true)) {
                // エミュレータへは起動を許可しない
                showErrorAndFinish(this
                        .getString(cc.minna.viewer.R.string.safecheck_error_emulator));
            }
            // USB debugging enabled finishes the activity; several checks may fire, but
            // showErrorAndFinish shows only the first message.
            if (mainPrefs.getBoolean(
                    this.getString(R.string.main_preference_key_usbdebug), true)) {
                // USBデバッグの設定が入っている場合は動作を許可しない
                showErrorAndFinish(this
                        .getString(cc.minna.viewer.R.string.safecheck_error_adb));
            }
        }

        // The ad bar takes 50 dp unless basic is purchased; density 2 gives (int)(100 + 0.5) = 100
        // px.
        if (!purchasePrefs.getBoolean(
                this.getString(R.string.purchase_key_basic), false)) {
            final float scale = getResources().getDisplayMetrics().density;
            adBarHeight = (int) (50 * scale + 0.5f);
        } else {
            adBarHeight = 0;
        }

        // code and host are read from the launching URI; they keep earlier values when data is
        // null.
        Uri data = getIntent().getData();
        if (data != null) {
            queryCode = data.getQueryParameter("code");
            queryHost = data.getHost();
        }

        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Old devices use the deprecated getWidth and getHeight; newer ones use getSize into a
        // Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        } else {
            Point displaySize = new Point();
            display.getSize(displaySize);
            displayWidth = displaySize.x;
            displayHeight = displaySize.y;
        }

        if (Log.isLoggable(MinnaActivity.class.getSimpleName(), Log.DEBUG)) {
            Log.d("display", "width:" + displayWidth);
            Log.d("display", "height:" + displayHeight);
        }

        // Hashing here may itself call showErrorAndFinish when there is no subscriber ID.
        userHash = getHashedSubscriberId();
        // adContainer is looked up on every resume, so ad setup that needs it must run after this.
        adContainer = (LinearLayout) findViewById(R.id.ad_layout);

        // Resumes the third ad view that onPause stopped.
        if (thirdAdView != null) {
            thirdAdView.a();
        }

        // デバイススリープを禁止
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The lock is created once and is not reference-counted, so repeated acquire calls
            // still need only the single release in onPause.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        this.getString(R.string.app_name));
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
