/* Stand-in for the Google Play billing sample's com.android.vending.billing.util.IabHelper (outside code):
 * answers unpaid (the purchase UI returns "user canceled", -1005) unless a test called setPaidForTest(true). */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	// Owned, unconsumed purchases (what the store keeps for the account), keyed by sku.
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static boolean sPaidForTest = false;

	private Context mContext;
	private String mPublicKey;
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** Test hook: only a test's own call may make the purchase UI answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
		post(new Runnable() {
			public void run() {
				mSetupDone = true;
				if (listener != null) listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void dispose() {
		mDisposed = true;
		mSetupDone = false;
		mPurchaseListener = null;
	}

	/**
	 * Answers without any store screen: this stub calls the activity's onActivityResult by
	 * reflection on the main looper, while the sample starts Google Play's buy intent with
	 * startIntentSenderForResult.
	 */
	public void launchPurchaseFlow(final Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetup();
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final Intent data = new Intent();
		final int resultCode;
		if (!sPaidForTest) {
			data.putExtra(RESPONSE_CODE, 1); // the user left the store UI
			resultCode = Activity.RESULT_CANCELED;
		} else if (sOwned.containsKey(sku)) {
			data.putExtra(RESPONSE_CODE, 7); // item already owned
			resultCode = Activity.RESULT_OK;
		} else {
			JSONObject o = new JSONObject();
			try {
				o.put("orderId", UUID.randomUUID().toString());
				o.put("packageName", mContext.getPackageName());
				o.put("productId", sku);
				o.put("purchaseTime", System.currentTimeMillis());
				o.put("purchaseState", 0);
				o.put("developerPayload", extraData == null ? "" : extraData);
				o.put("purchaseToken", UUID.randomUUID().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = o.toString();
			data.putExtra(RESPONSE_CODE, 0);
			data.putExtra(PURCHASE_DATA, json);
			data.putExtra(DATA_SIGNATURE, sign(json));
			resultCode = Activity.RESULT_OK;
		}
		logDebug("launchPurchaseFlow " + sku + " -> result " + resultCode);
		// The store UI answers through the activity's onActivityResult, which hands it to handleActivityResult.
		post(new Runnable() {
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(act, requestCode, resultCode, data);
				} catch (Exception e) {
					Log.e(TAG, "purchase result not delivered", e);
				}
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		int response = data.getIntExtra(RESPONSE_CODE, 0);
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
		} else if (response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			String json = data.getStringExtra(PURCHASE_DATA);
			String signature = data.getStringExtra(DATA_SIGNATURE);
			Purchase purchase = null;
			try {
				if (json != null) purchase = new Purchase(json, signature);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (purchase == null) {
				listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
			} else if (!verify(json, signature)) {
				listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed for sku " + purchase.getSku()), purchase);
			} else {
				synchronized (sOwned) {
					sOwned.put(purchase.getSku(), purchase);
				}
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			}
		}
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetup();
		post(new Runnable() {
			public void run() {
				Inventory inv;
				synchronized (sOwned) {
					inv = new Inventory(sOwned);
				}
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetup();
		post(new Runnable() {
			public void run() {
				IabResult result = consume(purchase);
				if (listener != null) listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		checkSetup();
		post(new Runnable() {
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase p : purchases)
					results.add(consume(p));
				if (listener != null) listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	/**
	 * This stub consumes by matching the order id in its local map, while the sample sends the
	 * purchase token to the billing service.
	 */
	private IabResult consume(Purchase p) {
		synchronized (sOwned) {
			Purchase owned = p == null ? null : sOwned.get(p.getSku());
			if (owned != null && owned.getOrderId().equals(p.getOrderId())) {
				sOwned.remove(p.getSku());
				return new IabResult(0, "Successful consume of sku " + p.getSku());
			}
		}
		return new IabResult(8, "Error consuming sku " + (p == null ? null : p.getSku()) + ": item not owned");
	}

	// The store signs a purchase's JSON; a purchase is trusted only with a public key and a matching signature.
	private boolean verify(String json, String signature) {
		return !TextUtils.isEmpty(mPublicKey) && !TextUtils.isEmpty(signature) && signature.equals(sign(json));
	}

	private static String sign(String json) {
		try {
			return Base64.encode(MessageDigest.getInstance("SHA-1").digest(json.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	private void checkSetup() {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
	}

	private void post(final Runnable r) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) r.run();
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
