/* Stand-in for the Toast analytics SDK's com.toast.android.analytics.exception.CampaignException (outside code). */
package com.toast.android.analytics.exception;

public class CampaignException extends Exception {
	public CampaignException(String message) {
		super(message);
	}
}
