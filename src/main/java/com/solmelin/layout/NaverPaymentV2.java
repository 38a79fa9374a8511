package com.solmelin.layout;

import android.app.Activity;
import android.content.Intent;

import com.solmelin.api.Settings;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;

public class NaverPaymentV2  {

	private NIAPHelper mNaverIAPHelper = null;
	/**
	 * With a null activity no helper is created. initialize, updateOrInstallAppstore and consume
	 * use the helper unguarded, so they need a helper from here or from onRestart.
	 */
	public NaverPaymentV2(String _strNaverSignatureKey, Activity _activity) {
		if (_activity != null) {
			mNaverIAPHelper = new NIAPHelper(_activity, _strNaverSignatureKey);
		}
	}
	
	/**
	 * 초기화
	 * @param naverListener	초기화 결과를 받을 NIAPHelper.OnInitializeFinishedListener
	 */
	public void initialize(NIAPHelper.OnInitializeFinishedListener naverListener) {
		mNaverIAPHelper.initialize(naverListener);
	}
	
	public boolean isInitialized() {
		// Reports false after onDestroy or when construction had no activity.
		if (mNaverIAPHelper != null) {
			return mNaverIAPHelper.isInitialized(); 
		}
		
		return false;
	}
	
	/**
	 * 네이버 스토어를 설치한다.
	 * @param _activity - 실행되는 엑티비티
	 */
	public void updateOrInstallAppstore(final Activity _activity) {
		mNaverIAPHelper.updateOrInstallAppstore(_activity);
	}
	
	/**
	 * 구매를 실행한다.
	 * @param _nResultCode
	 * @param _activity
	 * @param handler	구매 결과를 받을 리스너
	 */
	public void requestPayment(final int _nResultCode, Activity _activity, NIAPHelper.RequestPaymentListener handler) {
		if (_activity != null
			&& mNaverIAPHelper != null) {

			 
			String strProductId = Settings.get_productLists(Settings.get_productId()); 
	         // The payload joins order and server ids with "#". For example, order "A1" on server
	         // "3" gives "A1#3".
	         String strDeveloperPayload = Settings.get_order_id() + "#" + Settings.get_serverid();
			mNaverIAPHelper.requestPayment(_activity,
					strProductId,
					strDeveloperPayload,
					_nResultCode, handler);
		}
	}
	
	/**
	 * 구매객체를 소비 처리하는 함수.
	 * 
	 * @param _purchase		구매 객체
	 * @param naverListner	소비 처리 결과값을 확인 할 수 있는 리스너,
	 * 						NIAPHelper.ConsumeListener 객체를 상속 받아 오버라이드 해서 사용한다.
	 */
	public void consume(Purchase _purchase, NIAPHelper.ConsumeListener naverListner) {
		mNaverIAPHelper.consumeAsync(_purchase, naverListner);
	}
	
	/**
	 * onDestroy() 메소드에 본 함수를 호출한다
	 */
	public void onDestroy() {
		if (mNaverIAPHelper != null) {
			mNaverIAPHelper.terminate();
			// The helper is nulled after terminate, so guarded calls become no-ops and onRestart
			// builds a fresh helper.
			mNaverIAPHelper = null;
		}
	}
	
	/**
	 * onActivityResult() 메소드에 본 함수를 호출한다
	 * @param _nRequestCode
	 * @param _nResultCode
	 * @param _intentData
	 */
	public boolean onActivityResult(int _nRequestCode, int _nResultCode, Intent _intentData) {
		if (mNaverIAPHelper != null) {
			// Returns false when there is no helper, so the caller handles the result itself.
			return mNaverIAPHelper.handleActivityResult(_nRequestCode, _nResultCode, _intentData);
		}
		return false;
	}
	
	/**
	 * (구매 정보 이력을 가져오는 비동기 처리 함수)
	 * @param handler
	 */
	public void getPurchasesAsync(NIAPHelper.GetPurchasesListener handler) {
		if(mNaverIAPHelper != null) {
			mNaverIAPHelper.getPurchasesAsync(handler);
		}
	}
	
	/**
	 * onRestart() 메소드에서 호출한다.
	 * @param _strNaverSignatureKey		서명키 값 String
	 */
	public void onRestart(Activity _activity, String _strNaverSignatureKey) {
		// This recreates the helper after onDestroy and initializes it again. The initialization
		// outcome is ignored.
		if (mNaverIAPHelper == null) {
			mNaverIAPHelper = new NIAPHelper(_activity, _strNaverSignatureKey);
		}
		if (!mNaverIAPHelper.isInitialized()) {
			mNaverIAPHelper.initialize(new NIAPHelper.OnInitializeFinishedListener()
			{
				@Override
				public void onFail(NIAPHelperErrorType errorType) {
					
				}

				@Override
				public void onSuccess() {
					
				}
				
			});
		}
	}
	
	
	/**
	 * 구매 정보의 개발자 페이로드가 현재 주문 정보와 일치하는지 확인한다
	 */
	private boolean verifyDeveloperPayload(Purchase purchase)
	{
		String payload = purchase.getDeveloperPayload();
		return getPayLoad().equals(payload);
	}
	
	
	private String getPayLoad()
	{
		String strDeveloperPayload = Settings.get_productLists(Settings.get_productId()) + "#" +
				Settings.get_order_id() + "#" + Settings.get_serverid();
		return strDeveloperPayload;
	}
}
