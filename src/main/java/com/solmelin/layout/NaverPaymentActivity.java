/*
 * Runs one Naver in-app purchase in a title-less activity and hands the outcome back to its
 * starter through setResult. onCreate looks up the selected product number in Settings,
 * initializes the channeling base class with the app code and in-app key, then requests payment
 * for the mapped product id and price. The base class then calls back. Completion returns the
 * receipt with product, server and order ids under RESULT_FIRST_USER (1), while cancel and error
 * return an "error" string under RESULT_OK (-1), and each of these three finishes the activity.
 */
package com.solmelin.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.solmelin.api.Settings;
import com.nhn.android.appstore.iap.payment.NIAPChannelingActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONObject;

/**
 * 네이버 인앱 결제 페이지. 
 */
public class NaverPaymentActivity extends NIAPChannelingActivity{
	
	public static Context _context = null;
	
	public static final int RESULT_PURCHASE = 0x102;
	private static final String TAG = "NIAP";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Nothing is requested unless the product number is longer than one character; otherwise
		// the activity stays open with no result set.
		if(Settings.get_productId().length() > 1){			
			Intent i = getIntent();
			Bundle params = i.getExtras();
			String productid = params.getString("type");
			Log.e(TAG, "Naver Init:"+Settings.get_productId());
			Log.e(TAG, ",appcode:"+Settings.get_appcode());
			Log.e(TAG, ",inappkey:(hidden)");
			this.initialize(Settings.get_appcode(), Settings.get_inappkey());
			
			String productNumber = Settings.get_productId();
			String productId = Settings.get_productLists(productNumber);
			// The product number keys both Settings lists, and price must be a decimal integer
			// string because parseInt throws otherwise.
			String price = Settings.get_priceLists(productNumber);
			
			requestPayment(productId, Integer.parseInt(price), "extra");
			
		}
	}
	
	public Context getParentContext(){
		return NaverPaymentActivity._context;
	}
	
	@Override
	public void onPaymentCanceled(NIAPResult result) {
		String errorMessage="결제가 취소 되었습니다.";
		
		Bundle params = new Bundle();
		params.putString("error", errorMessage);
		
		Intent i = new Intent();
		i.putExtras(params);
		
		// 오류/취소는 -1, 성공은 1 로 전달한다
		setResult(RESULT_OK, i);
		this.finish();
	}

	@Override
	public void onPaymentCompleted(NIAPResult result) {
		printResult("결제 완료", result);
		
		Bundle params = new Bundle();	
		params.putString("receipt", result.getResult());
		params.putString("signature", "");
		
		params.putString("productid", Settings.get_productId());
		params.putString("serverid", Settings.get_serverid());
		params.putString("orderid", Settings.get_order_id());
		
		Intent i = new Intent();
		i.putExtras(params);
		
		setResult(RESULT_FIRST_USER, i);
		
		finish();
	}

	@Override
	public void onReceivedPaymentSeq(NIAPResult result) {
		
	}

	@Override
	public void onReceivedProductInfos(NIAPResult result) {
		printResult("상품 목록 조회", result);
	}

	@Override
	public void onReceivedReceipt(NIAPResult result) {
		printResult("결제 내역 확인", result);

	}

	@Override
	public void onError(NIAPResult result) {
		
		String errorMessage="";
		
		// A null result yields an empty message; otherwise the generic text stays unless the JSON
		// result carries a "message" field.
		if(result != null){
			String str = result.getRequestType().getDesc();
			errorMessage="알 수 없는 오류가 발생하였습니다.";
			try {
				JSONObject jsonObject = new JSONObject(result.getResult());
				String errorCode = jsonObject.getString("code");
				errorMessage = jsonObject.getString("message");
				
			} catch (Exception e1) {
			}
		}
		
		
		
		Bundle params = new Bundle();
		params.putString("error", errorMessage);
		
		Intent i = new Intent();
		i.putExtras(params);
		
		setResult(RESULT_OK, i);
		
		finish();
	}
	
	private void printResult(String  msg, NIAPResult result) {
		
	}
	
	
	private void printErrorResult(NIAPResult result) {

		

	}
}
