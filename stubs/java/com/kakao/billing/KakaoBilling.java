/* Stand-in for the Kakao game store billing SDK, package com.kakao.billing (outside code): a purchase answers
 * onCanceled unless a test called setPaidForTest(true). */
package com.kakao.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

public class KakaoBilling {
	private static boolean sPaidForTest = false;

	public interface PurchaseListener {
		void onPurchased(String receipt, String signature);
		void onCanceled();
		void onFailed(String message);
	}

	/** Test hook: only a test's own call may make a purchase answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public static void requestPurchase(final Activity activity, final String productId, final String payload, final PurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (activity.isFinishing()) return;
				if (TextUtils.isEmpty(productId)) {
					listener.onFailed("The product id is required.");
				} else if (!sPaidForTest) {
					listener.onCanceled();
				} else {
					JSONObject o = new JSONObject();
					try {
						o.put("orderId", UUID.randomUUID().toString());
						o.put("packageName", activity.getPackageName());
						o.put("productId", productId);
						o.put("purchaseTime", System.currentTimeMillis());
						o.put("developerPayload", payload == null ? "" : payload);
						String receipt = o.toString();
						listener.onPurchased(receipt, Base64.getEncoder().encodeToString(
								MessageDigest.getInstance("SHA-1").digest(receipt.getBytes("UTF-8"))));
					} catch (Exception e) {
						listener.onFailed(e.toString());
					}
				}
			}
		});
	}
}
