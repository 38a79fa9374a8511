/* Stand-in for the Naver game SDK's com.nhn.mgc.sdk.auth.listener.LogoutEventListener (outside code): callback of the
   AuthManager stand-in, called on the main looper. */
package com.nhn.mgc.sdk.auth.listener;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

public interface LogoutEventListener {
	void onSuccess();

	void onError(ErrorResult errorResult);
}
