/* Stand-in for the Naver channeling in-app purchase SDK's com.nhn.android.appstore.iap.result.NIAPResult (outside code): request type + result text. */
package com.nhn.android.appstore.iap.result;

public class NIAPResult {
	public enum RequestType {
		PAYMENT("payment");

		private final String mDesc;

		RequestType(String desc) {
			mDesc = desc;
		}

		public String getDesc() {
			return mDesc;
		}
	}

	private RequestType mRequestType;
	private String mResult;

	public NIAPResult(RequestType requestType, String result) {
		mRequestType = requestType;
		mResult = result;
	}

	public RequestType getRequestType() { return mRequestType; }
	public String getResult() { return mResult; }
}
