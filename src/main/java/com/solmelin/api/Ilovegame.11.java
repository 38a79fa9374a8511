package com.solmelin.api;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.solmelin.layout.KakaoPaymentActivity;
import com.solmelin.layout.NaverPaymentActivity;
import com.solmelin.layout.NaverPaymentV2;
import com.solmelin.layout.TStorePaymentActivity;
import com.solmelin.listener.LoginResponseListener;
import com.google.android.gcm.GCMRegistrar;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.promotion.IgawPromotion;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.tnkfactory.ad.TnkSession;
import com.toast.android.analytics.GameAnalytics;
import com.toast.android.analytics.exception.CampaignException;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class Ilovegame extends Application {
	/**
	 * This request code is passed to the Naver NIAP payment request.
	 */
	private static int NaverInAppV2ResultCode = 80000;
	/**
	 * This request code is shared by the Naver, TStore and Kakao payment activities.
	 */
	private static int PurchaseActivityResultCode = 78762;
	private static Activity mainActivity = null;
	private static HttpRequest httpClient = null;
	private static ILoveResponseHandler iloveBillingResponseHandler = null;
	
	// adbrix cross
	private String m_strAdbrixPrviousServerID;
	private String m_strPreviousServerID;
	
	// The helper object
	IabHelper mHelper = null;
	private NaverPaymentV2 mNaverPaymentV2;
	private MultiLanguageManager languageManager;
	
	// MYCARD
	private String mMycardAuthcode;
	private boolean mMycardTestMode;
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	
	public interface InventoryCheckListener {
		void onResult(int nResultCode, String strMessage);
	}
	
	// 크로스 출력
	private void traceTNKCross(String ServerID) {	
		// Both the TNK ad flag and the cross config must be set. The cross config must contain
		// "logic_id".
		if(TextUtils.isEmpty(Settings.get_tnkad()) || TextUtils.isEmpty(Settings.get_tnk_cross()))
			return;
		
		// cross promotion
		if(Settings.get_tnkad().equals("Y") == false)
			return;
		
		// parse display cross promotion
		boolean bCreate = false;
		try {
			JSONObject jsonData = new JSONObject(Settings.get_tnk_cross());
			if(jsonData != null)
				bCreate = jsonData.has("logic_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(TextUtils.isEmpty(ServerID))
			return;
	
		if (bCreate == false)
			return;
		
		// The cross promotion opens only when the server id changes. The new id is recorded just
		// before opening.
		if(m_strPreviousServerID.equals(ServerID)) 
			return;
	
		// actual cross promotion
		TnkSession.setUserName(getParent(), Settings.get_username() + "_" + Settings.get_serverid());
		m_strPreviousServerID = ServerID;
		openCrossPromotion();	
	}
	
	// adbrix 크로스 출력
	private void adbrixCross(String _serverID) {
		logDebug("ILoveGameSDK_Debug", "adbrixCross - " + Settings.getUseAdbrix());
		if(TextUtils.isEmpty(Settings.getUseAdbrix()))
			return;
		
		if(Settings.getUseAdbrix().equals("Y") == false) {
			return;
		}
		
		if(m_strAdbrixPrviousServerID.equals(_serverID)) {
			return;
		}

		logDebug("ILoveGameSDK_Debug", "ServerID - " + _serverID);
		
		// The server id is recorded before the cross key is checked, so a missing key still
		// suppresses another attempt for the same server.
		m_strAdbrixPrviousServerID = _serverID;
		if(TextUtils.isEmpty(Settings.getAdbrixCrossKey()))
			return;
		
		logDebug("Adbrix UserName : " + Settings.get_username() + "_" + _serverID);
		logDebug("Adbrix Cross Key : " + Settings.getAdbrixCrossKey());
		logDebug("ILoveGameSDK_Debug", "showAD");
		IgawCommon.setUserId(Settings.get_username() + "_" + _serverID);
		IgawPromotion.showAD(Settings.getAdbrixCrossKey(), mainActivity);
	}
	
	public boolean isToastPromotionAvailable() {
		if(TextUtils.isEmpty(Settings.get_toast_appid()) || TextUtils.isEmpty(Settings.get_toast_companyid()))
			return false;
		
		try {
			JSONObject jsonData = new JSONObject(Settings.get_toast_cross());
			logDebug("ILoveGameSDK_Debug", "isToastPromotionAvailable - get_toast_cross : " + jsonData.toString());
			if(jsonData != null) {
				// A missing "show" key means no promotion. optBoolean gives false for a
				// non-boolean value, and any parse failure also ends in false.
				if(jsonData.has("show") == false) 
					return false;
				
				boolean isShow = jsonData.optBoolean("show");
				boolean isAvailable = GameAnalytics.isPromotionAvailable();
				logDebug("ILoveGameSDK_Debug", "isToastPromotionAvailable - isShow : " + isShow);
				logDebug("ILoveGameSDK_Debug", "isToastPromotionAvailable - isAvailable : " + isAvailable);
				if(isShow && isAvailable) {
					return true;
				}
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public String getPromotionImagePath() {
		logDebug("ILoveGameSDK_Debug", "getPromotionImagePath");	
		// Returns an empty string when no promotion is available.
		String buttonImagePath = "";
		if(GameAnalytics.isPromotionAvailable()) {
			buttonImagePath = GameAnalytics.getPromotionButtonImagePath();
			logDebug("ILoveGameSDK_Debug", "buttonImagePath : " + buttonImagePath);
		}
		return buttonImagePath;
	}
	
	public void launchToastPromotion(Activity _activity) {
		if(TextUtils.isEmpty(Settings.get_toast_appid()) || TextUtils.isEmpty(Settings.get_toast_companyid()))
			return;
		
		logDebug("ILoveGameSDK_Debug", "launchToastPromotion");	
		if(isToastPromotionAvailable())
		{
			GameAnalytics.setCampaignListener(new GameAnalytics.CampaignListener() {
				@Override public void onMissionComplete(List<String> missionIds) {
					logDebug("ILoveGameSDK_Debug", "launchToastPromotion - onMissionComplete : " + missionIds.toString());
					logDebug("ILoveGameSDK_Debug", "launchToastPromotion - current serverid : " + Settings.get_serverid());
					// Completed missions are dropped when no server id is set yet.
					if(TextUtils.isEmpty(Settings.get_serverid()))
					{
		            	return;
					}
					
					// each mission id is "campaign|mission"
					for (int nCnt=0; nCnt<missionIds.size(); nCnt++)
					{
						try
						{
							// split takes a regex, so the pipe has to be escaped. An id without
							// '|' throws on data[1], but the catch is per item, so the remaining
							// missions are still sent.
							String[] data = missionIds.get(nCnt).split("\\|");
							httpClient.doPromotion(Settings.get_username(), Settings.get_serverid(), Settings.get_toast_appid(), data[0], data[1], null);
						}
						catch(Exception e) {
							e.printStackTrace();
						}						
					}
		        }
				@Override public void onPromotionVisibilityChanged(boolean isVisible) {}
				@Override public void onCampaignVisibilityChanged(String usn, boolean isVisible) {}
				@Override public void onCampaignLoadSuccess(String usn) {}
				@Override public void onCampaignLoadFail(String l, CampaignException e) {}
			});
			GameAnalytics.launchPromotionPage(_activity);
		}
	}
	
	
	/**
	 * 선물하기
	 */
	public void ChargeGift(String in_username, String in_productid, ILoveResponseHandler responsehandler){
		logDebug("ILoveGameSDK_Debug", "ChargeGift - username : " + in_username + ", productId : " + in_productid);
		// This gift overload uses the server id currently held in Settings.
		ChargeGift(in_username, Settings.get_serverid(), in_productid, responsehandler);
	}
	
	@Deprecated
	public void ChargeGift(String in_username, String in_serverid, String in_productid, ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "ChargeGift - username : " + in_username + ", productId : " + in_productid);
		if(startup(responsehandler) == false)
			return;
		
		// 로그인 확인
		if(Islogin(responsehandler) == false)
			return;
				
		// The gift recipient is kept in Settings until consume reads it after the purchase
		// completes.
		Settings.set_giftusername(in_username);
		
		Charge(in_serverid, in_productid, responsehandler);
	}
	
	
	public void Charge(String in_productId, final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "Charge - productId : " + in_productId);
		final String productId = in_productId;
		CheckCharge(Settings.get_serverid(), in_productId, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				super.onSuccess(statusCode, result);
				// Only status 1000 from the purchase check goes on to the actual store payment.
				// Any other success status reports the server's "error" text.
				if (statusCode == 1000) {
					Ilovegame.this.Charge(Settings.get_serverid(), productId, responsehandler);
				} else
					if (responsehandler != null)
						sendCritical(-1, result.optString("error"), responsehandler);
				}
			
			@Override
			public void onFailure(int statusCode, JSONObject result) {
				super.onFailure(statusCode, result);
				if (responsehandler != null)
					sendCritical(-1, languageManager.getMessage(9), responsehandler);
			}	
			
		});

	}
	
	private void CheckCharge(String in_serverid, String in_productid, final ILoveResponseHandler responsehandler) {
		if(startup(responsehandler) == false)
			return;

		// 로그인 확인
		if(Islogin(responsehandler) == false)
			return;
				
		if (TextUtils.isEmpty(in_serverid) || TextUtils.isEmpty(in_productid))
		{
			sendCritical(-1, languageManager.getMessage(34), responsehandler);							
			return;
		}
				
		
		// 결제
		switch (Settings.get_store()) {
		case 11:
			// This is cleared first so a failed check cannot leave an earlier auth code for the
			// next payment.
			mMycardAuthcode = "";
			String prodid = Settings.get_productLists(in_productid);
			// Test mode is on only when the in-app key is "Y" and the build is debuggable.
			if(TextUtils.isEmpty(Settings.get_inappkey()) == false && Settings.get_inappkey().equals("Y")) {
				if(Settings.is_debugable()) {
					mMycardTestMode = true;
				} else {
					mMycardTestMode = false;
				}
			} else {
				mMycardTestMode = false;
			}
			
			String game_id 		= languageManager.getMessage(999);
			String test_mode 	= mMycardTestMode?"1":"0";
			httpClient.doCheckPurchase(in_serverid, prodid, game_id, test_mode, new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					super.onSuccess(statusCode, result);
					if(statusCode == 1000) {					
						mMycardAuthcode = result.optString("AuthCode");
						if (responsehandler != null)
							responsehandler.onSuccess(statusCode, result);
					}
					else {
						sendCritical(-1, languageManager.getMessage(9), responsehandler);
					}
				}
				
				@Override
				public void onFailure(int statusCode, JSONObject result) {
					super.onFailure(statusCode, result);
					sendCritical(-1,languageManager.getMessage(9), responsehandler);
				}
			});
			break;
		default:
			// Other stores skip the server-side setup and hand the caller's handler straight to
			// the check request.
			httpClient.doCheckPurchase("", "", "", "", responsehandler);
			break;
		}
	}
	
	@Deprecated
	public void Charge(String in_serverid, String in_productid, final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "Charge - serverid : " + in_serverid + ", productId : " + in_productid);
		if(startup(responsehandler) == false)
			return;

		// 로그인 확인
		if(Islogin(responsehandler) == false)
			return;
		
		if (TextUtils.isEmpty(in_serverid) || TextUtils.isEmpty(in_productid))
		{
			sendCritical(-1, languageManager.getMessage(34), responsehandler);
			// The shared billing handler is cleared so no pending store callback reports to a
			// purchase that never started.
			iloveBillingResponseHandler = null;
			return;
		}
		
		setTracking("In App Purchase");
		// This keeps the handler for the asynchronous store callbacks. Each failure path clears it
		// after reporting, so a purchase is reported at most once.
		iloveBillingResponseHandler = responsehandler;
		// These are stored before the store switch because callbacks read them back from Settings,
		// for example when building the payload and product id.
		Settings.set_serverid(in_serverid);
		Settings.set_productId(in_productid);
		
		// 결제
		switch (Settings.get_store()) {
		case 1:
			setTrackingEx("InAppPurchase", "PurchaseStart");
			try {
				getInventoryAsync(false, new InventoryCheckListener() {
					@Override
					public void onResult(int nResultCode, String strMessage) {
						// Result 1000 from the inventory check ends here without starting a new
						// purchase flow.
						if (nResultCode == 1000)
							return;
						
						// payload is "orderid#serverid"
						String payload = Settings.get_order_id() + "#" + Settings.get_serverid();
						String prod_id = Settings.get_productLists(Settings.get_productId());
						logError("productid-" + prod_id);
						try {
							// Failures thrown while launching are reported to the caller through
							// sendCritical instead of being propagated.
							mHelper.launchPurchaseFlow(getParent(), prod_id, 10001, mPurchaseFinishedListener, payload);
						} catch (NullPointerException e) {
							logDebug("Billing  : NullPointerException " + e.getMessage());
							sendCritical(-1, "Billing  : NullPointerException " + e.getMessage(), responsehandler);
						} catch (IllegalStateException e) {
							logDebug("Billing  : IllegalStateException " + e.getMessage());
							sendCritical(-1, "Billing  : IllegalStateException " + e.getMessage(), responsehandler);
						}
					}
				});
			} catch (IllegalStateException e) {
				logDebug("getInventoryAsync  : IllegalStateException " + e.getMessage());
				sendCritical(-1, "getInventoryAsync  : IllegalStateException " + e.getMessage(), responsehandler);
			} catch (NullPointerException e) {
				logDebug("getInventoryAsync  : NullPointerException " + e.getMessage());
				sendCritical(-1, "getInventoryAsync  : NullPointerException " + e.getMessage(), responsehandler);
			}
			break;
		case 2:
			// Login type 3 pays through NaverPaymentActivity instead of the NIAP helper below.
			if (Settings.get_logintype() == 3) {
				Intent intent = new Intent(getParent(), NaverPaymentActivity.class);
				Bundle myData = new Bundle();
				myData.putString("type", "inapp");
				intent.putExtras(myData);
				getParent().startActivityForResult(intent, PurchaseActivityResultCode);
				break;
			}
			setTrackingEx("InAppPurchase-Naver", "PurchaseStart");
			// The Naver helper is initialized lazily, and the purchase starts from the initialize
			// success callback. Only the install-or-update error informs the caller. Other error
			// types are only logged.
			if (!mNaverPaymentV2.isInitialized()) {
				mNaverPaymentV2.initialize(new NIAPHelper.OnInitializeFinishedListener() {
					public void onFail(NIAPHelperErrorType errorType) {
						logError(errorType.getErrorDetails());
						if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
							mNaverPaymentV2.updateOrInstallAppstore(getParent());
							if (iloveBillingResponseHandler != null) {
								sendCritical(-1, languageManager.getMessage(35), iloveBillingResponseHandler);
								iloveBillingResponseHandler = null;
							}
						}
					}
					
					public void onSuccess() {
						naverPurchase();
					}
				});
				break;
			}
			naverPurchase();
			break;
		case 3:
			{
				Intent intent = new Intent(getParent(), TStorePaymentActivity.class);
				Bundle myData = new Bundle();
				myData.putString("type", "inapp");
				intent.putExtras(myData);
				getParent().startActivityForResult(intent, PurchaseActivityResultCode);
				break;
			}
		case 11:
			{
				// The auth code and test mode come from CheckCharge case 11. This branch only has
				// valid values after a successful check, as the two-argument Charge arranges.
				MyCardSDK sdk = new MyCardSDK(getParent());
				sdk.StartPayActivityForResult(mMycardTestMode, new String[]{mMycardAuthcode});
				break;
			}
		case 12:
			{
				Intent intent = new Intent(getParent(), KakaoPaymentActivity.class);
				getParent().startActivityForResult(intent, PurchaseActivityResultCode);
				break;
			}
		default:
			break;
		}
	}
	
	private void naverPurchase() {
		naverInAppV2PurchaseAsync(false, new InventoryCheckListener() {
			@Override
			public void onResult(int nResultCode, String strMessage) {
				// As with Google billing, result 1000 means no payment is requested.
				if (nResultCode == 1000)
					return;
				
				setTrackingEx("InAppPurchase-Naver", "PurchaseRequest");
				mNaverPaymentV2.requestPayment(NaverInAppV2ResultCode, getParent(), new NIAPHelper.RequestPaymentListener() {
					public void onFail(NIAPHelperErrorType errorType) {
						setTrackingEx("InAppPurchase-Naver", "PurchaseRequestFail");
						if (iloveBillingResponseHandler != null) {
							sendCritical(-1, errorType.getErrorDetails(), iloveBillingResponseHandler);
							iloveBillingResponseHandler = null;
						}
					}
					
					public void onSuccess(com.naver.android.appstore.iap.Purchase purchase) {
						naverInAppV2Consume(false, purchase);
					}
					
					public void onCancel() {
						if (iloveBillingResponseHandler != null) {
							sendCritical(-1, languageManager.getMessage(10), iloveBillingResponseHandler);
							iloveBillingResponseHandler = null;
						}
					}
				});
			}
		});
	}
	
	@Deprecated
	public void pushUnregister(String id) {
		logDebug("ILoveGameSDK_Debug", "pushUnregister - id : " + id);
		if (startup(null)) {
			GCMRegistrar.unregister(getApplicationContext());
		}
	}
	
	private String getDeviceVersion() {
		logDebug("ILoveGameSDK_Debug", "getDeviceVersion - Android" + Build.VERSION.RELEASE);	
		return "Android " + Build.VERSION.RELEASE; 

	}
	
	private String getModelName() {
		logDebug("ILoveGameSDK_Debug", "getModelName -" + Build.MODEL);
		return Build.MODEL;
	}
	
	private boolean verifyDeveloperPayload(Purchase p) {
		logDebug("ILoveGameSDK_Debug", "verifyDeveloperPayload");
		int serverIdIndex = p.getDeveloperPayload().lastIndexOf("#");
		// The payload is "orderid#serverid". With lastIndexOf, a '#' inside the order id stays in
		// it. If there is no '#', or '#' is the first character, the order id is empty. Example:
		// "A17#3" gives index 3 and order id "A17".
		String strOrderID = p.getDeveloperPayload().substring(0, serverIdIndex > 0 ? serverIdIndex : 0);
		Settings.set_order_id(strOrderID);
		logDebug("ILoveGameSDK_Debug", "serverIdIndex : " + serverIdIndex + ", payloadOrderId : " + strOrderID);
		setTrackingEx("InAppPurchase", "doVerifyPurchase");
		httpClient.doVerifyPurchase(p.getOriginalJson(), p.getSignature());
	    // This always returns true. The verification result comes back through httpClient, not
	    // through this return value.
	    return true;
	}
	

	private void sendAdbrixTrackingMessage(String in_message) {
		if(TextUtils.isEmpty(Settings.getUseAdbrix())) 
			return;
		
		if(Settings.getUseAdbrix().equals("Y")) {
			// Spaces become underscores, so "In App Purchase" is sent as "In_App_Purchase".
			IgawAdbrix.retention(in_message.replace(" ", "_"));
		}
	}
	
	private static void sendCritical(final int in_status, final String in_message, final Object responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendCritical - statusCode : " + in_status + ", message : " + in_message);
		if (responsehandler == null)
			return;
		LoginResponseListener loginResponseListener = null;
		JSONObject jsonResponse = null;

		
		try {
			// A message that is already JSON is passed through unchanged. Any other text is
			// wrapped, so "timeout" becomes {"error":"timeout"}.
			jsonResponse = new JSONObject(in_message);
		} catch (JSONException e) {
			jsonResponse = new JSONObject();
			try {
				jsonResponse.put("error", in_message.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// The handler must be a LoginResponseListener or an ILoveResponseHandler. Any other type
		// fails on the cast.
		if (responsehandler instanceof LoginResponseListener) {
			loginResponseListener =  (LoginResponseListener)responsehandler;
			loginResponseListener.onFail(in_status, jsonResponse);	
		} else { 
			((ILoveResponseHandler)responsehandler).SendErrorMessage(in_status, jsonResponse);
		}		
	}
	
	private static void sendSuccess(int statusCode, String message, Object responseHandler) {
		logDebug("ILoveGameSDK_Debug", "sendSuccess - statusCode : " + statusCode + ", message : " + message);
		if (responseHandler == null)
			return;
		
		JSONObject jsonResponse = null;
		LoginResponseListener loginResponseListener = null;
		
		try {
			jsonResponse = new JSONObject(message);
		} catch (JSONException e) {
			jsonResponse = new JSONObject();
			try {
				jsonResponse.put("error", message.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		if(responseHandler instanceof LoginResponseListener) {
			loginResponseListener = (LoginResponseListener)responseHandler;
			// For login listeners, 3000 and 4000 call onFail, 1001 calls onRetry, and every other
			// status counts as success. A non-JSON message still arrives under the "error" key.
			if (statusCode == 3000 || statusCode == 4000)
				loginResponseListener.onFail(statusCode, jsonResponse);
			else if (statusCode == 1001)
				loginResponseListener.onRetry();
			else
				loginResponseListener.onSuccess();
		}else {
			((ILoveResponseHandler)responseHandler).sendSuccessMessage(statusCode, jsonResponse);
		} 
	
	}	
	

	// Callback for when a purchase is finished
	private void consume(boolean isInventoryCheckInit, Purchase item, IabResult result) {
		// verify integrity
		if (result.isSuccess()) {
			setTrackingEx("InAppPurchase", "SuccessWhileConsuming");
			logDebug("Purchase success");
			String productid = item.getSku();
			String strServerID = "";
			String strOrderID = item.getDeveloperPayload();
			
			// The server id is the text after the last '#'. Example: "A17#3" gives server "3" and
			// order "A17". Without a '#' the index is -1, so the server id becomes the whole
			// payload and the order id is empty.
			int serverIdIndex = strOrderID.lastIndexOf("#");
			strServerID = item.getDeveloperPayload().substring(serverIdIndex +1, item.getDeveloperPayload().length());
			strOrderID = item.getDeveloperPayload().substring(0, serverIdIndex > 0 ? serverIdIndex : 0);
			
			// A non-empty gift user name, stored by ChargeGift, credits the purchase to that user
			// instead of the buyer.
			if (Settings.get_giftusername()!=null&&Settings.get_giftusername().length()>0)
				purcahseProc(isInventoryCheckInit, strServerID, productid, Settings.get_giftusername(), item.getOriginalJson(),item.getSignature(), strOrderID);
			else
				purcahseProc(isInventoryCheckInit, strServerID, productid, "", item.getOriginalJson(),item.getSignature(), strOrderID);
			
		} else {
			setTrackingEx("InAppPurchase", "ErrorWhileConsuming");
			logDebug("Error while consuming: " + result);
		}
		logDebug("End consumption flow.");
	}
	
    
}
