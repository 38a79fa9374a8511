/*
 * Re-arms the local-notification alarm through GameActivity.startNotificationAlarm on every start
 * command, and offers no binding.
 */
package common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by GameActivity.onStart; keeps the local-notification polling alarm set. Sticky, so the
 * system restarts it (and the alarm is set again) after the process was killed.
 */
public class NotificationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GameActivity.startNotificationAlarm(this);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses every bind, so the service is only ever started.
		return null;
	}
}
