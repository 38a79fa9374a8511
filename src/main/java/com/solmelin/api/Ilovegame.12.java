package com.solmelin.api;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;
import com.solmelin.layout.ExitDialog;
import com.solmelin.layout.ILoveGameKeyboard;
import com.solmelin.layout.ILoveGameWebView;
import com.solmelin.layout.Ticker;
import com.solmelin.listener.LoginResponseListener;
import com.igaworks.adbrix.IgawAdbrix;
import com.toast.android.analytics.GameAnalytics;
import java.security.MessageDigest;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class Ilovegame extends Application {

	/**** Private Member Variables ****/
	// For International Language
	private MultiLanguageManager languageManager;

	// For Ticker
	private Ticker mTicker;
	private int mActivityState;
	private ArrayList<Ticker.Builder> m_TickerPending;

	// for Game More
	ExitDialog m_ExitDialog;
	
	private ConsumeCheckListener m_consumeCheckListener;


	/**** Private Member Variables ****/
	private static Activity mainActivity = null;
	/**
	 * Holds one pending billing request's handler; it is cleared as soon as that request is
	 * answered.
	 */
	private static ILoveResponseHandler iloveBillingResponseHandler = null;
	private static HttpRequest httpClient = null;

	private GoogleManager mGoogleManager;

	/**
	 * Sent as the user level in purchase analytics; it stays 0 unless something sets it.
	 */
	private int nUserLevel = 0;

	/**
	 * bInit selects the reporting path: true reports through purchaseAlert (consume listener or
	 * dialog), false through the pending billing handler. Any other caller of
	 * iloveBillingResponseHandler is not notified.
	 */
	private void purcahseProc(final boolean bInit, final String serverid, final String productid, final String giftusername, final String receipt, final String signature, final String orderid){
		logDebug("ILoveGameSDK_Debug", "purcahseProc - bInit : "+bInit+", serverid : "+serverid+", productid : "+productid+", giftusername : "+giftusername +", receipt : "+receipt+", signature : "+signature+", orderid : "+orderid);
		// The callback runs once per request. The billing handler is cleared after its first use
		// so a later response cannot reach a handler that has already been answered.
		httpClient.doPurchase(serverid, productid, giftusername, receipt, signature, orderid, new ILoveResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject result){
				// The gift recipient is cleared on every outcome so it cannot carry over into the
				// next purchase.
				Settings.set_giftusername(null);
				try{
					int i = result.getInt("result");
					if(bInit){
						String message= "";
						if(result.has("message")){
					    	message = result.optString("message");
					    }else if(result.has("error")){
					    	message = result.optString("error");
					    }
						purchaseAlert(i, message);
					}else{
						if(iloveBillingResponseHandler != null){
							iloveBillingResponseHandler.sendSuccessMessage(i, result);
							iloveBillingResponseHandler = null;
						}						
					}
					
					// A result of 1000 is success. Analytics and Adbrix run only then, and only
					// outside debug builds. An exception here falls through to the catch below and
					// is reported as a failure.
					if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid()) && (i == 1000) && !Settings.is_debugable()){
						String productid = Settings.get_productLists(Settings.get_productId());
						String price = Settings.get_priceLists(Settings.get_productId());

						// The same parsed price is passed for both price arguments.
						GameAnalytics.tracePurchase(productid, Float.parseFloat(price), Float.parseFloat(price), languageManager.getMessage(999) , nUserLevel);
					}

					setTrackingEx("InAppPurchase", "PurchaseSuccess");

					if(!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y") && (i == 1000) && !Settings.is_debugable())
					{
						String productid = Settings.get_productLists(Settings.get_productId());

						IgawAdbrix.buy(productid);
					}

				}catch(Exception e){
					e.printStackTrace();
					if(bInit){
						purchaseAlert(-999, languageManager.getMessage(4));
					}else{
						if(iloveBillingResponseHandler != null){
							sendCritical(-999, languageManager.getMessage(4), iloveBillingResponseHandler);
							iloveBillingResponseHandler = null;
						}						
					}
				}
			}

			@Override
			public void onFailure(int statusCode, JSONObject result){
				Settings.set_giftusername(null);
				String message= "";
				try{
					if(result.has("message")){
				    	message = result.optString("message");
				    }else if(result.has("error")){
				    	message = result.optString("error");
				    }
					
					if(bInit){
						purchaseAlert(-999, message);
					}else{
						if(iloveBillingResponseHandler != null){
							sendCritical(-999, message, iloveBillingResponseHandler);
							iloveBillingResponseHandler = null;
						}
						setTrackingEx("InAppPurchase", "PurchaseFail");
					}
				}catch(Exception e){
					e.printStackTrace();
					if(bInit){
						purchaseAlert(-999, languageManager.getMessage(4));
					}else{
						if(iloveBillingResponseHandler != null){
							sendCritical(-999, languageManager.getMessage(4), iloveBillingResponseHandler);
							iloveBillingResponseHandler = null;
						}						
					}
				}
			}

		});
	}

	public void setConsumeCheckListenerAtInit(ConsumeCheckListener _consumeListener){
		m_consumeCheckListener = _consumeListener;
	}

	private void purchaseAlert(int nStatusCode, String message){
		// A registered consume listener replaces the dialog entirely; 1000 goes to onSuccess and
		// every other code to onFailure.
		if(m_consumeCheckListener != null){
		    if(nStatusCode == 1000){
		    	m_consumeCheckListener.onSuccess(nStatusCode, message);
			}else{
				m_consumeCheckListener.onFailure(nStatusCode, message);
			}
		}else{
			try{
				new AlertDialog.Builder(getParent())
				.setMessage(message)
				.setPositiveButton(languageManager.getMessage(7), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create()
				.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	// For Input Log
	public static void logDebug(String strLevel, String tag, String msg){
		if(Settings.is_debugable()){
			// Index 4 skips the runtime's own frames, this method and exactly one wrapper
			// overload, so the reported method is the caller of that wrapper. Calling this
			// three-argument form directly, or adding another wrapper layer, makes it report the
			// wrong frame.
			StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
			String[] className = ste.getClassName().split("\\.");
			int nLenth = className.length;
			String strClassName = className[nLenth <= 0 ? 0 : nLenth-1];
			if(strClassName.contains("$")){
				// strip the inner class suffix
				strClassName = strClassName.subSequence(0, strClassName.indexOf("$")).toString();
			}
			StringBuilder sbTag = new StringBuilder();
			sbTag.append(tag);
			sbTag.append("::" + strClassName);
			// Only "d" and "e" produce output; any other level string is silently dropped.
			if(strLevel.equals("d")){
				Log.d(sbTag.toString(), new StringBuilder(String.valueOf(ste.getMethodName())).append("(").append(ste.getLineNumber()).append(") >> ").append(msg).toString());
			}else if(strLevel.equals("e")){
				Log.e(sbTag.toString(), new StringBuilder(String.valueOf(ste.getMethodName())).append("(").append(ste.getLineNumber()).append(") >> ").append(msg).toString());
			}
		}
	}
	public static void logDebug(String tag, String msg){
		logDebug("d", tag, msg);
	}
	public static void logDebug(String msg){
		logDebug("d", "ILoveGameSDK", msg);
	}
	public static void logError(String msg){
		logDebug("e", "ILoveGameSDK", msg);
	}

	// For WebView
	private ILoveGameWebView iloveWeb;
	private onWebViewExitListener webviewExitListener;
	public static interface onWebViewExitListener{
		public void onExit();
	}
	public void setWebViewExitHandler(onWebViewExitListener _listener) {
		webviewExitListener = _listener;
	}	
	private void showWebView(final Activity _activity, final int nType){
		logDebug("ILoveGameSDK_Debug", "showWebView - nType : "+nType);
		if(!IsConnect()){
			Toast.makeText(_activity, languageManager.getMessage(4), Toast.LENGTH_LONG).show();
		}
		else if(!Settings.is_sdkinit()){
			// Before the first SDK startup, the web view opens only after startup succeeds. On
			// failure it shows a toast instead.
			startup(new ILoveResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject jsonResult) {
					iloveWeb = new ILoveGameWebView(_activity, nType, languageManager.getCurrentLanguageCode());
					// The listener held at this moment is passed to the view. A handler set later
					// does not reach a view that is already open.
					iloveWeb.setWebViewExitHandler(webviewExitListener);
					iloveWeb.show();
				}

				@Override
				public void onFailure(int statusCode, JSONObject res) {
					Toast.makeText(_activity, languageManager.getMessage(1), Toast.LENGTH_LONG).show();
				}
			});
		}else{
			iloveWeb = new ILoveGameWebView(_activity, nType, languageManager.getCurrentLanguageCode());
			iloveWeb.setWebViewExitHandler(webviewExitListener);
			iloveWeb.show();
		}
	}

	private void showCustomWebView(Activity _activity, int nType, int nCustomType){
		logDebug("ILoveGameSDK_Debug", "showCustomWebView - nType : "+nType+", nCustomType : "+nCustomType);
		iloveWeb = new ILoveGameWebView(_activity, nType, languageManager.getCurrentLanguageCode(), nCustomType);
		iloveWeb.setWebViewExitHandler(webviewExitListener);
		iloveWeb.show();
	}


	private void showCustomUrlWebView(Activity _activity, int nType, String strUrl){
		logDebug("ILoveGameSDK_Debug", "showCustomUrlWebView - nType : "+nType+", strUrl : "+strUrl);
		iloveWeb = new ILoveGameWebView(_activity, nType, languageManager.getCurrentLanguageCode(), strUrl);
		iloveWeb.setWebViewExitHandler(webviewExitListener);
		iloveWeb.show();
	}

	public void showLeaderboard(final Activity _activity){
		// Google Play Games features work only when the login type is GOOGLE and Play services are
		// enabled; otherwise the call does nothing. If there is no valid login, the user logs in
		// first and the leaderboard opens on success.
		if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
			if(Settings.get_isUseGooglePlayService()){
				if(IsValidLogin()){
					mGoogleManager.showLeaderBoard(_activity);
				}else{
					Login(new LoginResponseListener(){
						@Override
						public void onSuccess(){
							mGoogleManager.showLeaderBoard(_activity);
						}
						@Override
						public void onRetry(){}
						@Override
						public void onFail(int nResultCode, JSONObject responseData){
							Toast.makeText(_activity, "Login Canceled.", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}
	public void showAchievement(final Activity _activity){
		if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
			if(Settings.get_isUseGooglePlayService()){
				if(IsValidLogin()){
					mGoogleManager.showAchievement(_activity);
				}else{
					Login(new LoginResponseListener(){
						@Override
						public void onSuccess(){
							mGoogleManager.showAchievement(_activity);
						}
						@Override
						public void onRetry(){}
						@Override
						public void onFail(int nResultCode, JSONObject responseData){
							Toast.makeText(_activity, "Login Canceled.", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Silently does nothing unless Google login and Play services are both active.
	 */
	public void achievementIncrement(String strAchievementID, int nIncrement){
		if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
			if(Settings.get_isUseGooglePlayService()){
				mGoogleManager.achievementIncrement(strAchievementID, nIncrement);
			}
		}
	}
	public void leaderBoardSubmitScore(String strLeaderboardID, int nScore){
		if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
			if(Settings.get_isUseGooglePlayService()){
				mGoogleManager.leaderboardSubmitScore(strLeaderboardID, nScore);
			}
		}
	}
	public void achievementUnlock(String strAchievementID){
		if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
			if(Settings.get_isUseGooglePlayService()){
				mGoogleManager.achievementUnlock(strAchievementID);
			}
		}
	}

	public void setGooglePlayGameLogoutListener(GoogleManager.GoogleLoginResultListener _listener){
		if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
			if(Settings.get_isUseGooglePlayService()){
				mGoogleManager.setLogoutListener(_listener);
			}
		}
	}

	private boolean isVisibleWebView(){
		logDebug("ILoveGameSDK_Debug", "isVisibleWebView");
		return iloveWeb == null ? false : iloveWeb.isVisible();
	}

	public boolean onBackPressed(Activity _activity){
		return onBackPressed(_activity, true);
	}
	/**
	 * Returns true when the SDK handled the back press and false when the caller should handle it.
	 * With _bUsePopup false, only an open web view is closed; nothing else is consumed.
	 */
	public boolean onBackPressed(final Activity _activity, boolean _bUsePopup){
		logDebug("ILoveGameSDK_Debug", "onBackPressed");

		boolean isNowVisbleWebView = isVisibleWebView();
		if(_bUsePopup){
			if(isNowVisbleWebView){
				if(iloveWeb != null)
					iloveWeb.Close();
				else
					return false;
			}else{
				Boolean isVisibleGameMore = Settings.get_isVisibleGameMore();
				if(isVisibleGameMore == false)
				{
					showDefaultBackPopup(_activity);
				}else{
					if(Settings.get_recommandGameList() == null) {
						showDefaultBackPopup(_activity);
					}else {

						JSONArray jsonArray = null;
						try {
							jsonArray = new JSONArray(Settings.get_recommandGameList());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The game-list exit dialog is used only when the list parses and its
						// entry count equals the number of cached bitmaps. Otherwise the plain
						// exit popup is shown.
						if(jsonArray == null || jsonArray.length() != ExitDialog.bitmapHashMap.size()){
							showDefaultBackPopup(_activity);
						}else{
							m_ExitDialog = new ExitDialog(_activity, languageManager.getCurrentLanguageCode());
							// Tracking is paused while the dialog is up. Every dismissal path
							// below resumes it, so a new close path must do the same.
							trackingOnPause(_activity);
							m_ExitDialog.setOnExitListerner(new ExitDialog.ExitClickListener() {
								@Override
								public void onExit() {
									if(exitListener != null){
										exitListener.onExit();
									}else{
										// With no exit listener, the parent activity is finished
										// and the process is ended.
										getParent().finish();
										System.exit(0);
									}
								}

								@Override
								public void onDismiss() {
									trackingOnResume(_activity);
									if(exitListener != null){
										exitListener.onDismiss();
									}
								}
							});
							m_ExitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									trackingOnResume(_activity);
									if(exitListener != null){
										exitListener.onDismiss();
									}
								}
							});
							m_ExitDialog.show();
						}
					}
				}

			}
		}else{
			if(isNowVisbleWebView){
				if(iloveWeb != null)
					iloveWeb.Close();
				else
					return false;
			}
			else{
				return false;
			}

		}
		return true;
	}

	public static interface onExitListener{
		public void onExit();
		public void onDismiss();
	}
	private onExitListener exitListener;
	public void setExitHandler(onExitListener listener){
        this.exitListener = listener;
    }

	private void showDefaultBackPopup(final Activity _activity){
		logDebug("ILoveGameSDK_Debug", "showDefaultBackPopup");

		trackingOnPause(_activity);
		AlertDialog.Builder ad = new AlertDialog.Builder(_activity);
		ad.setTitle(languageManager.getMessage(21));
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				trackingOnResume(_activity);
				if(exitListener != null){
					exitListener.onDismiss();
				}
			}
		});
		ad.setMessage(languageManager.getMessage(22));
		ad.setPositiveButton(languageManager.getMessage(23), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				if(exitListener != null){
					exitListener.onExit();
				}else{
					getParent().finish();
					System.exit(0);
				}
			}
		});
        ad.setNegativeButton(languageManager.getMessage(24), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int arg1) {
				trackingOnResume(_activity);
				if(exitListener != null){
					exitListener.onDismiss();
				}
        	}
        });
        ad.show();
	}
	
	@Deprecated
	public void kill(){
		logDebug("ILoveGameSDK_Debug", "kill");
		System.exit(0);
	}
	
	//For Ticker
	public void addTickerMessage(String _strMessage){
		logDebug("ILoveGameSDK_Debug", "addTickerMessage - _strMessage : "+_strMessage);
		// Messages are accepted only while a ticker exists and mActivityState is -1; otherwise
		// they are dropped. If the view is not ready yet, they wait in m_TickerPending.
		if(mTicker != null && mActivityState == -1){
			Ticker.Builder messageBuilder = new Ticker.Builder().setMessage(_strMessage).build();
			if(getTickerView() != null){
				getTickerView().enqueue(messageBuilder);
			}else{
				m_TickerPending.add(messageBuilder);
			}
		}		
	}
	
	//for Keyboard
	public interface onKeyboardListener{
		abstract void onResult(String strResult);
	}
	public void showKeyboard(String _strInitString, onKeyboardListener listener){
		logDebug("ILoveGameSDK_Debug", "showKeyboard - _strInitString : "+_strInitString);
		ILoveGameKeyboard iLoveGameKeyboard = null;
		// A null or empty initial string uses the constructor without preset text.
		if(_strInitString!= null && _strInitString.length() > 0){
			iLoveGameKeyboard = new ILoveGameKeyboard(mainActivity, languageManager.getCurrentLanguageCode(), _strInitString, listener);
		}else{
			iLoveGameKeyboard = new ILoveGameKeyboard(mainActivity, languageManager.getCurrentLanguageCode(), listener);
		}
		iLoveGameKeyboard.show();		
	}
	
	private void getAppKeyHash(){
		logDebug("ILoveGameSDK_Debug", "getAppKeyHash");
		try{
			PackageInfo info = mainActivity.getPackageManager().getPackageInfo(
					mainActivity.getPackageName(), 
					PackageManager.GET_SIGNATURES);
			// Logs one hash per signing certificate.
			for(Signature signature : info.signatures){
				// "SHA" is SHA-1 in the standard providers. Flag 0 is Base64.DEFAULT, which wraps
				// lines and appends a newline to the logged hash.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String something = new String(Base64.encode(md.digest(), 0));
				Log.d("Hash key", something);
			}
		}catch(Exception e){
			Log.e("name not found", e.toString());
		}
	}



	public void showErrorPopup(final Activity activity, int nStatusCode, JSONObject jsonResult)
	{
		// jsonResult must not be null: this message is built before the debug check inside
		// logDebug, so toString() runs even when logging is off.
		logDebug("ILoveGameSDK_Debug", "showErrorPopup - nStatusCode : " + nStatusCode + ", jsonResult : " + jsonResult.toString());
		String strMessage = null;

		// 3000 starts the update flow, 4000 goes to hackApp, and 1001 is ignored. Every other code
		// shows the server's "error" text as a toast.
		switch(nStatusCode){
			case 3000:
				Update(activity);
				break;
			case 94959:
				strMessage = getMessage(jsonResult, "error");
				try{
					// The dialog is not cancelable, and both buttons end the process, so the app
					// cannot continue past this code.
					new android.app.AlertDialog.Builder(activity)
							.setCancelable(false)
							.setMessage(strMessage)
							.setPositiveButton(languageManager.getMessage(36), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.get_homepagesite()));
									activity.startActivity(intent);

									if(activity != null)
										activity.finish();

									System.exit(0);
								}
							})
							.setNegativeButton(languageManager.getMessage(21), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									if(activity != null)
										activity.finish();

									System.exit(0);
								}
							})
							.create()
							.show();
				}catch(Exception e){
					// If the dialog cannot be shown, the same message is shown as a toast instead.
					Toast.makeText(activity, strMessage, Toast.LENGTH_LONG).show();
				}
				break;
			case 4000:
				hackApp(activity);
				break;
			case 1001:
				break;

			default:
				strMessage = getMessage(jsonResult, "error");
				Toast.makeText(activity, strMessage, Toast.LENGTH_LONG).show();
				break;

		}
	}

	public void moreGame(Activity activity)
	{
		Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets the store open in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);

	}



	public enum RECOMMAND{
		GOOGLEPLUS,
	    FACEBOOK,
	    KAKAOLINK
	}
	
	public enum CHANNELTYPE{
		NONE,
		KAKAO,
		GOOGLE
	}
	
	/**
	 * Values skip 7 to 10, so refer to them only by name.
	 */
	public class STORE{
		public final static int GOOGLE = 1;
		public final static int NAVERAPP = 2;
		public final static int TSTORE = 3;
		public final static int OLLEHSTORE = 4;
		public final static int UPLUSSTORE = 5;
		public final static int UPLUSSTOREBOX = 6;
		public final static int MYCARD = 11;
		public final static int KAKAO = 12;
	}

	/**
	 * Values are not sequential (GUEST 9, SIMPLE 10, GOOGLE 11) and are compared against
	 * Settings.get_logintype(), so existing numbers must not change.
	 */
	public class LOGINTYPE{
		public final static int ILOVE = 1;
		public final static int KAKAO = 2;
		public final static int NAVERAPP = 3;
		public final static int FACEBOOK = 4;
		public final static int TWITTER = 5;
		public final static int SKYTOUCH = 6;
		public final static int GOOGLE = 11;
		public final static int SIMPLE = 10;
		public final static int GUEST = 9;
	}

	public enum COMPANY_SPLASH_THEME{
		WHITE,
		BLACK
	}

	public interface onSplashListener{
		public void onEnd();
	}

	public interface InventoryCheckListener{
		public void onResult(int nResultStatus, String strPurchases);
	}

	public interface ConsumeCheckListener{
		public void onSuccess(int nStatusCode, String message);
		public void onFailure(int nStatusCode, String message);
	}
}
