/* Stand-in for the Naver game SDK's com.nhn.mgc.sdk.auth.listener.LoginEventListener (outside code): callback of the
   AuthManager stand-in, called on the main looper. */
package com.nhn.mgc.sdk.auth.listener;

import android.os.Bundle;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

public interface LoginEventListener {
	void onSuccess(Bundle responseData);

	void onError(ErrorResult errorResult);

	void onCancel();
}
