/* Stand-in for the OAuth sign-in SDK's com.ilovegame.RequestResultListener (outside code): answer of one
   OAuthLogin call, on the main looper. */
package com.ilovegame;

public interface RequestResultListener {
	void onSuccess(int code, String message);

	void onError(int code, String message);
}
