/* Stand-in for the Naver game SDK's com.nhn.mgc.sdk.auth.AuthManager (outside code): sign-in of the device's one
   local Naver account; the token is kept in SharedPreferences, logout/unregister drop it; answers arrive on the
   main looper. */
package com.nhn.mgc.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import com.nhn.mgc.sdk.auth.listener.LoginEventListener;
import com.nhn.mgc.sdk.auth.listener.LogoutEventListener;
import com.nhn.mgc.sdk.auth.listener.TokenCheckEventListener;
import com.nhn.mgc.sdk.auth.listener.UnregisterAccountEventListener;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.nhn.mgc.sdk.profile.ProfileManager;
import com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener;

import standin.LocalAccount;

public class AuthManager {
	private static final String KEY = "naver";
	private static AuthManager sInstance;
	private final Context mContext;

	private AuthManager(Context context) {
		mContext = LocalAccount.context(context);
	}

	public static void initialize(String channelKey, Context context) {
		sInstance = new AuthManager(context);
	}

	/** null before initialize. */
	public static AuthManager getInstance() {
		return sInstance;
	}

	public void isValidToken(final TokenCheckEventListener l) {
		LocalAccount.post(() -> {
			if (LocalAccount.prefs(mContext).contains(KEY)) l.onValid();
			else l.onInvalid();
		});
	}

	/** Signs in and answers the profile, as ProfileManager gives it. */
	public void login(final LoginEventListener l) {
		LocalAccount.post(() -> {
			LocalAccount.prefs(mContext).edit().putString(KEY, LocalAccount.token(mContext, KEY)).commit();
			ProfileManager.getInstance().getMyProfile(new GetMyProfileEventListener() {
				public void onSuccess(Bundle b) {
					l.onSuccess(b);
				}

				public void onError(ErrorResult e) {
					l.onError(e);
				}
			});
		});
	}

	private void drop(final Runnable done) {
		LocalAccount.post(() -> {
			LocalAccount.prefs(mContext).edit().remove(KEY).commit();
			done.run();
		});
	}

	public void logout(final LogoutEventListener l) {
		drop(l::onSuccess);
	}

	public void unregisterAccount(final UnregisterAccountEventListener l) {
		drop(l::onSuccess);
	}
}
