/*
 * Keeps one Kakao client per process in a static field. It builds the client on the first call,
 * using credentials from Settings, and restores the access and refresh tokens saved in a private
 * SharedPreferences file. A token listener keeps that file in step with the client, and
 * getAccessToken reads the saved access token without creating the client.
 */
package com.solmelin.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.api.Kakao;

public class KakaoManager {

	private static final String TAG = "kakaoid";
	private static Kakao kakao;

	/**
	 * Later calls return the cached instance and ignore the context they pass.
	 */
	public static Kakao getKakao(Context context) {
		if (kakao != null) {
			return kakao;
		}

		try {
			Log.e(TAG, "kakaoid:" + Settings.get_kakao_id());
			kakao = new Kakao(context, Settings.get_kakao_id(),
					Settings.get_kakao_secret(), Settings.get_kakao_redirect());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 토큰 보존을 위해 SharedPreferences 사용
		final SharedPreferences pref = context.getSharedPreferences(
				Settings.get_kakao_privkey(), Context.MODE_PRIVATE);

		// 날라오는 토큰 리스너
		Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
			@Override
			public void onSetTokens(String accessToken, String refreshToken) {
				// Both tokens are saved together only when neither is empty; otherwise both are
				// removed, so the file never holds one without the other.
				if (!TextUtils.isEmpty(accessToken)
						&& !TextUtils.isEmpty(refreshToken)) {
					// 토큰을 저장
					pref.edit()
							.putString("access_token", accessToken)
							.putString("refresh_token", refreshToken).commit();
				} else {
					pref.edit()
							.remove("access_token")
							.remove("refresh_token").commit();
				}
			}
		};
		kakao.setTokenListener(tokenListener);
		// 저장되어 있는 토큰 확인
		String accessToken = pref.getString("access_token", null);
		String refreshToken = pref.getString("refresh_token", null);
		kakao.setTokens(accessToken, refreshToken);

		return kakao;
	}

	public static String getAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				Settings.get_kakao_privkey(), Context.MODE_PRIVATE);
		// Returns "" when no token is stored.
		return pref
				.getString("access_token", "");
	}

}
