package cc.minna.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cc.minna.viewer.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The modelled phone that the start and the tests run the app on: a SIM, a device software
 * version, free storage, USB debugging off, and the app's own device-check record saying the phone was
 * checked clean an hour ago (this host has no /system/bin/sh for the root check).
 */
public final class Phone {

    public static final String SUBSCRIBER_ID = "440101234567890";

    private Phone() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setSubscriberId(SUBSCRIBER_ID);
        shadowOf(manager).setDeviceSoftwareVersion("01");
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 131072, 131072);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        checkedClean(app, System.currentTimeMillis() - 3600000L);
        return app;
    }

    /** Writes the device-check record as MinnaActivity.onResume writes it for a clean phone. */
    public static void checkedClean(Context context, long when) {
        context.getSharedPreferences(context.getString(R.string.main_preference_key), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.main_preference_key_root), false)
                .putBoolean(context.getString(R.string.main_preference_key_graphics), false)
                .putBoolean(context.getString(R.string.main_preference_key_emulator), false)
                .putBoolean(context.getString(R.string.main_preference_key_usbdebug), false)
                .putLong(context.getString(R.string.main_preference_key_last), when)
                .commit();
    }

    /** Lets background work and the main looper run for the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
