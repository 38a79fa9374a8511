/* Stand-in for the Google Play billing sample's com.android.vending.billing.util.Purchase (outside code): one purchase read from its JSON. */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private String mOrderId;
	private String mSku;
	private String mDeveloperPayload;
	private String mOriginalJson;
	private String mSignature;

	/**
	 * This stub reads only orderId, productId and developerPayload, while the sample's Purchase
	 * also reads the token, time and state and takes an item type.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
