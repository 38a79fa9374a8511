/*
 * Immutable code-and-text pair: both fields are fixed in the constructor and only read back, the
 * same shape as FacebookResultMessage.
 */
package com.solmelin.api;

/**
 * Result handed to GoogleManager listeners: a result code and a text for the user.
 */
public class GoogleLoginResultMessage {

	private final int mCode;
	private final String mMessage;

	public GoogleLoginResultMessage(int code, String message) {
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
