/*
 * Starts NoticeReceiveService on any broadcast it gets, with icon id 0 so the service uses its
 * fallback icon and then schedules its own repeats.
 */
package cc.getter.notice.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent setAlarmIntent = new Intent(context, NoticeReceiveService.class);
        setAlarmIntent.putExtra("icon_id", 0);
        context.startService(setAlarmIntent);
    }
}
