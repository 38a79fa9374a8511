package com.solmelin.api;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.solmelin.layout.ILoveToastView;
import com.solmelin.layout.NaverPaymentV2;
import com.solmelin.layout.Ticker;
import com.solmelin.layout.WaitCoverView;
import com.google.android.gcm.GCMRegistrar;
import com.ilovegame.OAuthLogin;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * Holds the SDK state. The static fields are shared across the whole process.
 */
public class Ilovegame extends Application {
	private static Object loginresponsehandler = null;

	private WaitCoverView mWaitView;
	private Kakao kakao;
	private FacebookManager mFacebookManager;
	private GoogleManager mGoogleManager;
	private boolean mMycardTestMode;
	private String mMycardAuthcode;
	private MultiLanguageManager languageManager;

	private static Context mainContext = null;
	private static Activity mainActivity = null;
	private static ILoveResponseHandler iloveBillingResponseHandler = null;
	private static HttpRequest httpClient = null;
	public static Boolean is_pushStartup = false;
	private static int PurchaseActivityResultCode = 78762;
	private static int NaverInAppV2ResultCode = 80000;


	IabHelper mHelper = null;

	private ILoveToastView mToastView;
	private ArrayList<ILoveToastView.Builder>   m_toastViewPending;
	private Ticker mTicker;
	private ArrayList<Ticker.Builder>   m_TickerPending;
	private NaverPaymentV2 mNaverPaymentV2;


	public void setActivity(Activity activity) {
		logDebug("ILoveGameSDK_Debug","setActivity");
		mainActivity = activity;
		mWaitView = new WaitCoverView(activity);

	}

	public void setContext(Context context) {
		logDebug("ILoveGameSDK_Debug","setContext");
		this.mainContext = context;
	}
	public WaitCoverView getCoverView(){
		logDebug("ILoveGameSDK_Debug","getCoverView");
		return mWaitView;
	}

	public void setToastView(Activity _activity){
		logDebug("ILoveGameSDK_Debug","setToastView");
		// Toasts queued before the view existed are handed over in order when the view is first
		// created. Later calls only rebind the view to the new activity.
		if(mToastView==null) {
			mToastView = new ILoveToastView(_activity);
			//기다리는 토스트가 있으면 바로 큐에 추가
			if(m_toastViewPending.size()>0) {
				for(int nCnt=0;nCnt<m_toastViewPending.size();nCnt++) {
					mToastView.enqueue(m_toastViewPending.get(nCnt));
				}
				m_toastViewPending.clear();
			}
		}
		else
		{
			mToastView.setActivity(_activity);
		}
	}
	public ILoveToastView getToastView()
	{
		logDebug("ILoveGameSDK_Debug","getToastView");
		return mToastView;
	}

	public void setTickerView(Activity _activity){
		logDebug("ILoveGameSDK_Debug","setTickerView");
		// Tickers queued before the view existed are handed over in order when the view is first
		// created. Later calls only rebind the view to the new activity.
		if(mTicker==null) {
			mTicker = new Ticker(_activity);
			//기다리는 Ticker 있으면 바로 큐에 추가
			if(m_TickerPending.size()>0) {
				for(int nCnt=0;nCnt<m_TickerPending.size();nCnt++) {
					mTicker.enqueue(m_TickerPending.get(nCnt));
				}
				m_TickerPending.clear();
			}
		}
		else
		{
			mTicker.setActivity(_activity);
		}
	}
	public Ticker getTickerView()
	{
		logDebug("ILoveGameSDK_Debug","getTickerView");
		return mTicker;
	}

