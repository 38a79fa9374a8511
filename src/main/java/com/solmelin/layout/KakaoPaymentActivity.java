/*
 * Starts a purchase as soon as the activity is created and finishes itself with the result,
 * without showing any layout of its own. The product id, order id and server id are all read from
 * Settings, both for the request and again for the success extras.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.kakao.billing.KakaoBilling;
import com.solmelin.api.Settings;

/**
 * Kakao-store payment page. Like TStorePaymentActivity, success returns RESULT_FIRST_USER (1) with the
 * receipt, signature, product, server and order extras; failure or cancel returns RESULT_OK (-1) with "error".
 */
public class KakaoPaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The stored product id is looked up through get_productLists to get the id sent with the
		// purchase request.
		String productId = Settings.get_productLists(Settings.get_productId());
		// payload is "orderid#serverid", as for the other stores
		String payload = Settings.get_order_id() + "#" + Settings.get_serverid();
		KakaoBilling.requestPurchase(this, productId, payload, new KakaoBilling.PurchaseListener() {
			@Override
			public void onPurchased(String receipt, String signature) {
				onComplete(receipt, signature);
			}

			@Override
			public void onCanceled() {
				// Cancel goes through the same error path as failure, with a fixed message as the
				// error text.
				onErrorMessage("결제가 취소 되었습니다.");
			}

			@Override
			public void onFailed(String message) {
				onErrorMessage(message);
			}
		});
	}

	private void onErrorMessage(String error) {
		Intent i = new Intent();
		i.putExtra("error", error);
		setResult(RESULT_OK, i);
		// Each path sets its result before finish, so the caller receives it in onActivityResult.
		finish();
	}

	private void onComplete(String receipt, String signature) {
		Intent i = new Intent();
		i.putExtra("receipt", receipt);
		i.putExtra("signature", signature);
		i.putExtra("productid", Settings.get_productId());
		i.putExtra("serverid", Settings.get_serverid());
		i.putExtra("orderid", Settings.get_order_id());
		// The caller tells success from error by this result code, not by which extras are
		// present.
		setResult(RESULT_FIRST_USER, i);
		finish();
	}
}
