package cc.minna.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cc.minna.start.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ViewerLaunchTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
    }

    @Test
    public void mainLaunchHandsAppUrlToTheBrowserAndFinishes() {
        Viewer viewer = Robolectric.buildActivity(Viewer.class, new Intent(Intent.ACTION_MAIN)).create().get();

        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.app_url), browser.getDataString());
        assertTrue(viewer.isFinishing());
    }
}
