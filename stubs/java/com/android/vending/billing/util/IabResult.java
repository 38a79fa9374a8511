/* Stand-in for the Google Play billing sample's com.android.vending.billing.util.IabResult (outside code): response code + message, 0 = OK. */
package com.android.vending.billing.util;

public class IabResult {
	private int mResponse;
	private String mMessage;

	/**
	 * This stub keeps the message as given, while the sample appends the response description.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
