/*
 * Tests Viewer when started with ACTION_MAIN instead of a viewing link. The activity is only
 * created, so the tests observe what onCreate decides. With a network it hands app_url to the
 * browser, finishes and registers the user with the stub server. A second launch registers nothing
 * more. Without a network it opens the gallery with a toast.
 */
package cc.minna.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cc.minna.start.Phone;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ViewerLaunchTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
    }

    private Viewer launch() {
        return Robolectric.buildActivity(Viewer.class, new Intent(Intent.ACTION_MAIN)).create().get();
    }

    @Test
    public void mainLaunchHandsAppUrlToTheBrowserAndRegistersTheUserOnce() throws Exception {
        // The expected user id is the SHA-256 of the subscriber id as 64 lowercase hex digits;
        // %064x restores leading zeros that BigInteger drops.
        String uid = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest(Phone.SUBSCRIBER_ID.getBytes())));
        StubServers.sessions.clear();

        Viewer viewer = launch();

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.app_url), browser.getDataString());
        assertTrue(viewer.isFinishing());
        assertEquals(1, StubServers.sessions.size());
        assertTrue(StubServers.sessions.containsKey(uid));

        StubServers.sessions.clear();
        launch();
        // After the sessions are cleared, a second launch adds no session, so registration is not
        // repeated.
        assertTrue(StubServers.sessions.isEmpty());
    }

    @Test
    public void withoutNetworkTheGalleryOpens() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the phone look offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        Viewer viewer = launch();

        assertEquals(ArchiveSelector.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.start_gallery_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }
}
