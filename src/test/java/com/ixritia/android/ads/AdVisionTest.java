/*
 * Robolectric tests of AdVision, the ad banner that fetches an answer from the AppAdXml.jsp path
 * on the StubServers port-80 server. They cover image, text and GIF ads, the fallback to the web
 * banner, the waits after empty or broken answers, and clicks. Each test starts the servers and
 * the phone setup, then clears the request log. It opens Viewer through showAd and then counts
 * logged requests with StubServers.served. After each test the viewer is paused and the ad path is
 * handed back to StubServers::advision, because answer replaces that path with a fixed reply that
 * would otherwise leak into the next test.
 */
package com.ixritia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

import cc.minna.start.Phone;
import cc.minna.viewer.R;
import cc.minna.viewer.Viewer;

import java.time.Duration;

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
public class AdVisionTest {

    /**
     * Request line as StubServers logs it; served(AD) counts how many ad fetches reached the
     * server since the log was last cleared.
     */
    private static final String AD = "GET /sp_ad/sp/AppAdXml.jsp?sid=YOUR_AD_ID";

    private Application app;
    private Viewer viewer;
    private ActivityController<Viewer> controller;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
        // Cleared after setup so that every count a test asserts covers only the requests made
        // during that test.
        StubServers.log.clear();
    }

    @After
    public void realAdServer() {
        // Null when no viewer was built, for example when the test failed before showAd assigned
        // it.
        if (controller != null) {
            controller.pause();
        }
        // Restores the default handler for the ad path, undoing any fixed reply that answer
        // installed.
        StubServers.serve(StubServers.http80, "/sp_ad/sp/AppAdXml.jsp", StubServers::advision);
    }

    /**
     * Every later request to the ad path gets this body with status 200 and a JSON content type.
     * Tests call it before showAd so that the viewer's first fetch already sees it.
     */
    private static void answer(String json) {
        StubServers.answer(StubServers.http80, "/sp_ad/sp/AppAdXml.jsp", 200, "application/json", json);
    }

    /** Viewer on content whose meta answer carries ad: 1, with its window shown. */
    private AdVision showAd() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("minnaviewer://localhost?code=ad1&file=sample.jpg"));
        controller = Robolectric.buildActivity(Viewer.class, intent).setup();
        viewer = controller.get();
        Phone.windowShown(viewer);
        ViewGroup bar = (ViewGroup) viewer.findViewById(R.id.ad_layout);
        // The AdVision is taken as the last child of the ad_layout bar.
        AdVision ad = (AdVision) bar.getChildAt(bar.getChildCount() - 1);
        WebView web = (WebView) viewer.findViewById(R.id.ad_view);
        // shown, waiting after an empty or bad answer, or fallen back to the web banner
        Phone.settleUntil(() -> ad.getCurrentView() != null || ad.restartCountDown != null
                || ad.retryCountDown != null || shadowOf(web).getLastLoadedUrl() != null);
        Phone.settle(500);
        return ad;
    }

    /**
     * Moves the main looper's clock forward by the given seconds, so delayed tasks due in that
     * span run without real waiting. Phone.settle(3500) then gives the work those tasks start time
     * to finish before the test counts requests.
     */
    private static void later(long seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Phone.settle(3500);
    }

    @Test
    public void anImageAdShowsAndIsFetchedAgainAfterItsTime() throws Exception {
        AdVision ad = showAd();

        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getCurrentView() instanceof GradientBannerView);
        assertTrue(ad.getInAnimation() instanceof AlphaAnimation);
        // The default answer costs one fetch of the ad and one of its banner image.
        assertEquals(1, StubServers.served(AD));
        assertEquals(1, StubServers.served("GET /advision/images/banner.png"));

        // A second fetch 30 seconds on shows that the ad's display time schedules the next fetch.
        later(30);
        assertEquals(2, StubServers.served(AD));

        // a banner taken off the window and put back draws no recycled image
        View banner = ad.getCurrentView();
        // Removing and re-adding the banner detaches and re-attaches it. The check below passes if
        // the image is either dropped or still usable, but fails if a recycled bitmap is kept for
        // drawing.
        ad.removeView(banner);
        ad.addView(banner);
        Bitmap image = ReflectionHelpers.getField(banner, "bannerBitmap");
        assertTrue(image == null || !image.isRecycled());
    }

    @Test
    public void aTouchFetchesTheClickEffectAndOpensTheAdsPage() throws Exception {
        AdVision ad = showAd();

        ad.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.settle(1500);

        assertEquals(1, StubServers.served("GET /click?effect=1"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://localhost:8080/adpage", page.getDataString());
    }

    @Test
    public void aTextAdIsCutIntoTwoLinesOf36Columns() throws Exception {
        // The text is cut into two lines of 18 full-width characters each, 36 columns at two
        // columns per character. The trailing "更新" does not fit and is absent from both lines.
        // ShowEffect 2 is the case that gives a TranslateAnimation, where the image ad gets an
        // AlphaAnimation.
        answer("{\"Type\":\"0\",\"Icon\":\"http://adpimg.ads.example/advision/images/icon.png\","
                + "\"Text0\":\"みんなのビューアで今日の新しい画像と動画をまとめてお楽しみください。毎日更新\","
                + "\"TextColor\":\"FFFFFF\",\"Color\":\"2040A0\",\"Url\":\"http://advisionapp.ads.example/click?effect=1\","
                + "\"Time\":30,\"ShowEffect\":2}");

        AdVision ad = showAd();

        AdBannerView banner = (AdBannerView) ad.getCurrentView();
        assertEquals("みんなのビューアで今日の新しい画像と", ReflectionHelpers.getField(banner, "line1"));
        assertEquals("動画をまとめてお楽しみください。毎日", ReflectionHelpers.getField(banner, "line2"));
        assertTrue(ad.getInAnimation() instanceof TranslateAnimation);
        assertEquals(1, StubServers.served("GET /advision/images/icon.png"));
        assertEquals(1, StubServers.served("GET /advision/images/t000_0.png"));
    }

    @Test
    public void aGifAdIsDrawnFromItsDecodedFrames() throws Exception {
        // The reported 320 by 48 size comes from decoding the GIF through GifDecoder, and frames
        // must be set for the banner to draw.
        answer("{\"Type\":\"1\",\"ImgType\":\"gif\",\"ImgUrl\":\"http://adpimg.ads.example/advision/images/anim.gif\","
                + "\"Color\":\"20A040\",\"Url\":\"http://advisionapp.ads.example/click?effect=1\",\"Time\":30}");

        AdVision ad = showAd();

        AdImageView image = (AdImageView) ad.getCurrentView();
        assertNotNull(image.frames);
        assertEquals(320, image.width);
        assertEquals(48, image.height);
    }

    @Test
    public void noAdFallsBackToTheWebBanner() throws Exception {
        // Each Type builds a fresh Viewer. Both types must hide the AdVision and load banner_url,
        // with the content's code appended as a query, into the ad_view WebView.
        for (String type : new String[] {"-2", "-3"}) {
            answer("{\"Type\":\"" + type + "\"}");
            AdVision ad = showAd();
            assertTrue(ad.getVisibility() != View.VISIBLE);
            WebView web = (WebView) viewer.findViewById(R.id.ad_view);
            assertEquals(View.VISIBLE, web.getVisibility());
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(app.getString(R.string.banner_url) + "?code=ad1"));
        }
    }

    @Test
    public void anEmptyAnswerWaits180SecondsAndABadOne30() throws Exception {
        // An empty body leaves no child view and starts restartCountDown. At 170 seconds there is
        // still only the first fetch; by 180 seconds there is a second.
        answer("");
        AdVision ad = showAd();
        assertNotNull(ad.restartCountDown);
        assertEquals(0, ad.getChildCount());
        later(170);
        assertEquals(1, StubServers.served(AD));
        later(10);
        assertEquals(2, StubServers.served(AD));

        StubServers.log.clear();
        // A truncated JSON body starts retryCountDown instead. With the log cleared, a count of 2
        // means the first fetch plus one retry 30 seconds later.
        answer("{\"Type\":");
        ad = showAd();
        assertNotNull(ad.retryCountDown);
        later(30);
        assertEquals(2, StubServers.served(AD));
    }

    @Test
    public void eachClickEffectStartsItsApp() throws Exception {
        AdVision ad = showAd();
        // Columns are the effect number, the expected action, the data string, an extra's key (or
        // null when unchecked) and that extra's expected value.
        String[][] effects = {
                {"2", Intent.ACTION_VIEW, "http://localhost:8080/download/app.apk", null, null},
                {"3", Intent.ACTION_SENDTO, "mailto:info@localhost", Intent.EXTRA_SUBJECT, "お問い合わせ"},
                {"4", Intent.ACTION_DIAL, "tel:0312345678", null, null},
                {"5", Intent.ACTION_WEB_SEARCH, null, SearchManager.QUERY, "みんな"},
                {"6", Intent.ACTION_VIEW, "geo:0,0?q=" + Uri.encode("東京都千代田区"), null, null},
                {"7", Intent.ACTION_SENDTO, "smsto:09012345678", "sms_body", "広告を見ました"},
        };
        for (String[] effect : effects) {
            // Set to 1 before each run. The parser must bring it back to 0 once it has started the
            // effect's activity.
            ad.clickState = 1;
            // run is called directly on the test thread, so the started intent can be read at
            // once.
            new ClickEffectParser(ad, "http://advisionapp.ads.example/click?effect=" + effect[0]).run();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(effect[0], effect[1], intent.getAction());
            assertEquals(effect[0], effect[2], intent.getDataString());
            if (effect[3] != null) {
                assertEquals(effect[0], effect[4], intent.getStringExtra(effect[3]));
            }
            assertEquals(0, ad.clickState);
        }
        ad.clickState = 1;
        // Effect 8 starts VPActivity by class, passing the video URL and the page URL to open
        // afterwards.
        new ClickEffectParser(ad, "http://advisionapp.ads.example/click?effect=8").run();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals("http://localhost:8080/video/ad.mp4", video.getStringExtra("videourl"));
        assertEquals(VPActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:8080/adpage", video.getStringExtra("url"));
    }
}
