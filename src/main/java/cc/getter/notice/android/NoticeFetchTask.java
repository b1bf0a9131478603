/*
 * Runs one fetch on a background thread: reads the stored lastNotification value from the default
 * preferences, with 0 if none is stored. It passes that value to the service's fetch and commits
 * the returned value under the same key.
 */
package cc.getter.notice.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class NoticeFetchTask implements Runnable {
    final NoticeReceiveService service;

    NoticeFetchTask(NoticeReceiveService service) {
        this.service = service;
    }

    public final void run() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.service);
        long fetchNotifications = this.service.fetchNotifications(defaultSharedPreferences.getLong("lastNotification", 0));
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putLong("lastNotification", fetchNotifications);
        edit.commit();
    }
}
