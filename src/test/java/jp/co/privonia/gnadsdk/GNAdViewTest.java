/*
 * Robolectric tests of GNAdView inside Viewer, opened on content with code ad6. The view loads
 * banners from the /yie/ld/ms path on the StubServers port-80 server and shows them in its pager.
 * The tests cover the reload cycle, backing off after failed loads, where tapped links open, and
 * the toolbar of GNAdWebActivity. showAd and run interleave Phone.settle with Phone.pagesFinished
 * on the window's view tree. After each test the viewer is paused and the path is given back to
 * StubServers::gnad.
 */
package jp.co.privonia.gnadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import cc.minna.start.Phone;
import cc.minna.viewer.R;
import cc.minna.viewer.Viewer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class GNAdViewTest {

    /**
     * Request line as logged; served(LOAD) counts banner loads.
     */
    private static final String LOAD = "GET /yie/ld/ms";

    private Application app;
    private Viewer viewer;
    private ActivityController<Viewer> controller;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
        StubServers.log.clear();
    }

    @After
    public void realBannerServer() {
        if (controller != null) {
            controller.pause();
        }
        // Undoes any fixed reply set by answer, so the next test gets the default banners again.
        StubServers.serve(StubServers.http80, "/yie/ld/ms", StubServers::gnad);
    }

    private static void answer(String json) {
        StubServers.answer(StubServers.http80, "/yie/ld/ms", 200, "application/json", json);
    }

    /**
     * The js_tag is a percent-encoded anchor linking to localhost:8080/gnad. cycle is in seconds,
     * so 15 later reads back as a loopCycle of 15000 ms. A browser_type of 2 makes tapped links
     * open through ACTION_VIEW.
     */
    private static String banners(int cycle, int browserType) {
        return "{\"ads\":[{\"js_tag\":\"%3Ca%20href%3D%22http%3A%2F%2Flocalhost%3A8080%2Fgnad%22%3EGN%3C%2Fa%3E\","
                + "\"cycle\":" + cycle + ",\"browser_type\":" + browserType + "}]}";
    }

    /** Viewer on content whose meta answer carries ad: 6; the host loads the banner pages. */
    private GNAdView showAd() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("minnaviewer://localhost?code=ad6&file=sample.jpg"));
        controller = Robolectric.buildActivity(Viewer.class, intent).setup();
        viewer = controller.get();
        Phone.windowShown(viewer);
        run(3000);
        ViewGroup bar = (ViewGroup) viewer.findViewById(R.id.ad_layout);
        return (GNAdView) bar.getChildAt(bar.getChildCount() - 1);
    }

    /**
     * Works in 250 ms steps and runs at least once for any positive value. For example, 3000 gives
     * 12 rounds of settling followed by Phone.pagesFinished.
     */
    private void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 250) {
            Phone.settle(250);
            Phone.pagesFinished(viewer.getWindow().getDecorView());
        }
    }

    /**
     * The pager's current view is a GNAdWebView whose first child is the WebView holding the
     * banner page.
     */
    private static WebView shownBanner(GNAdView ad) {
        GNAdWebView banner = (GNAdWebView) ad.pager.getCurrentView();
        return (WebView) banner.getChildAt(0);
    }

    @Test
    public void theBannersLoadAndTheFirstShowsInThePager() throws Exception {
        GNAdView ad = showAd();

        assertEquals(1, StubServers.served(LOAD));
        assertTrue(shadowOf(shownBanner(ad)).getLastLoadDataWithBaseURL().data.contains("GN AD"));
        assertEquals(View.VISIBLE, ad.pager.getCurrentView().getVisibility());

        // A second view, with the tracking terminal enabled, is run through one start and stop.
        // The last logged request must carry the &a_adid= parameter, and the whole log is the
        // failure message.
        GNAdView tracked = new GNAdView(viewer, GNAdSize.W320H50, GNTouchType.TAP_AND_FLICK);
        tracked.setAppId("YOUR_APP_ID");
        tracked.setTrackingTerminalEnabled(true);
        tracked.startAdLoop();
        run(500);
        tracked.stopAdLoop();
        assertTrue(StubServers.log.toString(), StubServers.log.get(StubServers.log.size() - 1).contains("&a_adid="));
    }

    @Test
    public void theBannersAreLoadedAgainEveryCycle() throws Exception {
        answer(banners(15, 1));
        GNAdView ad = showAd();
        assertEquals(15000, (int) ReflectionHelpers.getField(ad.pager, "loopCycle"));

        // Runs the loop task directly instead of waiting out the 15 seconds; it must cause exactly
        // one more load.
        new GNAdPagerLoopTask(ad.pager).run();
        run(500);
        assertEquals(2, StubServers.served(LOAD));
    }

    @Test
    public void theThirdFailedLoadLengthensTheCycleAndTheFifthStopsTheLoop() throws Exception {
        // "{}" holds no ads, so every load fails. Load 1 happens in showAd and the loop makes
        // loads 2 to 5. The cycle stays at 30000 ms for loads 1 and 2, becomes 600000 ms from load
        // 3 on, and the pager pauses only at load 5.
        answer("{}");
        GNAdView ad = showAd();
        for (int load = 2; load <= 5; load++) {
            ad.startLoadNewAd();
            run(500);
            assertEquals(load >= 3 ? 600000 : 30000, (int) ReflectionHelpers.getField(ad.pager, "loopCycle"));
            assertEquals(load == 5, (boolean) ReflectionHelpers.getField(ad.pager, "isPaused"));
        }
        assertEquals(5, StubServers.served(LOAD));
    }

    @Test
    public void aTappedLinkOpensTheAppsBrowserOrTheBrowser() throws Exception {
        WebView banner = shownBanner(showAd());
        // Returning true keeps the link from loading inside the banner; instead GNAdWebActivity is
        // started with the link in its URL extra.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://localhost:8080/gnad"));
        Intent inside = shadowOf(app).getNextStartedActivity();
        assertEquals(GNAdWebActivity.class.getName(), inside.getComponent().getClassName());
        assertEquals("http://localhost:8080/gnad", inside.getStringExtra("URL"));

        // The second showAd builds another Viewer, whose banners now carry browser_type 2.
        answer(banners(30, 2));
        banner = shownBanner(showAd());
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://localhost:8080/gnad");
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://localhost:8080/gnad", outside.getDataString());
    }

    @Test
    public void theAppsBrowserHasItsToolbar() {
        Intent intent = new Intent(app, GNAdWebActivity.class).putExtra("URL", "http://localhost:8080/gnad");
        GNAdWebActivity browser = Robolectric.buildActivity(GNAdWebActivity.class, intent).setup().get();
        assertEquals("http://localhost:8080/gnad", shadowOf(browser.webView).getLastLoadedUrl());
        shadowOf(browser.webView).pushEntryToHistory("http://localhost:8080/");
        shadowOf(browser.webView).pushEntryToHistory("http://localhost:8080/gnad");

        String[] labels = {"Close", "Prev", "Next", "Reload", "Browser"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Button) browser.toolbar.getChildAt(i)).getText().toString());
        }
        // Buttons 1 to 3 (Prev, Next, Reload) must each reach the WebView exactly once, as goBack,
        // goForward and reload.
        browser.toolbar.getChildAt(1).performClick();
        browser.toolbar.getChildAt(2).performClick();
        browser.toolbar.getChildAt(3).performClick();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertEquals(1, shadowOf(browser.webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(browser.webView).getReloadInvocations());
        // Browser hands the loaded URL to an outside activity; Close then finishes the in-app
        // browser.
        browser.toolbar.getChildAt(4).performClick();
        assertEquals("http://localhost:8080/gnad", shadowOf(browser).getNextStartedActivity().getDataString());
        browser.toolbar.getChildAt(0).performClick();
        assertTrue(browser.isFinishing());
    }
}
