package cc.minna.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import cc.minna.start.Phone;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import jp.dalvalix.android.check.RootCheck;
import jp.dalvalix.android.widget.ScalableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
    }

    @After
    public void unpaid() {
        StubServers.paid = 0;
        // Puts back the normal content handler after
        // anExtraBlockThatArrivesInTwoPartsStillDecrypts wraps it.
        StubServers.serve(StubServers.http, "/content", StubServers::content);
    }

    static Viewer view(String query) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("minnaviewer://localhost?" + query));
        Viewer viewer = Robolectric.buildActivity(Viewer.class, intent).setup().get();
        // Waits until the download task is absent or finished, then 200 ms more for the UI work it
        // posts.
        Phone.settleUntil(() -> viewer.downloadTask == null || viewer.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        Phone.settle(200);
        return viewer;
    }

    @Test
    public void viewDecryptsTheImageAndShowsItOnTheBackgroundColour() throws Exception {
        Viewer viewer = view("code=sample&file=sample.jpg&bgcolor=102030");

        // The decrypted file must equal the stub's plain sample byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(StubServers.DATA, "content/sample.jpg").toPath()),
                Files.readAllBytes(viewer.contentFile.toPath()));
        ScalableView image = (ScalableView) viewer.findViewById(R.id.image_content);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // The bgcolor value 102030 is applied as the colour #102030 on content_layout's
        // background.
        assertEquals(Color.parseColor("#102030"),
                ((ColorDrawable) viewer.findViewById(R.id.content_layout).getBackground()).getColor());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.viewer_button_close).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void anExtraBlockThatArrivesInTwoPartsStillDecrypts() throws Exception {
        // Wraps the response stream so each write is sent in two parts with a pause between them,
        // then serves the content as usual.
        StubServers.serve(StubServers.http, "/content", ex -> {
            OutputStream body = ex.getResponseBody();
            ex.setStreams(null, new FilterOutputStream(body) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // the first 16 KiB chunk and 5 bytes of the block that ends its encryption
                    out.write(b, off, 16389);
                    out.flush();
                    try {
                        // The pause lets the client read the first part on its own before the rest
                        // arrives; an interrupt only cuts it short.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    out.write(b, off + 16389, len - 16389);
                }
            });
            StubServers.content(ex);
        });
        Viewer viewer = view("code=sample&file=sample.jpg");

        assertArrayEquals(Files.readAllBytes(new File(StubServers.DATA, "content/sample.jpg").toPath()),
                Files.readAllBytes(viewer.contentFile.toPath()));
    }

    @Test
    public void viewPlaysAVideo() throws Exception {
        Viewer viewer = view("code=sample&file=movie.mp4");

        VideoView video = (VideoView) viewer.findViewById(R.id.video_content);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The video plays from contentFile, and the image view is hidden.
        assertEquals(viewer.contentFile.getAbsolutePath(), shadowOf(video).getVideoPath());
        assertEquals(View.GONE, viewer.findViewById(R.id.image_content).getVisibility());
    }

    @Test
    public void keysOtherThanVolumeAndMenuClose() throws Exception {
        Viewer viewer = view("code=sample&file=sample.jpg");

        // Volume and menu keys are not consumed and leave the viewer open; back is consumed and
        // finishes it.
        assertFalse(viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(viewer.isFinishing());
        assertTrue(viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void anUpdateOffersTheUpdatePage() throws Exception {
        Viewer viewer = view("code=update&file=sample.jpg");

        AlertDialog dialog = null;
        // Other dialogs may also have been shown, so the update dialog is found by its title; the
        // last match is kept.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (app.getString(R.string.update_dialog_title).equals(shadowOf((AlertDialog) shown).getTitle())) {
                dialog = (AlertDialog) shown;
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle(0);
        assertEquals(app.getString(R.string.update_url), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void failuresEndInTheirErrorAndClearThePrivateFiles() throws Exception {
        // Each case pairs a query with the start of the expected toast; a missing file adds the
        // HTTP status " : 404".
        String[][] cases = {
                {"code=unknown&file=sample.jpg", app.getString(R.string.viewer_error_meta_failed)},
                {"code=sample&file=readme.txt", app.getString(R.string.viewer_error_content_type)},
                {"code=sample&file=missing.jpg", app.getString(R.string.viewer_error_data_failed) + " : 404"},
        };
        for (String[] c : cases) {
            Phone.checkedClean(app, System.currentTimeMillis());
            Viewer viewer = view(c[0]);
            assertTrue(c[0] + ": " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(c[1]));
            assertTrue(c[0], viewer.isFinishing());
            // A failed view leaves no files in the app's private directory.
            assertEquals(c[0], 0, viewer.fileList().length);
            // Must not throw on a viewer that is already finishing.
            viewer.onConfigurationChanged(viewer.getResources().getConfiguration());
        }
    }

    @Test
    public void aCancelledDownloadEndsInTheCancelMessage() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("minnaviewer://localhost?code=sample&file=sample.jpg"));
        // The paused executor keeps the download from running, so cancelling the loading dialog
        // happens before any data arrives.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        Viewer viewer = Robolectric.buildActivity(Viewer.class, intent).setup().get();
        viewer.loadingDialog.cancel();
        Phone.settle(500);

        assertEquals(app.getString(R.string.viewer_error_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
        // The task may be null if it was never started.
        assertTrue(viewer.downloadTask == null || viewer.downloadTask.isCancelled());
    }

    @Test
    public void refusedPhonesGetTheirOwnMessage() throws Exception {
        String[][] records = {
                {"main_preference_key_root", app.getString(R.string.safecheck_error_root)},
                {"main_preference_key_emulator", app.getString(R.string.safecheck_error_emulator)},
                {"main_preference_key_usbdebug", app.getString(R.string.safecheck_error_adb)},
        };
        for (String[] record : records) {
            Phone.checkedClean(app, System.currentTimeMillis());
            // Looks up the string resource by name at run time; setting that preference to true
            // makes the viewer refuse the phone for that reason.
            int key = app.getResources().getIdentifier(record[0], "string", app.getPackageName());
            mainPrefs().edit().putBoolean(app.getString(key), true).commit();
            Viewer viewer = view("code=sample&file=sample.jpg");
            assertEquals(record[1], ShadowToast.getTextOfLatestToast());
            assertTrue(viewer.isFinishing());
        }

        Phone.checkedClean(app, System.currentTimeMillis());
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A null subscriber id yields the no-SIM message.
        shadowOf(manager).setSubscriberId(null);
        view("code=sample&file=sample.jpg");
        assertEquals(app.getString(R.string.safecheck_error_nosim), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordOlderThanADayIsCheckedAgain() throws Exception {
        // The record is two days old (2 × 86400000 ms), more than a day, so the checks run again.
        Phone.checkedClean(app, System.currentTimeMillis() - 2 * 86400000L);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setDeviceSoftwareVersion(null);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are captured instead of crashing the run; the previous
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            view("code=sample&file=sample.jpg");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        assertNull(String.valueOf(crash[0]), crash[0]);

        // this host has no /system/bin/sh, so the root check cannot clear the phone
        assertTrue(mainPrefs().getBoolean(app.getString(R.string.main_preference_key_root), false));
        // The emulator flag ends up set and the USB-debug flag cleared, and the toast is the root
        // message.
        assertTrue(mainPrefs().getBoolean(app.getString(R.string.main_preference_key_emulator), false));
        assertFalse(mainPrefs().getBoolean(app.getString(R.string.main_preference_key_usbdebug), true));
        assertEquals(app.getString(R.string.safecheck_error_root), ShadowToast.getTextOfLatestToast());

        // a check stopped before it reads its first line gets "" instead of waiting
        RootCheck stopped = new RootCheck();
        stopped.kill();
        // Runs as a daemon so a blocked reader cannot keep the JVM alive. The join waits at most 5
        // s, and the thread must have ended by then.
        Thread reader = new Thread(stopped::getInputStock);
        reader.setDaemon(true);
        reader.start();
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void saveEncryptsTheShownImageIntoTheGallery() throws Exception {
        Viewer viewer = view("code=sample&file=sample.jpg");

        viewer.onMenuItemSelected(0, new RoboMenuItem(R.id.viewer_menu_save));
        Phone.settleUntil(() -> viewer.saveTask.getStatus() == AsyncTask.Status.FINISHED);
        Phone.settle(200);

        File[] saved = new File(app.getExternalFilesDir(null), "archives").listFiles();
        // Saving leaves two files, the archive and its thumbnail.
        assertEquals(2, saved.length);
        // Removing non-digits gives the id from either name: "." + id + ".jpg" and id + ".jpg.dat"
        // both reduce to the id.
        String id = saved[0].getName().replaceAll("\\D", "");
        assertTrue(new File(saved[0].getParentFile(), id + ".jpg.dat").isFile());
        assertTrue(new File(saved[0].getParentFile(), "." + id + ".jpg").isFile());
        assertEquals(app.getString(R.string.archive_success_message), ShadowToast.getTextOfLatestToast());

        viewer.onMenuItemSelected(0, new RoboMenuItem(R.id.viewer_menu_gallery));
        assertEquals(ArchiveSelector.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveEncryptsTheShownVideoWithAFrameAsThumbnail() throws Exception {
        Viewer viewer = view("code=sample&file=movie.mp4");
        // Phone.videoFrames is called before saving so the video thumbnail can be taken from a
        // frame.
        Phone.videoFrames(viewer);

        viewer.onMenuItemSelected(0, new RoboMenuItem(R.id.viewer_menu_save));
        Phone.settleUntil(() -> viewer.saveTask.getStatus() == AsyncTask.Status.FINISHED);
        Phone.settle(200);

        String[] saved = new File(app.getExternalFilesDir(null), "archives").list();
        // A leading "." sorts before digits, so the thumbnail comes first.
        java.util.Arrays.sort(saved);
        assertEquals(2, saved.length);
        assertTrue(saved[0].matches("\\.\\d+\\.jpg"));
        assertTrue(saved[1].matches("\\d+\\.mp4\\.dat"));
    }

    @Test
    public void billingGuideOpensTheBillingPageWithTheSession() {
        BillingGuide guide = Robolectric.buildActivity(BillingGuide.class).create().get();

        // Reads the first session held by the stub; the opened URL appends it to billing_url as
        // ";jsessionid=".
        String session = StubServers.sessions.values().iterator().next();
        assertEquals(app.getString(R.string.billing_url) + ";jsessionid=" + session,
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void thePaidAnswerStoresThePurchaseFlags() throws Exception {
        // The BasicArchive answer sets the basic and archive flags but not past, hides the ad bar
        // and unlocks sensor orientation.
        StubServers.paid = ArchiveMode.BasicArchive.ordinal();

        Viewer viewer = view("code=sample&file=sample.jpg");

        assertTrue(viewer.purchasePrefs.getBoolean(app.getString(R.string.purchase_key_basic), false));
        assertTrue(viewer.purchasePrefs.getBoolean(app.getString(R.string.purchase_key_archive), false));
        assertFalse(viewer.purchasePrefs.getBoolean(app.getString(R.string.purchase_key_past), false));
        assertEquals(View.GONE, viewer.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, viewer.getRequestedOrientation());
    }

    private android.content.SharedPreferences mainPrefs() {
        return app.getSharedPreferences(app.getString(R.string.main_preference_key), Context.MODE_PRIVATE);
    }
}
