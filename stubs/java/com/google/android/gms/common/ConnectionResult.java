/* Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (outside code): SIGN_IN_REQUIRED's resolution is
   the account chooser, which chooses the device's local account for this app and answers RESULT_OK through the activity's
   onActivityResult on the main looper. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import java.lang.reflect.Method;

import standin.LocalAccount;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mCode;

	public ConnectionResult(int code) {
		mCode = code;
	}

	public boolean hasResolution() {
		return mCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) throw new IntentSender.SendIntentException("no resolution");
		// This stub shows no account chooser: it marks the account chosen and answers RESULT_OK
		// with null data, while Play services starts the resolution intent.
		LocalAccount.prefs(activity).edit().putBoolean("google.chosen", true).commit();
		LocalAccount.post(() -> {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(activity, requestCode, Activity.RESULT_OK, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Override
	public String toString() {
		return "ConnectionResult{" + mCode + "}";
	}
}
