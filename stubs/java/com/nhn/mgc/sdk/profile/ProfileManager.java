/* Stand-in for the Naver game SDK's com.nhn.mgc.sdk.profile.ProfileManager (outside code): the profile of the
   device's one local Naver account while the AuthManager stand-in holds its token. */
package com.nhn.mgc.sdk.profile;

import android.content.Context;
import android.os.Bundle;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener;

import org.json.JSONObject;

import standin.LocalAccount;

public class ProfileManager {
	private static final ProfileManager sInstance = new ProfileManager();

	public static ProfileManager getInstance() {
		return sInstance;
	}

	public void getMyProfile(final GetMyProfileEventListener l) {
		LocalAccount.post(() -> {
			Context c = LocalAccount.context(null);
			if (c == null || !LocalAccount.prefs(c).contains("naver")) {
				l.onError(new ErrorResult(401, "not logged in"));
				return;
			}
			Bundle b = new Bundle();
			try {
				b.putString("result", new JSONObject().put("memberNo", LocalAccount.id(c, "naver"))
						.put("nickname", LocalAccount.nickname(c, "naver")).toString());
			} catch (Exception e) {
				l.onError(new ErrorResult(-1, e.toString()));
				return;
			}
			l.onSuccess(b);
		});
	}
}