	/**
	 * Routes one activity result to every SDK that may own its request code. It returns true only
	 * for a non-Kakao login, or once logged in, and only when the Google helper did not claim the
	 * code. All other paths return false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("ILoveGameSDK_Debug","onActivityResult - requestCode : "+requestCode+", resultCode : "+resultCode);
		logError("requestCode:" + requestCode + ", resultCode:"
				+ resultCode);

		if (requestCode == 11242) {
			OAuthLogin.getInstance().onActivityResult(requestCode, resultCode, data);
		}



		if (requestCode == 10001 && data != null) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if (resultCode == 1) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					logDebug("You have bought the " + sku + ". Excellent choice,adventurer!");
				} catch (JSONException e) {
					logDebug("Failed to parse purchase data.");
					e.printStackTrace();
				}
			}
		}
		// Each billing outcome reaches iloveBillingResponseHandler once. The handler is cleared
		// right after use, so later results for the same purchase are dropped.
		if (requestCode == PurchaseActivityResultCode && data != null) {
			if (resultCode == 1) {
				Bundle res = data.getExtras();
				String serverid = res.getString("serverid");
				String productid = res.getString("productid");
				String receipt = res.getString("receipt");
				String signature = res.getString("signature");
				String orderid = res.getString("orderid");
				// An empty order id from the purchase activity is replaced by the one kept in
				// Settings.
				if(orderid.equals("")){
					orderid = Settings.get_order_id();
				}
				purcahseProc(false, serverid, productid, "", receipt, signature,orderid);
			} else {
				Bundle res = data.getExtras();
				String error = res.getString("error");
				if (iloveBillingResponseHandler != null) {
					sendCritical(-1, error, iloveBillingResponseHandler);
					iloveBillingResponseHandler = null;
				}
			}
		}

		// Naver results are forwarded only after NaverV2InAppStartup has created the payment
		// object.
		if (requestCode == NaverInAppV2ResultCode && mNaverPaymentV2 != null) {
			mNaverPaymentV2.onActivityResult(requestCode,resultCode, data);
		}
		// 11   :   MyCard
		if(Settings.get_store() == 11) {
			if (requestCode == 9999) {
				// -1 is Activity.RESULT_OK.
				if (-1 == resultCode) {
					try {
						JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
						// The purchase is confirmed with the server only when both returnCode and
						// payResult match. Any other pair is reported to the caller as a failure.
						if (js.optString("returnCode").equals("1") && js.optString("payResult").equals("3")) {
							httpClient.doPurchaseMycard(mMycardAuthcode, mMycardTestMode?"1":"0",new ILoveResponseHandler() {
								@Override
								public void onSuccess(int statusCode, JSONObject result)
								{
									super.onSuccess(statusCode, result);
									// The MyCard state is cleared before the caller is notified,
									// on both success and failure.
									mMycardAuthcode = "";
									mMycardTestMode = false;
									if (statusCode==1000) {
										if (iloveBillingResponseHandler != null) {
											iloveBillingResponseHandler
													.sendSuccessMessage(statusCode, result);
											iloveBillingResponseHandler = null;
										}
									} else {
										if (iloveBillingResponseHandler != null) {
											sendCritical(-1,
													result.toString(),
													iloveBillingResponseHandler);
											iloveBillingResponseHandler = null;
										}
									}
								}

								@Override
								public void onFailure(int statusCode, JSONObject result)
								{
									super.onFailure(statusCode, result);
									mMycardAuthcode = "";
									mMycardTestMode = false;
									if (iloveBillingResponseHandler != null) {
										sendCritical(-1, result.toString(),
												iloveBillingResponseHandler);
										iloveBillingResponseHandler = null;
									}
								}
							});
						} else {
							mMycardAuthcode = "";
							mMycardTestMode = false;
							if (iloveBillingResponseHandler != null) {
								sendCritical(-1, js.toString(), iloveBillingResponseHandler);
								iloveBillingResponseHandler = null;
							}
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				} else {
					mMycardAuthcode = "";
					mMycardTestMode = false;
					if (iloveBillingResponseHandler != null) {
						sendCritical(-1, languageManager.getMessage(33), iloveBillingResponseHandler);
						iloveBillingResponseHandler = null;
					}
				}
			} else {
				mMycardAuthcode = "";
				mMycardTestMode = false;
			}
		}

		// When the Google billing helper claims the code, the login SDKs are not called.
		if (onGoogleIapActivityResult(requestCode, resultCode, data) == true) {
		} else {
			if (Settings.get_logintype() == 4) {
				mFacebookManager.onActivityResult(getParent(), requestCode, resultCode, data);
			}
			if (Settings.get_logintype() == 11) {
				mGoogleManager.onActivityResult(requestCode, resultCode, data);
			}
			if (Settings.get_logintype() != 2 || Settings.get_islogin()) {
				return true;
			}
			// On success, the stored login handler gets the local user. On error, it gets the
			// Kakao message. In both cases it is then cleared.
			kakao.onActivityResult(requestCode, resultCode, data,
					getParent(), new KakaoResponseHandler(
							getApplicationContext()) {
						@Override
						public void onComplete(int httpStatus,
								int kakaoStatus, JSONObject result) {
							if (loginresponsehandler != null) {
								localUser(loginresponsehandler);
								loginresponsehandler = null;
							}
						}

						@Override
						public void onError(int httpStatus, int kakaoStatus,
								JSONObject result) {
							try {
								sendCritical(-1,
										result.getString("message"),
										loginresponsehandler);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							loginresponsehandler = null;
						}
					});
		}
		return false;
	}


	private boolean onGoogleIapActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("ILoveGameSDK_Debug","onGoogleIapActivityResult - requestCode : "+requestCode+", resultCode : "+resultCode);
		boolean b_result = false;
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// handleActivityResult returns false for request codes the helper did not start.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				logError("not handled");
			} else {
				logDebug("onActivityResult handled by IABUtil.");
				b_result = true;
			}
		}
		return b_result;
	}

	/**
	 * Builds {"result": false, "error": response} for callers that expect that shape.
	 */
	private JSONObject GetErrorMessage(String response) {
		logDebug("ILoveGameSDK_Debug","GetErrorMessage - response : "+response);
		JSONObject responseData = new JSONObject();
		try {
			responseData.put("result", false);
			responseData.put("error", response.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseData;
	}

	public void GCMRegister(String registrationId) {
		logDebug("ILoveGameSDK_Debug","GCMRegister - registrationId : "+registrationId);
		final String registration_id = registrationId;
		// The registration request is posted to run on the UI thread.
		getParent().runOnUiThread(new Runnable() {
			public void run() {
				logDebug("registrationId:" + registration_id);
				httpClient.doGCMRegister(registration_id,
						new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject result) {
								logDebug("doGCMRegister - onSuccess:"+result.toString());
							}

							@Override
							public void onFailure(int statusCode,
									JSONObject result) {
								logError("doGCMRegister - onFailure:"+result.toString());

							}
						});
			}
		});
	}

