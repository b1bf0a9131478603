package cc.minna.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cc.minna.viewer.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

/**
 * The modelled phone that the start and the tests run the app on: a SIM, a device software
 * version, free storage, USB debugging off, and the app's own device-check record saying the phone was
 * checked clean an hour ago (this host has no /system/bin/sh for the root check).
 */
public final class Phone {

    /**
     * Fixed subscriber ID the modelled SIM reports to the app.
     */
    public static final String SUBSCRIBER_ID = "440101234567890";

    private Phone() {
    }

    /**
     * Runs after restore, so the check record and the debugging settings written here override
     * whatever the kept preferences held.
     */
    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the app's reads of the SIM and software version pass the phone-state
        // permission check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setSubscriberId(SUBSCRIBER_ID);
        shadowOf(manager).setDeviceSoftwareVersion("01");
        // 262144 blocks in all, 131072 of them free and available, so the free-space check in
        // ArchiveDecryptTask sees room to decrypt.
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 131072, 131072);
        // Written in both the global and the secure table, so a read from either one sees
        // debugging off.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        // 3600000 ms is one hour before now.
        checkedClean(app, System.currentTimeMillis() - 3600000L);
        return app;
    }

    /** Writes the device-check record as MinnaActivity.onResume writes it for a clean phone. */
    public static void checkedClean(Context context, long when) {
        // commit rather than apply, so the record is written before the app's activity reads it.
        context.getSharedPreferences(context.getString(R.string.main_preference_key), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.main_preference_key_root), false)
                .putBoolean(context.getString(R.string.main_preference_key_graphics), false)
                .putBoolean(context.getString(R.string.main_preference_key_emulator), false)
                .putBoolean(context.getString(R.string.main_preference_key_usbdebug), false)
                .putLong(context.getString(R.string.main_preference_key_last), when)
                .commit();
    }

    /** The phone's media framework: every private file decodes as a 2 s, 160x120 video frame. */
    public static void videoFrames(Context context) {
        // Only files present at this call get metadata, so call it again after the app writes new
        // files. listFiles gives null when the directory is missing.
        File[] files = context.getFilesDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            String path = file.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            // Frame time is in microseconds: 1000000 is 1 s, the middle of the 2000 ms duration.
            ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
        }
    }

    /** Where the start keeps the phone's storage and preferences from one start to the next. */
    static final File KEPT = new File("target/phone");

    /**
     * A missing kept directory is skipped by copy, so the first start begins with empty storage.
     */
    static void restore(Context context) throws IOException {
        copy(new File(KEPT, "external"), context.getExternalFilesDir(null));
        copy(new File(KEPT, "shared_prefs"), new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    static void persist(Context context) throws IOException {
        if (KEPT.isDirectory()) {
            try (Stream<Path> paths = Files.walk(KEPT.toPath())) {
                // Reverse path order deletes children before their parent directory, so every
                // directory is empty when its turn comes.
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        copy(context.getExternalFilesDir(null), new File(KEPT, "external"));
        copy(new File(context.getApplicationInfo().dataDir, "shared_prefs"), new File(KEPT, "shared_prefs"));
    }

    private static void copy(File from, File to) throws IOException {
        if (!from.isDirectory()) {
            return;
        }
        Path source = from.toPath();
        // Files.walk lists a directory before its entries, so the target directory exists before
        // its files are copied into it.
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * The host's part of a window that shows: Android tells the views of a shown window through
     * onWindowVisibilityChanged, which Robolectric's visible() leaves out.
     */
    public static void windowShown(Activity activity) {
        // Dispatching on the decor view passes the change down to every view in the window.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    /**
     * Weak keys, so WebViews that are gone drop out. The value is the last load that was reported,
     * compared by identity.
     */
    private static final Map<WebView, Object> FINISHED = new WeakHashMap<>();

    /**
     * The host's part of a WebView, which loads no page under Robolectric: every WebView under
     * root whose last load is new tells its client that the page started and finished.
     */
    public static void pagesFinished(View root) {
        if (root instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) root);
            Object load = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL() : web.getLastLoadedUrl();
            // A WebView with no client is not recorded, so it still gets the callbacks once a
            // client is set.
            if (load != null && FINISHED.get(root) != load && web.getWebViewClient() != null) {
                FINISHED.put((WebView) root, load);
                web.performSuccessfulPageLoadClientCallbacks();
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                pagesFinished(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** Lets background work and the main looper run until the condition holds, for 10 s at most. */
    public static void settleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 40 rounds of 250 ms give the 10 s limit. The condition is checked before every round, so
        // nothing runs if it already holds.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            settle(250);
        }
    }

    /** Lets background work and the main looper run for a second. */
    public static void settleQuietly() {
        try {
            settle(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets background work and the main looper run for the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // do-while idles the looper at least once even for 0 ms. The idle after the loop runs work
        // posted during the last sleep.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
