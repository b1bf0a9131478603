/*
 * Receives the WebView callbacks for a GNAdWebView and turns taps on the banner into onShowWebPage
 * calls that carry the banner's browser type. Link navigation goes through
 * shouldOverrideUrlLoading. An image-link resource load counts only while hit testing is on and no
 * click is in progress. A finished page prompts the pager until the view is marked shown, and load
 * errors and redirect limits are logged as warnings.
 */
package jp.co.privonia.gnadsdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GNAdWebViewCustomClient extends WebViewClient {

    final GNAdWebView adView;

    GNAdWebViewCustomClient(GNAdWebView gnAdWebView) {
        this.adView = gnAdWebView;
    }

    public void onLoadResource(WebView view, String url)
    {
        adView.log.i("GNAdWebView", "onLoadResource : " + url);
        // Acts only after a real or simulated tap has enabled hit testing, and not while a
        // listener call is already running.
        if (false == adView.bClicked && true == adView.bEnableHitTest) {
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (null == hitTestResult)
                return;
            // Only a tapped image inside a link counts; any other hit type loads as usual.
            if (WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == hitTestResult.getType()) {
                //stop loading
                if (null != adView.listener) {
                    // Stopped first so the banner page itself does not go on to the tapped target.
                    view.stopLoading();
                    adView.bClicked = true;
                    adView.log.i("GNAdWebView", "onLoadResource : onShowWebPage");
                    adView.listener.onShowWebPage(adView.banner.browserType, url);
                }
                // Cleared even when there is no listener, so the next tap is checked again.
                adView.bClicked = false;
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        adView.log.i("GNAdWebView", "onPageFinished : " + url);
        // Lets the pager prepare to show this view once its content has loaded.
        if (false == adView.bShowedFlag) {
            adView.switchPager.prepareShowView();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        adView.log.i("GNAdWebView", "onPageStarted : " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        adView.log.w("GNAdWebView", "onReceivedError : " + errorCode + " : " + description + " : " + failingUrl + "[W005]");
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg,
            Message continueMsg)
    {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        adView.log.w("GNAdWebView", "onTooManyRedirects : " + cancelMsg + " : " + continueMsg + "[W006]");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        adView.log.i("GNAdWebView", "shouldOverrideUrlLoading : " + url);
        //open WebView
        if (null != adView.listener) {
            adView.bClicked = true;
            adView.listener.onShowWebPage(adView.banner.browserType, url);
            adView.bClicked = false;
        }
        // Always cancels the load inside the ad view; with no listener the link then does nothing.
        return true;
    }

}