	public void GCMUnRegister(String registrationId) {
		logDebug("ILoveGameSDK_Debug","GCMUnRegister - registrationId : "+registrationId);
		final String unregistration_id = registrationId;
		logDebug("UnregistrationId:" + unregistration_id);
		httpClient.doGCMUnRegister(unregistration_id, null);
	}

	private void GCMStartup(int icon) {
		logDebug("ILoveGameSDK_Debug","GCMStartup");
		Settings.set_icon(icon);
		// The flag is set before the try block, so push setup runs at most once per process, even
		// when the device check throws.
		if (!Ilovegame.is_pushStartup) {
			is_pushStartup = true;
			try {
				GCMRegistrar.checkDevice(getApplicationContext());
				GCMRegistrar.checkManifest(getApplicationContext());

				final String regId = GCMRegistrar
						.getRegistrationId(getApplicationContext());
				GCMRegistrar.register(getApplicationContext(),
						Settings.get_sender_id());
				if (regId.equals("")) {
					GCMRegistrar.register(getApplicationContext(),
							Settings.get_sender_id());
				} else {

					logDebug("registrationId:" + regId);
				}

			} catch (Exception e) {
				logError("GCM Not Supported" + e);
			}
		}
	}
	public void onRestart() {
		logDebug("ILoveGameSDK_Debug","onReStart");
		// Login type 3 skips the Naver store restart.
		if(Settings.get_logintype() == 3)
			return;
			
		if(Settings.get_store() == 2){
			//네이버의 경우
			if(mNaverPaymentV2 != null) {
				mNaverPaymentV2.onRestart(getParent(), Settings.get_naver_signature_key());
			}
		}
	}

