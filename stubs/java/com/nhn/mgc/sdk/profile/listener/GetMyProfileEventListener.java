/* Stand-in for the Naver game SDK's com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener (outside code):
   callback of the ProfileManager stand-in, called on the main looper. */
package com.nhn.mgc.sdk.profile.listener;

import android.os.Bundle;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

public interface GetMyProfileEventListener {
	/** responseData "result": JSON text {memberNo, nickname} */
	void onSuccess(Bundle responseData);

	void onError(ErrorResult errorResult);
}
