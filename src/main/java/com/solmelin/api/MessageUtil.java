/*
 * Shows toasts by moving the work onto the main thread, so background callbacks can report to the
 * user directly.
 */
package com.solmelin.api;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts for SDK messages; callable from any thread.
 */
public class MessageUtil {

	public static void toast(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Tells the user that a Kakao API call failed: the server's "message" plus the HTTP and Kakao
	 * status codes.
	 */
	public static void toastForError(Context context, int httpStatus, int kakaoStatus, JSONObject body) {
		// The application context outlives any activity, so the posted toast still shows if the
		// calling activity finishes first.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String message = body == null ? "" : body.optString("message");
		// E.g. a null body with statuses 500 and -1 gives "Kakao error (500/-1)"; optString yields
		// "" when "message" is absent.
		final String text = (message.length() > 0 ? message : "Kakao error") + " (" + httpStatus + "/" + kakaoStatus + ")";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
