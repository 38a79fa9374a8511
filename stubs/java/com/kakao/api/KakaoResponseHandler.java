/* Stand-in for the Kakao SDK's com.kakao.api.KakaoResponseHandler (outside code): the answer of one Kakao call,
   delivered on the main looper by the Kakao stand-in. */
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {

	public KakaoResponseHandler(Context context) {
	}

	protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

	protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
