/* Stand-in for the OAuth sign-in SDK's com.ilovegame.OAuthLogin (outside code): sign-in of the device's one
   local account; the token is kept in SharedPreferences, logout/unregister drop it; answers arrive on the main
   looper. */
package com.ilovegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import standin.LocalAccount;

public class OAuthLogin {
	private static final String KEY = "ilovegame";
	private static final OAuthLogin sInstance = new OAuthLogin();
	private Context mContext;

	public static OAuthLogin getInstance() {
		return sInstance;
	}

	public void setActivity(Activity activity) {
		setContext(activity);
	}

	public void setContext(Context context) {
		if (context != null) mContext = LocalAccount.context(context);
	}

	public boolean hasToken() {
		return mContext != null && LocalAccount.prefs(mContext).contains(KEY);
	}

	public void login(Activity activity, final RequestResultListener l) {
		setContext(activity);
		LocalAccount.post(() -> {
			String token = LocalAccount.token(mContext, KEY);
			LocalAccount.prefs(mContext).edit().putString(KEY, token).commit();
			l.onSuccess(0, token);
		});
	}

	/** Answers {username, nickname, email} as JSON text. */
	public void localUser(final RequestResultListener l) {
		LocalAccount.post(() -> {
			if (!hasToken()) {
				l.onError(-1, "not logged in");
				return;
			}
			try {
				l.onSuccess(0, new JSONObject().put("username", "ilg" + LocalAccount.id(mContext, KEY))
						.put("nickname", LocalAccount.nickname(mContext, KEY)).put("email", "").toString());
			} catch (Exception e) {
				l.onError(-1, e.toString());
			}
		});
	}

	public void logout(final RequestResultListener l) {
		LocalAccount.post(() -> {
			if (mContext != null) LocalAccount.prefs(mContext).edit().remove(KEY).commit();
			l.onSuccess(0, "");
		});
	}

	public void unregister(RequestResultListener l) {
		logout(l);
	}

	/** Sign-in here needs no activity, so no result is pending. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("OAuthLogin", "onActivityResult " + requestCode + " " + resultCode);
	}
}
