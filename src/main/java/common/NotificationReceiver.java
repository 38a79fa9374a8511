/*
 * Receives GameActivity's repeating alarm and, only while the game is backgrounded, outside quiet
 * hours and with a network, asks native code to fetch a message over HTTP. Native code then calls
 * showNotification to post it. The receiver's context is kept in a static field so those later
 * static calls can reach system services and the app's files folder.
 */
package common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nortetix.ilovegametw.MiniEmpire;
import com.nortetix.ilovegametw.R;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

	static {
		// Loaded here too, so the native method works even when the activity class was never
		// initialised in this process.
		System.loadLibrary("miniempirecpp");
	}

	/**
	 * Starts true, so alarms in a fresh process fetch; GameActivity sets it false in onStart and
	 * true in onStop.
	 */
	public static boolean background_running = true;

	/**
	 * Incremented after each post, so each message gets its own entry instead of replacing the
	 * last; it restarts at 1000 with the process.
	 */
	private static int message_id = 1000;
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println(">>>>>into onReceive!!!");
		if (background_running) {
			System.out.println("NotificationReceiver onReceive: "
					+ intent.getAction());
			running_context = context;
			int hour = Integer.parseInt(DateTime.date("H"));
			// Hours 23 and 0 through 7 skip the fetch, so hour 22 goes ahead and hour 7 does not.
			if (hour >= 23 || hour < 8) {
				return;
			}
			// No Wi-Fi or mobile connection skips the fetch.
			if (GameSystem.getNetworkState(context) == 0) {
				return;
			}
			getNotificationViaHttp();
		}
	}
	private static native void getNotificationViaHttp();

	private static Context running_context = null;
	/**
	 * Ignores null or empty messages and calls made before any broadcast stored a context; posts
	 * with sound and vibration, tapping opens the main activity, and failures are printed.
	 */
	public static void showNotification(String msg) {
		if (running_context != null && msg != null && !"".equals(msg)) {
			try {
				PackageManager manager = running_context.getPackageManager();
				ApplicationInfo app_info;
				app_info = manager.getApplicationInfo(running_context
						.getPackageName(), 0);
				CharSequence app_label = manager.getApplicationLabel(app_info);

				PendingIntent contentIntent = PendingIntent.getActivity(
						running_context, 0, new Intent(running_context,
								MiniEmpire.class), 0);
				
				Notification noti = new Notification();
				noti.icon = R.drawable.icon;
				noti.defaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
				noti.tickerText = msg;
				noti.setLatestEventInfo(running_context, app_label, msg, contentIntent);
				NotificationManager m = (NotificationManager) running_context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				
				m.notify(message_id, noti);
				
				message_id++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Backgrounded means a process whose name starts with the app's process name has service or
	 * background importance; failing that, a keyguard restricting input counts as backgrounded.
	 */
	private static boolean isBackgroundRunning(Context context) {
		String process_name = context.getApplicationInfo().processName;

		ActivityManager activity_manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean is_in_background = false;
		if (activity_manager != null) {
			List<RunningAppProcessInfo> processes = activity_manager
					.getRunningAppProcesses();
			for (RunningAppProcessInfo process : processes) {
				if (process.processName.startsWith(process_name)) {
					if (RunningAppProcessInfo.IMPORTANCE_SERVICE == process.importance
							|| RunningAppProcessInfo.IMPORTANCE_BACKGROUND == process.importance) {
						is_in_background = true;
						break;
					}
				}
			}

		}

		if (!is_in_background) {
			KeyguardManager key_guardmanager = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			boolean is_lock = false;
			if (key_guardmanager != null) {
				is_lock = key_guardmanager.inKeyguardRestrictedInputMode();
			}
			is_in_background = is_lock;
		}
		return is_in_background;
	}
	
	/**
	 * Returns the app's private files folder with a trailing slash, or an empty string until a
	 * broadcast has stored a context.
	 */
	public static String getCocos2dxWritablePath (){
		System.out.println(">>>>>into getCocos2dxWritablePath 1");
		String ret = "";
		if(running_context == null){
			return ret;
		}
		System.out.println(">>>>>1");
		ret = running_context.getFilesDir().getAbsolutePath();
		System.out.println(">>>>>2 path:" + ret);
		if (ret.endsWith("/") == false) {
			ret += "/";
		}
		System.out.println(">>>>>back form getCocos2dxWritablePath " + ret);
		return ret;
	}
	
	

}
