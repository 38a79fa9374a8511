/* Stand-in for the Naver in-app purchase SDK's com.naver.android.appstore.iap.NIAPHelperErrorType (outside code). */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE("The Naver app store must be installed or updated."),
	NOT_INITIALIZED("The helper is not initialized."),
	PAYMENT_FAILED("The payment failed."),
	ITEM_NOT_OWNED("The purchase is not owned.");

	private final String mDetails;

	NIAPHelperErrorType(String details) {
		mDetails = details;
	}

	public String getErrorDetails() {
		return mDetails;
	}
}
