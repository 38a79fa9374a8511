/* Stand-in for Google Play services' com.google.android.gms.common.api.Status (outside code): a call's status code. */
package com.google.android.gms.common.api;

/**
 * Holds only the code and has no isSuccess, status message or resolution, all of which Play
 * services' Status provides.
 */
public final class Status implements Result {
	private final int mCode;

	public Status(int code) {
		mCode = code;
	}

	public int getStatusCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + mCode + "}";
	}
}
