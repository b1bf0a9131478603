/*
 * Polls a remote endpoint for at most one notice per start and shows it as a status-bar
 * notification. Each start reads the debug flag and icon id from the intent, runs a
 * NoticeFetchTask thread that calls fetchNotifications, schedules the next start ten minutes later
 * and stops. The fetch returns the new stored marker: the old marker on timeout or when nothing
 * usable arrives, the notice number after a notice is shown (outside debug), or the current time
 * on any other error.
 */
package cc.getter.notice.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import cc.getter.notice.android.model.Notice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NoticeReceiveService extends Service {
    private int iconId;
    private boolean debug;

    /**
     * Returns the marker to store next. It needs a nonzero NoticeGetterNo integer in the
     * application meta-data. If the meta-data is missing or the package lookup fails, it returns
     * the input without any network call.
     */
    final long fetchNotifications(long lastNotification) {
        HttpURLConnection con = null;
        int applicationNo = 0;
        try {
            android.os.Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                applicationNo = metaData.getInt("NoticeGetterNo");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationNo == 0) {
            return lastNotification;
        }
        String strUrl = new StringBuilder("http://notice.getter.cc/get")
                .append("?applicationNo=")
                .append(applicationNo)
                .append("&lastNotification=")
                .append(lastNotification)
                .toString();
        BufferedReader reader = null;
        try {
            con = (HttpURLConnection) new URL(strUrl).openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("User-Agent", "NoticeGetter" + "/" + applicationNo + "/" + Build.MODEL);
            con.setUseCaches(false);
            con.setDoInput(true);
            // Connecting and reading each give up after three seconds. A timeout lands in the
            // SocketTimeoutException branch and keeps the old marker.
            con.setConnectTimeout(3000);
            con.setReadTimeout(3000);
            con.connect();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return lastNotification;
            }
            reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            Notice notice = new Notice();
            // The body is read as prefix:value lines. Unknown lines are ignored, and a repeated
            // prefix overwrites the earlier value. Each substring offset equals its prefix length,
            // e.g. 'title:' is 6 characters.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else if (line.startsWith("notificationNo:")) {
                    // A non-numeric value throws NumberFormatException, which the generic catch
                    // turns into a current-time marker.
                    notice.setNotificationNo(Long.parseLong(line.substring(15)));
                } else if (line.startsWith("title:")) {
                    notice.setTitle(line.substring(6));
                } else if (line.startsWith("content:")) {
                    notice.setContent(line.substring(8));
                } else if (line.startsWith("link:")) {
                    notice.setLink(line.substring(5));
                }
            }
            // All four fields must be non-empty and the number nonzero; otherwise nothing is shown
            // and the marker stays.
            if (notice.getNotificationNo() == 0 || notice.getTitle() == null || notice.getTitle().equals("") || notice.getContent() == null || notice.getContent().equals("") || notice.getLink() == null || notice.getLink().equals("")) {
                return lastNotification;
            }
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new Notification(this.iconId, notice.getTitle(), System.currentTimeMillis());
            notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // The tap target is built from the notice number alone; the parsed link is only
            // checked for presence.
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("http://notice.getter.cc/link?notificationNo=" + notice.getNotificationNo())), Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.setLatestEventInfo(getApplicationContext(), notice.getTitle(), notice.getContent(), pi);
            // The icon id doubles as the notification id, so a newer notice replaces the previous
            // one.
            manager.notify(this.iconId, notification);
            // デバッグ時は既読位置を進めない
            if (!this.debug) {
                lastNotification = notice.getNotificationNo();
            }
        } catch (SocketTimeoutException e) {
        } catch (Exception e) {
            // タイムアウト以外のエラー時は現在時刻を記録する
            lastNotification = System.currentTimeMillis();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return lastNotification;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The intent is read directly, so it must not be null. The rescheduled intent carries only
        // icon_id, so debug is false on every later run.
        this.debug = intent.getBooleanExtra("debug", false);
        this.iconId = intent.getIntExtra("icon_id", 0);
        if (this.iconId == 0) {
            // With no icon id supplied, a built-in system drawable is looked up by name.
            this.iconId = Resources.getSystem().getIdentifier("btn_check_buttonless_on", "drawable", "android");
        }
        new Thread(new NoticeFetchTask(this)).start();
        // A one-shot RTC alarm 600000 ms ahead, with request code 0 and FLAG_UPDATE_CURRENT,
        // replaces any pending alarm rather than adding another.
        Intent setAlarmIntent = new Intent(this, NoticeReceiveService.class);
        setAlarmIntent.putExtra("icon_id", this.iconId);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 600000L,
                PendingIntent.getService(this, 0, setAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The fetch thread keeps using this service as its Context after the stop.
        stopSelf();
    }
}
