/*
 * Immutable pair built by FacebookManager: getCode holds 0, -1 or -4 from its LISTENER_RESULT
 * constants, and getMessage holds localized text or a post id.
 */
package com.solmelin.api;

/**
 * Result handed to FacebookManager listeners: a result code and a text for the user.
 */
public class FacebookResultMessage {

	private final int mCode;
	private final String mMessage;

	public FacebookResultMessage(int code, String message) {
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