	/**
	 * Once setup succeeds, the inventory is checked with the init flag and no listener, so
	 * purchases left unconsumed are processed at startup.
	 */
	private void NaverV2InAppStartup(String _strNaverSignatureKey){
		logDebug("ILoveGameSDK_Debug","NaverV2InAppStartup - _strNaverSignatureKey : "+_strNaverSignatureKey);
		mNaverPaymentV2 = new NaverPaymentV2(_strNaverSignatureKey,getParent());
		mNaverPaymentV2.initialize(new NIAPHelper.OnInitializeFinishedListener() {
			@Override
			public void onSuccess() {
				naverInAppV2PurchaseAsync(true,null);
			}

			@Override
			public void onFail(NIAPHelperErrorType errorType) {
				logError(errorType.getErrorDetails());

				if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
				}
			}
		});
	}

	/**
	 * Reports to the handler: 1000 when a non-expired purchase was found, -2 when all were
	 * expired, 0 for an empty list and -1 on failure. The callback does not wait for the consumes
	 * it starts.
	 */
	private void naverInAppV2PurchaseAsync(final boolean isInventoryCheckInit, final InventoryCheckListener handler) {
		logDebug("ILoveGameSDK_Debug","naverInAppV2PurchaseAsync - isInventoryCheckInit : "+isInventoryCheckInit);
		if (mNaverPaymentV2 != null) {
			mNaverPaymentV2.getPurchasesAsync(new NIAPHelper.GetPurchasesListener() {
				@Override
				public void onSuccess(List<com.naver.android.appstore.iap.Purchase> purchases) {
					logDebug("ILoveGameSDK_Debug","naverInAppV2PurchaseAsync - onSuccess - purchases : "+purchases.toString());
					if (!purchases.isEmpty()) {
						// 아이템이 존재하는 경우
						boolean hHasNormalItem = false;
						for (com.naver.android.appstore.iap.Purchase purchase : purchases) {
							if (purchase.getPurchaseType() != com.naver.android.appstore.iap.Purchase.PurchaseType.EXPIRED) {
								hHasNormalItem = true;
								naverInAppV2Consume(isInventoryCheckInit, purchase);
							}
						}

						if (hHasNormalItem) {
							callback(1000, "Send Purchase.");
						} else {
							callback(-2, "");
						}
					} else {
						// 아이템이 존재하지 않는 경우
						callback(0, "Inventory is empty.");
					}
				}

				@Override
				public void onFail(NIAPHelperErrorType errorType) {
					logDebug("ILoveGameSDK_Debug","naverInAppV2PurchaseAsync - onFail - errorType : "+errorType.getErrorDetails());
					callback(-1, errorType.getErrorDetails());
				}

				private void callback(int responseCode, String callbackMSG) {
					if (handler != null) {
						handler.onResult(responseCode, callbackMSG);
					}
				}
			});
		} // end : if (mNaverPaymentV2 != null)
	}

	/**
	 * Consumes one Naver purchase, then passes its receipt, server id and order id to
	 * purcahseProc. bInit is passed through unchanged.
	 */
	private void naverInAppV2Consume(final boolean bInit, com.naver.android.appstore.iap.Purchase purchase) {
		logDebug("ILoveGameSDK_Debug","naverInAppV2Consume - bInit : "+bInit);

		if (mNaverPaymentV2 != null) {
			setTrackingEx("InAppPurchase-Naver", "StartConsuming");

			mNaverPaymentV2.consume(purchase, new NIAPHelper.ConsumeListener() {

				@Override
				public void onSuccess(com.naver.android.appstore.iap.Purchase purchase) {
					logDebug("ILoveGameSDK_Debug","consume - onSuccess - purchase : "+purchase.getOriginalPurchaseAsJsonText());

					String productid = purchase.getProductCode();
					// developer payload is "<orderid>#<serverid>"
					int serverIdIndex = purchase.getDeveloperPayload().lastIndexOf("#");
					// The payload is split at its last '#', so an order id may itself contain '#'.
					// For "A12#7", serverIdIndex is 3, serverid is "7" and orderid is "A12". With
					// no '#', serverIdIndex is -1, so serverid is the whole payload and orderid is
					// "".
					String serverid = purchase.getDeveloperPayload().substring(serverIdIndex + 1, purchase.getDeveloperPayload().length());
					// A '#' at index 0 and a missing '#' both leave orderid empty, because the cut
					// stays at 0.
					int orderIdFilterIndex = 0;
					if(serverIdIndex > 0)
						orderIdFilterIndex = serverIdIndex;
					String orderid = purchase.getDeveloperPayload().substring(0,orderIdFilterIndex);

					String strOriginPurchaseData = purchase.getOriginalPurchaseAsJsonText();

					JSONObject jsonPurchaseData;
					try {
						jsonPurchaseData = new JSONObject(strOriginPurchaseData);
						// The server receives the store's receipt with approvalStatus added and
						// appName removed, wrapped with the nonce as {"receipt":..., "nonce":...}.
						jsonPurchaseData.put("approvalStatus", purchase.getPurchaseType());
						jsonPurchaseData.remove("appName");
						JSONObject jsonConvertPurchaseData = new JSONObject();
						jsonConvertPurchaseData.put("receipt", jsonPurchaseData);
						jsonConvertPurchaseData.put("nonce", purchase.getNonce());

						setTrackingEx("InAppPurchase-Naver", "SuccessWhileConsuming");
						// A non-empty gift user name is sent with the purchase; otherwise an empty
						// string is sent.
						if(Settings.get_giftusername()!=null && Settings.get_giftusername().length() >0)
							purcahseProc(bInit, serverid, productid, Settings.get_giftusername(), jsonConvertPurchaseData.toString(), "",orderid);
						else
							purcahseProc(bInit, serverid, productid, "", jsonConvertPurchaseData.toString(), "",orderid);
					} catch (JSONException e) {
						e.printStackTrace();
						setTrackingEx("InAppPurchase-Naver", "PasingErrorWhileConsuming");
						if (iloveBillingResponseHandler != null) {
							sendCritical(-1, languageManager.getMessage(34), iloveBillingResponseHandler);
							iloveBillingResponseHandler = null;
						}
					}
				}

				@Override
				public void onFail(NIAPHelperErrorType errorType) {
					logDebug("ILoveGameSDK_Debug","consume - onFail - errorType : "+errorType.getErrorDetails());
					setTrackingEx("InAppPurchase-Naver", "ErrorWhileConsuming");
					if (iloveBillingResponseHandler != null) {
						sendCritical(-1, errorType.getErrorDetails(), iloveBillingResponseHandler);
						iloveBillingResponseHandler = null;
					}
				}
			});
		}
	}


	// ====================== Google In-App ==========================
	private void googleInAppStartup(String publicKey) {
		logDebug("ILoveGameSDK_Debug","googleInAppStartup - publicKey : "+publicKey);
		final String purchase_public_key = publicKey;
		// The helper is built only once. Later calls return without starting setup again.
		if (mHelper == null) {
		} else {
			logDebug("Billing start");
			return;
		}

		String base64EncodedPublicKey = purchase_public_key;

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		logDebug("Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// debug logging disabled
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		logDebug("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				logDebug("Setup finished.");

				if (!result.isSuccess()) {
					logDebug("Setup error");
				} else {
					// The helper is checked again because it may have been disposed while setup
					// ran.
					if (mHelper != null) {
						logDebug("Setup successful. Querying inventory.");

						try {
							getInventoryAsync(true,null);	// 구글 인벤토리 체크
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		});

	}

	/**
	 * Result of an inventory check. The codes are 1000 when purchases were sent, 0 when nothing is
	 * pending and -1 on failure. The Naver check also uses -2 when every purchase is expired.
	 */
	public interface InventoryCheckListener {
		void onResult(int responseCode, String callbackMSG);
	}


	/**
	 * Precondition: mHelper must be non-null when this is called.
	 */
	private void getInventoryAsync(final boolean isInventoryCheckInit, final InventoryCheckListener handler) {
		logDebug("ILoveGameSDK_Debug","getInventoryAsync - isInventoryCheckInit : "+isInventoryCheckInit);
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					callbackHandler(-1, "mHelper is null");
					return;
				}
				// Is it a failure?
				if (result.isFailure()) {
					logError("Failed to query inventory: " + result);
					callbackHandler(-1, "Inventory Check Error");
					return;
				}

				logDebug("Query inventory was successful.");


				/*
				 * Check for items we own. Notice that for each purchase, we
				 * check the developer payload to see if it's correct! See
				 * verifyDeveloperPayload()
				 */

				JSONArray values = Settings.get_productLists();

				try {
					List<Purchase> purchaseList = new ArrayList<Purchase>();
					for (int i = 0; i < values.length(); i++) {
						// Only product ids listed in Settings are looked up. Owned items outside
						// that list are never consumed here.
						Purchase sPurchase = inventory.getPurchase(values.getString(i));

						if ((sPurchase != null) && verifyDeveloperPayload(sPurchase)) {
							purchaseList.add(sPurchase);

							logError("consumeAsync:"+values.getString(i));
						}
					}
					if (purchaseList.size() <= 0) {
						callbackHandler(0, "Inventory Size is Empty");
						return;
					}

					mHelper.consumeAsync(purchaseList,
							new IabHelper.OnConsumeMultiFinishedListener() {
								@Override
								public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

									// purchases and results are parallel lists, so the same index
									// refers to one purchase and its result.
									for(int nCnt=0;nCnt<purchases.size();nCnt++) {
										if (isInventoryCheckInit)
											consume(true, purchases.get(nCnt), results.get(nCnt));
										else
											consume(false, purchases.get(nCnt), results.get(nCnt));
									}
									if(purchases.size()>0) callbackHandler(1000, "Send Purchase.");
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void callbackHandler(int responseCode, String callbackMSG) {
				if (handler != null) {
					handler.onResult(responseCode, callbackMSG);
				}
			}
		});
	}

}
