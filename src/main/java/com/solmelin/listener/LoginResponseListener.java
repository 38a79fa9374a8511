/*
 * Declares the three login callbacks; only onFail carries data, an int code and a JSONObject.
 */
package com.solmelin.listener;

import org.json.JSONObject;

/**
 * Answer of Ilovegame.Login(LoginResponseListener): signed in, init must run first (retry), or
 * failed with a result code and the server's answer.
 */
public interface LoginResponseListener {
	void onSuccess();

	void onRetry();

	void onFail(int resultCode, JSONObject responseData);
}
