/* Stand-in for the Naver game SDK's com.nhn.mgc.sdk.common.reuslt.ErrorResult (outside code): an error code and
   text. */
package com.nhn.mgc.sdk.common.reuslt;

public class ErrorResult {
	private final int mCode;
	private final String mMessage;

	public ErrorResult(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
