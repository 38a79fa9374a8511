/* Stand-in for the Naver channeling in-app purchase SDK's com.nhn.android.appstore.iap.payment.NIAPChannelingActivity (outside code):
 * a payment answers onPaymentCanceled unless a test called setPaidForTest(true). */
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public abstract class NIAPChannelingActivity extends Activity {
	private static boolean sPaidForTest = false;

	private String mAppCode;
	private String mIapKey;

	/** Test hook: only a test's own call may make the payment answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public abstract void onPaymentCompleted(NIAPResult result);
	public abstract void onPaymentCanceled(NIAPResult result);
	public abstract void onReceivedPaymentSeq(NIAPResult result);
	public abstract void onReceivedProductInfos(NIAPResult result);
	public abstract void onReceivedReceipt(NIAPResult result);
	public abstract void onError(NIAPResult result);

	public void initialize(String appCode, String iapKey) {
		mAppCode = appCode;
		mIapKey = iapKey;
	}

	/**
	 * No payment screen appears here, unlike the Naver SDK; the answer is posted straight to this
	 * activity's own callbacks on the main looper.
	 */
	public void requestPayment(final String productCode, final int price, final String extra) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (isFinishing()) return;
				JSONObject o = new JSONObject();
				try {
					if (TextUtils.isEmpty(mAppCode) || TextUtils.isEmpty(mIapKey) || TextUtils.isEmpty(productCode)) {
						o.put("code", "NOT_INITIALIZED");
						o.put("message", "The app code, in-app key and product code are required.");
						onError(new NIAPResult(NIAPResult.RequestType.PAYMENT, o.toString()));
					} else if (!sPaidForTest) {
						o.put("code", "USER_CANCEL");
						o.put("message", "The user cancelled the payment.");
						onPaymentCanceled(new NIAPResult(NIAPResult.RequestType.PAYMENT, o.toString()));
					} else {
						o.put("paymentSeq", UUID.randomUUID().toString());
						o.put("appCode", mAppCode);
						o.put("productCode", productCode);
						o.put("price", price);
						o.put("extra", extra);
						o.put("paymentTime", System.currentTimeMillis());
						onPaymentCompleted(new NIAPResult(NIAPResult.RequestType.PAYMENT, o.toString()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
