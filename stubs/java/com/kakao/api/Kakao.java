/* Stand-in for the Kakao SDK's com.kakao.api.Kakao (outside code): one local Kakao account made from the device;
   login hands out tokens through the token listener (the caller keeps them), logout/unregister drop them;
   friends come from the run's data (system property signin.friends); answers arrive on the main looper. */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import standin.LocalAccount;

public class Kakao {

	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	private static final String TAG = "Kakao";
	private final Context mContext;
	private String mAccessToken;
	private String mRefreshToken;
	private KakaoTokenListener mTokenListener;

	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
		mContext = LocalAccount.context(context);
	}

	public void setTokenListener(KakaoTokenListener listener) {
		mTokenListener = listener;
	}

	public void setTokens(String accessToken, String refreshToken) {
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
	}

	public boolean hasTokens() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mRefreshToken);
	}

	private void tokens(String access, String refresh) {
		setTokens(access, refresh);
		if (mTokenListener != null) mTokenListener.onSetTokens(access, refresh);
	}

	public void login(Activity activity, final KakaoResponseHandler h) {
		LocalAccount.post(() -> {
			tokens(LocalAccount.token(mContext, "kakao"), LocalAccount.token(mContext, "kakao.refresh"));
			h.onComplete(200, 0, new JSONObject());
		});
	}

	public void logout(final KakaoResponseHandler h) {
		LocalAccount.post(() -> {
			tokens(null, null);
			h.onComplete(200, 0, new JSONObject());
		});
	}

	public void unregister(final KakaoResponseHandler h) {
		logout(h);
	}

	/** Kakao answers that need a signed-in user; errors carry "status" and "message". */
	private interface Answer {
		JSONObject make() throws Exception;
	}

	private void answer(final KakaoResponseHandler h, final Answer a) {
		LocalAccount.post(() -> {
			JSONObject r;
			try {
				if (!hasTokens()) throw new IllegalStateException("not logged in");
				r = a.make();
			} catch (Exception e) {
				int status = e instanceof IllegalArgumentException ? -10 : -1;
				r = new JSONObject();
				try {
					r.put("status", status).put("message", e.getMessage());
				} catch (Exception ignored) {
				}
				h.onError(400, status, r);
				return;
			}
			h.onComplete(200, 0, r);
		});
	}

	public void localUser(KakaoResponseHandler h) {
		answer(h, () -> {
			String id = LocalAccount.id(mContext, "kakao");
			return new JSONObject().put("user_id", id).put("nickname", LocalAccount.nickname(mContext, "kakao"))
					.put("profile_image_url", "").put("hashed_talk_user_id", LocalAccount.hex(mContext, "kakao.talk." + id))
					.put("message_blocked", false);
		});
	}

	/** app_friends_info: friends who play (the user itself left out); friends_info: the others (invitable), with supported_device. */
	public void friends(KakaoResponseHandler h) {
		answer(h, () -> {
			JSONArray all = LocalAccount.friends(), app = new JSONArray(), other = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject f = all.getJSONObject(i);
				if (f.optString("id").equals(LocalAccount.id(mContext, "kakao"))) continue; // the user itself
				JSONObject o = new JSONObject().put("user_id", f.optString("id")).put("nickname", f.optString("name"))
						.put("profile_image_url", f.optString("picture"));
				if (f.optBoolean("app", true)) {
					app.put(o);
				} else {
					other.put(o.put("supported_device", f.optBoolean("supported_device", true)));
				}
			}
			return new JSONObject().put("app_friends_info", app).put("friends_info", other);
		});
	}

	/** Sends a link message to one of the supplied friends; an unknown receiver is refused (status -10). */
	public void sendLinkMessage(Context context, KakaoResponseHandler h, final String receiverId, final String templateId,
			final HashMap<String, Object> metaInfo) {
		answer(h, () -> {
			JSONArray all = LocalAccount.friends();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("id").equals(receiverId)) {
					Log.i(TAG, "sendLinkMessage " + receiverId + " " + templateId + " " + metaInfo);
					return new JSONObject();
				}
			}
			throw new IllegalArgumentException("unknown receiver " + receiverId);
		});
	}

	/** Sign-in here needs no activity, so no result is pending. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler h) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
