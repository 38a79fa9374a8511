/* Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar (outside code): registering makes a
   registration id from the device and sender id, keeps it in its own SharedPreferences and delivers it, as the
   push service would, in a REGISTRATION broadcast to this app (GCMBroadcastReceiver passes it to the app's
   GCMIntentService); unregistering clears it and delivers an unregistration the same way. */
package com.google.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import standin.LocalAccount;

public final class GCMRegistrar {
	static final String TAG = "GCMRegistrar";
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/**
	 * This stub accepts every device, while the library throws UnsupportedOperationException where
	 * GCM is unavailable.
	 */
	public static void checkDevice(Context context) {
	}

	/** Logs when the manifest declares no GCMBroadcastReceiver. */
	public static void checkManifest(Context context) {
		try {
			for (ActivityInfo r : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
				if (GCMBroadcastReceiver.class.getName().equals(r.name)) return;
			}
		} catch (Exception e) {
		}
		// This stub only logs, while the library throws IllegalStateException when the receiver is
		// missing.
		Log.w(TAG, "no " + GCMBroadcastReceiver.class.getName() + " in the manifest of " + context.getPackageName());
	}

	public static String getRegistrationId(Context context) {
		// This stub ignores app version changes, which make the library return an empty id.
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String senderId) {
		String id = LocalAccount.hex(context, "gcm." + senderId);
		prefs(context).edit().putString("regId", id).commit();
		deliver(context, "registration_id", id);
	}

	public static void unregister(Context context) {
		String id = getRegistrationId(context);
		prefs(context).edit().remove("regId").remove("onServer").commit();
		deliver(context, "unregistered", id);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	public static void onDestroy(Activity activity) {
	}

	private static void deliver(Context c, String key, String value) {
		Intent i = new Intent(REGISTRATION).setPackage(c.getPackageName()).addCategory(c.getPackageName()).putExtra(key, value);
		c.sendBroadcast(i);
	}
}
