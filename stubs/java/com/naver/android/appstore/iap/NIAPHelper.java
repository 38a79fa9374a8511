/* Stand-in for the Naver in-app purchase SDK's com.naver.android.appstore.iap.NIAPHelper (outside code):
 * the payment UI answers cancelled (RequestPaymentListener.onCancel) unless a test called setPaidForTest(true). */
package com.naver.android.appstore.iap;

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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Unlike the Naver SDK, no app store or network is involved here: the payment answer comes back
 * through a reflective call to the activity's onActivityResult, and owned purchases live in a
 * static in-memory list.
 */
public class NIAPHelper {
	private static final String TAG = "NIAPHelper";
	private static final String PURCHASE_DATA = "purchase";

	// Owned, unconsumed purchases (what the store keeps for the account).
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static boolean sPaidForTest = false;

	private Context mContext;
	private boolean mInitialized = false;
	private int mRequestCode = -1;
	private RequestPaymentListener mPaymentListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnInitializeFinishedListener {
		void onSuccess();
		void onFail(NIAPHelperErrorType errorType);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);
		void onCancel();
		void onFail(NIAPHelperErrorType errorType);
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);
		void onFail(NIAPHelperErrorType errorType);
	}

	public interface GetPurchasesListener {
		void onSuccess(List<Purchase> purchases);
		void onFail(NIAPHelperErrorType errorType);
	}

	/** Test hook: only a test's own call may make the payment UI answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	/**
	 * The signature key is ignored, so no purchase is ever verified here, unlike the Naver SDK,
	 * which checks purchase signatures with this key.
	 */
	public NIAPHelper(Context context, String signatureKey) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Initialization always succeeds here, whereas the Naver SDK can fail with
	 * NEED_INSTALL_OR_UPDATE_APPSTORE when the app store is missing or outdated.
	 */
	public void initialize(final OnInitializeFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				mInitialized = true;
				listener.onSuccess();
			}
		});
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public void terminate() {
		mInitialized = false;
		mPaymentListener = null;
	}

	public void updateOrInstallAppstore(Activity activity) {
		Log.i(TAG, "updateOrInstallAppstore: no app store to open");
	}

	public void requestPayment(final Activity activity, String productCode, String developerPayload, final int requestCode, final RequestPaymentListener listener) {
		if (!mInitialized || TextUtils.isEmpty(productCode)) {
			mHandler.post(new Runnable() {
				public void run() {
					listener.onFail(mInitialized ? NIAPHelperErrorType.PAYMENT_FAILED : NIAPHelperErrorType.NOT_INITIALIZED);
				}
			});
			return;
		}
		mRequestCode = requestCode;
		mPaymentListener = listener;
		final Intent data = new Intent();
		final int resultCode = sPaidForTest ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		if (sPaidForTest) {
			JSONObject o = new JSONObject();
			try {
				o.put("paymentSeq", UUID.randomUUID().toString());
				o.put("productCode", productCode);
				o.put("purchaseType", "APPROVED");
				o.put("purchaseTime", System.currentTimeMillis());
				o.put("developerPayload", developerPayload == null ? "" : developerPayload);
				o.put("nonce", UUID.randomUUID().toString());
				o.put("appName", mContext.getPackageName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.putExtra(PURCHASE_DATA, o.toString());
		}
		// The payment UI answers through the activity's onActivityResult, which hands it to handleActivityResult.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, requestCode, resultCode, data);
				} catch (Exception e) {
					Log.e(TAG, "payment result not delivered", e);
				}
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPaymentListener == null) return false;
		RequestPaymentListener listener = mPaymentListener;
		mPaymentListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
			return true;
		}
		Purchase purchase = null;
		try {
			if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(PURCHASE_DATA) != null)
				purchase = new Purchase(data.getStringExtra(PURCHASE_DATA));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (purchase == null) {
			listener.onFail(NIAPHelperErrorType.PAYMENT_FAILED);
		} else {
			synchronized (sOwned) {
				sOwned.add(purchase);
			}
			listener.onSuccess(purchase);
		}
		return true;
	}

	public void getPurchasesAsync(final GetPurchasesListener listener) {
		// Purchases come from the static list, which starts empty in each process, not from the
		// store account.
		mHandler.post(new Runnable() {
			public void run() {
				if (!mInitialized) {
					listener.onFail(NIAPHelperErrorType.NOT_INITIALIZED);
					return;
				}
				List<Purchase> list;
				synchronized (sOwned) {
					list = new ArrayList<Purchase>(sOwned);
				}
				listener.onSuccess(list);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				Purchase owned = null;
				synchronized (sOwned) {
					for (Purchase p : sOwned) {
						if (p.getPaymentSeq().equals(purchase.getPaymentSeq())) owned = p;
					}
					sOwned.remove(owned);
				}
				if (owned != null) listener.onSuccess(owned);
				else listener.onFail(NIAPHelperErrorType.ITEM_NOT_OWNED);
			}
		});
	}
}
