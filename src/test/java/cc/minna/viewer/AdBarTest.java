package cc.minna.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import cc.minna.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdBarTest {

    /**
     * Application from Phone.setUp(), used to read string resources and the activities the viewer
     * starts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
    }

    @After
    public void unpaid() {
        // Zero means unpaid; a test that sets a pack would otherwise leak it into later tests.
        StubServers.paid = 0;
    }

    private ActivityController<Viewer> view(String query) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("minnaviewer://localhost?" + query));
        ActivityController<Viewer> controller = Robolectric.buildActivity(Viewer.class, intent).setup();
        Phone.windowShown(controller.get());
        Phone.settle(1500);
        return controller;
    }

    @Test
    public void theWebBannerLoadsWithTheContentsParametersAndOpensLinksOutside() throws Exception {
        Viewer viewer = view("code=sample&file=sample.jpg&color=112233&bgcolor=445566").get();

        WebView web = (WebView) viewer.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The banner URL carries the code, the viewer's displayWidth and adBarHeight, the color
        // and bgcolor values copied from the query, and update=false.
        assertEquals(app.getString(R.string.banner_url) + "?code=sample&width=" + viewer.displayWidth + "&height="
                + viewer.adBarHeight + "&color=112233&bgcolor=445566&update=false", shadowOf(web).getLastLoadedUrl());

        // Returning true means the WebView does not load the link itself; the link instead becomes
        // the data of the next started activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8080/adpage"));
        assertEquals("http://localhost:8080/adpage", shadowOf(app).getNextStartedActivity().getDataString());

        // The listener consumes ACTION_MOVE (returns true) and passes ACTION_DOWN on (returns
        // false).
        View.OnTouchListener drag = shadowOf(web).getOnTouchListener();
        assertTrue(drag.onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0)));
        assertFalse(drag.onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        // JsResult is built reflectively because its constructor is not public; the receiver
        // ignores the result.
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(
                JsResult.ResultReceiver.class, (JsResult.ResultReceiver) r -> { }));
        // A JavaScript alert becomes a notice dialog with the alert text as its message; the
        // positive button opens update_url and finishes the viewer.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "新しいお知らせ", result));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notice_dialog_title), shadowOf(alert).getTitle());
        assertEquals("新しいお知らせ", shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click so the started activity is recorded before it is read.
        Phone.settle(0);
        assertEquals(app.getString(R.string.update_url), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void adTypesTwoToFiveAddTheirViewStartItAndStopItOnPause() throws Exception {
        // Each case lists the code, the last child's text after setup and its text after pause; AD
        // 4 shows the same text in both states.
        String[][] cases = {{"ad2", "AD 2 (running)", "AD 2 (stopped)"}, {"ad3", "AD 3 YOUR_AD_ID_1/YOUR_AD_ID_2 (running)",
                "AD 3 (stopped)"}, {"ad4", "AD 4", "AD 4"}, {"ad5", "AD 5 (running)", "AD 5 (stopped)"}};
        for (String[] c : cases) {
            ActivityController<Viewer> controller = view("code=" + c[0] + "&file=sample.jpg");
            ViewGroup bar = (ViewGroup) controller.get().findViewById(R.id.ad_layout);
            // The ad view is expected as the bar's last child.
            TextView ad = (TextView) bar.getChildAt(bar.getChildCount() - 1);
            // The case's code is the assertion message, so a failure names the ad type.
            assertEquals(c[0], c[1], ad.getText().toString());
            controller.pause();
            assertEquals(c[0], c[2], ad.getText().toString());
        }
    }

    @Test
    public void withTheBasicPackNoAdIsLoaded() throws Exception {
        // Clearing the log makes StubServers.served count only this test's requests.
        StubServers.log.clear();
        StubServers.paid = ArchiveMode.Basic.ordinal();

        Viewer viewer = view("code=ad1&file=sample.jpg").get();

        ViewGroup bar = (ViewGroup) viewer.findViewById(R.id.ad_layout);
        assertEquals(View.GONE, bar.getVisibility());
        // No ad view was added beyond the bar's single existing child.
        assertEquals(1, bar.getChildCount());
        // The content metadata is fetched once, and no request goes to the /sp_ad/ path.
        assertEquals(1, StubServers.served("GET /content/ad1"));
        assertEquals(0, StubServers.served("GET /sp_ad/"));
    }
}
