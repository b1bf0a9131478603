package cc.getter.notice.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import cc.getter.notice.android.beans.GetterNotification;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Polls the notice server once per start, shows at most one notification, then reschedules itself
 * ten minutes later and stops.
 */
public class NoticeReceiveService extends Service {
	/**
	 * 10 minutes in milliseconds: 60 * 10 * 1000 = 600000.
	 */
	private static final long TEN_MINUTE = 60 * 10 * 1000L;

	private static final int CONNECT_TIMEOUT = 3 * 1000;
	private static final int READ_TIMEOUT = 3 * 1000;

	private static final String GETTER_URL = "http://notice.example/get";

	private boolean debug;

	private int iconId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		debug = intent.getBooleanExtra("debug", false);

		iconId = intent.getIntExtra("icon_id", 0);
		// An icon id of 0 means none was passed, so a system drawable is looked up by name
		// instead.
		if (iconId == 0) {
			iconId = Resources.getSystem().getIdentifier(
					"btn_check_buttonless_on", "drawable", "android");
		}

		// The network call runs off the main thread; the stored number is replaced by whatever
		// getNotification returns.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(NoticeReceiveService.this);
				long lastNotification = preferences.getLong("lastNotification",
						0);
				lastNotification = getNotification(lastNotification);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("lastNotification", lastNotification);
				editor.commit();
			}
		});
		thread.start();

		Intent serviceIntent = new Intent(this, NoticeReceiveService.class);
		// Only the icon id is carried forward, so the "debug" flag is false on every alarm-driven
		// start.
		serviceIntent.putExtra("icon_id", iconId);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC does not wake the device, so the alarm waits until it is awake.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
				+ TEN_MINUTE, pendingIntent);

		// The service stops right after starting the worker thread; the thread keeps running
		// without it.
		stopSelf();
	}

	/**
	 * Notice Getter에 접속해 notice를 가져와 notification에 삽입한다.
	 * 
	 * @param lastNotification 마지막으로 수신한 notice No
	 * @return 저장할 마지막 notice No
	 */
	private long getNotification(long lastNotification) {
		int applicationId = 0;
		PackageManager packageManager = getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				applicationId = applicationInfo.metaData.getInt("NoticeGetterNo");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Without a "NoticeGetterNo" meta-data entry no request is made and the stored number is
		// kept.
		if (applicationId == 0) {
			return lastNotification;
		}

		StringBuilder urlBuilder = new StringBuilder(GETTER_URL);
		urlBuilder.append("?applicationNo=").append(applicationId)
				.append("&lastNotification=").append(lastNotification);

		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try {
			connection = (HttpURLConnection) new URL(urlBuilder.toString())
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("User-Agent", new StringBuilder(
					"NoticeGetter").append("/").append(applicationId)
					.append("/").append(Build.MODEL).toString());
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);

			connection.connect();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(connection
						.getInputStream(), "UTF-8"));

				GetterNotification getterNotification = new GetterNotification();
				String line;
				// Each line is "key:value"; unknown keys are ignored and a repeated key overwrites
				// the earlier value.
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("notificationNo:")) {
						getterNotification.setNotificationNo(Long
								.parseLong(line.substring("notificationNo:"
										.length())));
					} else if (line.startsWith("title:")) {
						getterNotification.setTitle(line.substring("title:"
								.length()));
					} else if (line.startsWith("content:")) {
						getterNotification.setContent(line
								.substring("content:".length()));
					} else if (line.startsWith("link:")) {
						getterNotification.setLink(line.substring("link:"
								.length()));
					}
				}

				// A notice lacking its number, title, content or link is dropped and the stored
				// number is kept.
				if (getterNotification.getNotificationNo() == 0
						|| getterNotification.getTitle() == null
						|| getterNotification.getTitle().equals("")
						|| getterNotification.getContent() == null
						|| getterNotification.getContent().equals("")
						|| getterNotification.getLink() == null
						|| getterNotification.getLink().equals("")) {
					return lastNotification;
				}

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification notification = new Notification(iconId,
						getterNotification.getTitle(), System
								.currentTimeMillis());
				notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_VIBRATE;

				Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(new StringBuilder(
								"http://notice.example/link?notificationNo=")
								.append(getterNotification.getNotificationNo())
								.toString()));
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

				notification.setLatestEventInfo(getApplicationContext(),
						getterNotification.getTitle(), getterNotification
								.getContent(), contentIntent);
				// The icon id doubles as the notification id, so a new notice replaces the
				// previous one.
				notificationManager.notify(iconId, notification);

				// In debug mode the stored number is not advanced, so the same notice is fetched
				// again.
				return (debug ? lastNotification : getterNotification
						.getNotificationNo());
			}
		} catch (SocketTimeoutException ste) {
		} catch (Exception e) {
			// Any other failure, including a bad number, stores the current time in milliseconds
			// as the last notice number.
			return System.currentTimeMillis();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}

		// Reached on a non-200 response or a timeout.
		return lastNotification;
	}
}
