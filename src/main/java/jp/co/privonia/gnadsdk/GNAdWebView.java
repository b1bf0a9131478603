/*
 * Wraps one WebView that shows a single banner's HTML. GNAdWebViewCustomClient holds a reference
 * to this view and reads its flags, banner and listener directly. loadData clears the hit-test
 * flag and loads the banner HTML. performClick sets the flag and taps the centre, so a following
 * image-link resource load counts as a click. The chrome client only logs warnings and then keeps
 * the default behaviour.
 */
package jp.co.privonia.gnadsdk;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

class GNAdWebView extends FrameLayout {

    private static final String TAG = "GNAdWebView";

    /**
     * Set by the client only while it calls the listener, so the same click is not reported twice
     * from onLoadResource.
     */
    boolean bClicked = false;
    /**
     * Gates the hit-test check in onLoadResource; false after loadData, true after performClick or
     * stopLoading.
     */
    boolean bEnableHitTest = false;
    /**
     * While false, each finished page load calls switchPager.prepareShowView.
     */
    boolean bShowedFlag = false;

    final GNAdLogger log;
    GNBanner banner;
    GNAdPager switchPager;

    private final WebView webView;

    /**
     * May be null; the client checks it before every call and then reports nothing.
     */
    final GNAdWebViewEventListener listener;

    public interface GNAdWebViewEventListener {
        void onShowWebPage(GNBrowserType type, String urlString);
    }

    public GNAdWebView(Context ctx, final GNAdLogger logger, final GNAdSize adSize, GNBanner banner, GNAdWebViewEventListener listener, GNAdPager switchPager) {
        super(ctx);

        this.log = logger;
        this.banner = banner;

        webView = new WebView(ctx);

        // The client reads this view's package-private fields, so those fields act as shared state
        // between the two classes.
        webView.setWebViewClient(new GNAdWebViewCustomClient(this));
        webView.setVerticalScrollBarEnabled(false);

        this.switchPager = switchPager;

        {
            // JavaScript and DOM storage let script in the banner HTML run; zoom is off so the
            // banner keeps the size it is laid out at.
            WebSettings settings = webView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setPluginsEnabled(true);
        }


        this.addView(webView);

        this.listener = listener;

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID)
            {
                logger.w(TAG, "onConsoleMessage : " + message + "[W007]");
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                logger.w(TAG, "onJSAlert : " + message + "[W008]");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsTimeout()
            {
                logger.w(TAG, "onJSTimeout[W009]");
                return super.onJsTimeout();
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage,
                                                 long quota, WebStorage.QuotaUpdater quotaUpdater)
            {
                logger.w(TAG, "onReachedMaxAppCacheSize[W010]");
                super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }
        });
    }

    /**
     * In milliseconds as stored by GNBanner, so 0 when the server's cycle was 0 or negative.
     */
    public int getCycle() {
        return banner.cycle;
    }

    public void loadData(){

        log.i(TAG, "banner data : " + banner.tag);
        setEnableHitTest(false);//once the web page was changed, the value should be reset.
        // The fixed base URL gives relative references in the tag something to resolve against;
        // the tag is the HTML already wrapped by GNBanner.fromJson.
        webView.loadDataWithBaseURL("http://dummy.gnadsdk", banner.tag, "text/html", "UTF-8", null);
    }

    @Override
    public boolean performClick()
    {
        setEnableHitTest(true);// when click action is performed, the value should be set to true.

        // simulate a tap in the middle of the WebView
        float x = getWidth() / 2;
        float y = getHeight() / 2;

        // A down event followed by an up event at the same point forms a tap; for a 320x50 view
        // that point is (160, 25). Each event is recycled once dispatched, since obtain takes it
        // from a shared pool.
        MotionEvent downEvent = MotionEvent.obtain(5, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        webView.dispatchTouchEvent(downEvent);
        downEvent.recycle();

        MotionEvent upEvent = MotionEvent.obtain(5, 0, MotionEvent.ACTION_UP, x, y, 0);
        webView.dispatchTouchEvent(upEvent);
        upEvent.recycle();

        // Reports the click as handled whether or not the page reacted to the tap.
        return true;
    }

    public void setBanner(GNBanner banner) {
        this.banner = banner;
    }

    public void setEnableHitTest(boolean flag){
        bEnableHitTest = flag;
    }

    public void setShowedFlag(boolean flag) {
        bShowedFlag = flag;
    }

    /**
     * Halting the load also re-arms hit testing for the next resource load.
     */
    public void stopLoading() {
        webView.stopLoading();
        this.setEnableHitTest(true);
    }
}
