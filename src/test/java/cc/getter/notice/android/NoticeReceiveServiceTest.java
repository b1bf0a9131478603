/*
 * Tests the notice service against the stub HTTP server's /get path. The phone is set up before
 * each test, and the server's normal notice handler is put back after it. start launches the
 * service with icon_id and debug extras, then waits until the stored lastNotification changes or
 * the time runs out, so the assertions see the fetch result. The tests cover a posted notice with
 * a ten-minute alarm, answers that keep the stored number, a parse failure that stores the current
 * time, and boot starting the service.
 */
package cc.getter.notice.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cc.minna.start.Phone;

import com.sun.net.httpserver.HttpHandler;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NoticeReceiveServiceTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        app = Phone.setUp();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * answer and serve replace the /get handler on the shared stub server, so restoring it here
     * keeps later tests starting from the normal notice answers.
     */
    @After
    public void realNoticeServer() {
        serve(StubServers::notice);
    }

    private static void serve(HttpHandler handler) {
        StubServers.serve(StubServers.http80, "/get", handler);
    }

    private static void answer(int status, String body) {
        StubServers.answer(StubServers.http80, "/get", status, "text/plain", body);
    }

    /** Starts the service as MinnaActivity does and waits for its fetch to store a number. */
    private ServiceController<NoticeReceiveService> start(boolean debug, long waitMillis) throws Exception {
        Intent intent = new Intent(app, NoticeReceiveService.class).putExtra("icon_id", 0).putExtra("debug", debug);
        ServiceController<NoticeReceiveService> controller =
                Robolectric.buildService(NoticeReceiveService.class, intent).create().startCommand(0, 1);
        // Polling ends as soon as the stored number changes; a start that never changes it waits
        // the full time.
        long end = System.currentTimeMillis() + waitMillis;
        long before = prefs.getLong("lastNotification", 0);
        while (System.currentTimeMillis() < end && prefs.getLong("lastNotification", 0) == before) {
            Thread.sleep(50);
        }
        // The extra 200 ms gives the service time to post and stop after it has stored the value.
        Thread.sleep(200);
        return controller;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aStartPostsTheNextNoticeStoresItsNumberAndPollsAgainInTenMinutes() throws Exception {
        long now = System.currentTimeMillis();
        ServiceController<NoticeReceiveService> first = start(false, 3000);

        // The default handler's first answer is number 1001, and the second start below gets 1002.
        assertEquals(1001, prefs.getLong("lastNotification", 0));
        Notification notification = notifications().get(0);
        assertEquals("お知らせ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新しいコンテンツを公開しました", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("http://notice.getter.cc/link?notificationNo=1001",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm must fall within 5 s of ten minutes (600000 ms) after the test began.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 600000L) < 5000);
        assertEquals(NoticeReceiveService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(first.get()).isStoppedBySelf());

        start(false, 3000);
        assertEquals(1002, prefs.getLong("lastNotification", 0));
    }

    @Test
    public void incompleteMissingOrFailedAnswersKeepTheStoredNumber() throws Exception {
        prefs.edit().putLong("lastNotification", 5).commit();
        // Each answer is incomplete or failed: the first has no link line, the second is empty,
        // and the third has status 500. Each one must leave the stored 5 unchanged.
        Object[][] answers = {
                {200, "notificationNo:7\ntitle:t\ncontent:c\n"},
                {200, ""},
                {500, "notificationNo:7\ntitle:t\ncontent:c\nlink:l\n"},
        };
        for (Object[] a : answers) {
            answer((Integer) a[0], (String) a[1]);
            start(false, 1500);
            assertEquals(a[1].toString(), 5, prefs.getLong("lastNotification", 0));
        }
        // The reply arrives after 3.5 s while the start waits 4.5 s, and the service must store
        // nothing and post no notification.
        serve(ex -> {
            try {
                Thread.sleep(3500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            StubServers.send(ex, 200, "text/plain", "notificationNo:7\ntitle:t\ncontent:c\nlink:l\n".getBytes());
        });
        start(false, 4500);
        assertEquals(5, prefs.getLong("lastNotification", 0));
        assertTrue(notifications().isEmpty());

        answer(200, "notificationNo:7\ntitle:t\ncontent:c\nlink:l\n");
        // With debug set, a complete answer posts one notification but leaves the stored number at
        // 5.
        start(true, 1500);
        assertEquals(5, prefs.getLong("lastNotification", 0));
        assertEquals(1, notifications().size());
    }

    @Test
    public void anyOtherFailureStoresTheCurrentTime() throws Exception {
        // A non-numeric number is a different failure: the current time is stored, and it must lie
        // between the moments before and after the start.
        answer(200, "notificationNo:seven\n");
        long before = System.currentTimeMillis();
        start(false, 3000);
        long stored = prefs.getLong("lastNotification", 0);
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
    }

    @Test
    public void bootStartsTheServiceWithTheSystemIcon() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Settling lets the boot receiver run. The service start is only recorded, and the test
        // reads its intent and icon_id extra.
        Phone.settleQuietly();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NoticeReceiveService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("icon_id", -1));
    }
}
