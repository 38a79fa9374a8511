/* Stand-in for the Naver in-app purchase SDK's com.naver.android.appstore.iap.Purchase (outside code): one purchase read from its JSON. */
package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public enum PurchaseType { APPROVED, EXPIRED }

	private String mJson;
	private JSONObject mObject;

	public Purchase(String json) throws JSONException {
		mObject = new JSONObject(json);
		mJson = json;
	}

	public String getPaymentSeq() { return mObject.optString("paymentSeq"); }
	public String getProductCode() { return mObject.optString("productCode"); }
	public String getDeveloperPayload() { return mObject.optString("developerPayload"); }
	public String getNonce() { return mObject.optString("nonce"); }
	public String getOriginalPurchaseAsJsonText() { return mJson; }

	public PurchaseType getPurchaseType() {
		return "EXPIRED".equals(mObject.optString("purchaseType")) ? PurchaseType.EXPIRED : PurchaseType.APPROVED;
	}

	@Override
	public String toString() {
		return mJson;
	}
}
