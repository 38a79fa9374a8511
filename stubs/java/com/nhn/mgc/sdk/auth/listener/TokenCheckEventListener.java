/* Stand-in for the Naver game SDK's com.nhn.mgc.sdk.auth.listener.TokenCheckEventListener (outside code): callback of the
   AuthManager stand-in, called on the main looper. */
package com.nhn.mgc.sdk.auth.listener;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

public interface TokenCheckEventListener {
	void onValid();

	void onInvalid();

	void onError(ErrorResult errorResult);
}
