package cc.getter.notice.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, NoticeReceiveService.class);
		// 0 makes the service fall back to its default system icon.
		serviceIntent.putExtra("icon_id", 0);
		context.startService(serviceIntent);
	}
}
