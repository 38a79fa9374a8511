/* Stand-in for the SK planet in-app purchase plugin's com.skplanet.dodo.IapPlugin (outside code):
 * a payment answers with a result code other than "0000" (cancelled) unless a test called setPaidForTest(true). */
package com.skplanet.dodo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

public class IapPlugin {
	private static final String TAG = "IapPlugin";
	private static boolean sPaidForTest = false;

	private String mEnvironment;
	private boolean mExited = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface RequestCallback {
		void onResponse(IapResponse data);
		void onError(String reqid, String errcode, String errmsg);
	}

	/** Test hook: only a test's own call may make the payment answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	private IapPlugin(String environment) {
		mEnvironment = environment;
	}

	public static IapPlugin getPlugin(Activity activity, String environment) {
		return new IapPlugin(environment);
	}

	public void exit() {
		mExited = true;
	}

	/**
	 * Shows no payment screen in this stub: the result is built at once and posted to the main
	 * looper, while the SK planet plugin lets the user pay on its own screen first.
	 */
	public Bundle sendPaymentRequest(String request, final RequestCallback callback) {
		final String reqId = UUID.randomUUID().toString();
		String appId = null, productId = null;
		try {
			JSONObject req = new JSONObject(request);
			appId = req.optString("appid");
			productId = req.optString("product_id");
		} catch (JSONException e) {
			Log.e(TAG, "bad request: " + request);
		}
		if (mExited || TextUtils.isEmpty(appId) || TextUtils.isEmpty(productId)) {
			final String msg = mExited ? "The plugin has exited." : "appid and product_id are required.";
			mHandler.post(new Runnable() {
				public void run() {
					callback.onError(reqId, "9000", msg);
				}
			});
			return null;
		}
		JSONObject result = new JSONObject();
		try {
			if (!sPaidForTest) {
				result.put("code", "9100");
				result.put("message", "The user cancelled the payment.");
			} else {
				String txid = "TX" + System.currentTimeMillis() + reqId.substring(0, 8);
				JSONObject product = new JSONObject();
				product.put("id", productId);
				product.put("kind", "consumable");
				product.put("name", productId);
				product.put("price", "0");
				result.put("code", "0000");
				result.put("message", "success");
				result.put("txid", txid);
				// The receipt is a local SHA-1 hash here, not one issued by the store's payment
				// server.
				result.put("receipt", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
						.digest((txid + "|" + appId + "|" + productId).getBytes("UTF-8"))));
				result.put("count", "1");
				result.put("product", new JSONArray().put(product));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final JSONObject content = new JSONObject();
		try {
			content.put("identifier", reqId);
			content.put("method", "purchase");
			content.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "payment request " + reqId + " (" + mEnvironment + ")");
		mHandler.post(new Runnable() {
			public void run() {
				if (!mExited) callback.onResponse(new IapResponse(content.toString()));
			}
		});
		Bundle b = new Bundle();
		b.putString("req.id", reqId);
		return b;
	}
}
