package com.solmelin.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;
import com.solmelin.layout.ILoveGameWebView;
import com.solmelin.layout.PackageItemPurchaseDialog;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.model.people.Person;
import com.ilovegame.OAuthLogin;
import com.ilovegame.RequestResultListener;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.tnkfactory.ad.TnkSession;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ilovegame extends Application {
	
	// Object Fields
	private static Activity mainActivity = null;
	private static HttpRequest httpClient = null;
	
	private Kakao kakao;
	private FacebookManager mFacebookManager;
	private GoogleManager mGoogleManager;
	private MultiLanguageManager languageManager;
	private int nPrevLevel;
	private boolean isMultiToken;
	
	public static Boolean is_Binding =false;
	
	private static SharedPreferences prefs = null;
	private static boolean is_loginvalid = false;
	private static boolean is_disintro = true;
	private static int g_lastlogintype = 0;
	private static int g_lastgrouptype = 0;
	
	public int get_logintype(){
		logDebug("ILoveGameSDK_Debug", "get_logintype - " + Settings.get_logintype());
		
		return Settings.get_logintype();
	}
	
	public int get_invite_count(){
		logDebug("ILoveGameSDK_Debug", "get_invite_count - " + Settings.get_invite_count());
		
		return Settings.get_invite_count();
	}
	
	public int get_gift_count(){
		logDebug("ILoveGameSDK_Debug", "get_gift_count - " + Settings.get_recv_gift_count());
		
		return Settings.get_recv_gift_count();
	}

	public int get_send_gift_count(){		
		logDebug("ILoveGameSDK_Debug", "get_send_gift_count - " + Settings.get_send_gift_count());
		
		return Settings.get_send_gift_count();
	}

	public void setOrderID(String orderid){
		logDebug("ILoveGameSDK_Debug", "setOrderID - orderid : " + orderid);
		
		Settings.set_order_id(orderid);
	}
	
	public void openAppStore(int store, String appId){
		logDebug("ILoveGameSDK_Debug", "openAppStore - store : " + store + ", appId : " + appId);
		
		ILoveGameWebView.goAppStore(getParent(), store, appId);
	}

	public void Update(final Activity activity){
		logDebug("ILoveGameSDK_Debug", "Update");
		
		if (Settings.get_updatecheck().equals("Y")){
			if (!Settings.get_releaseversion().equals(Settings.get_version())){
				try{
					new AlertDialog.Builder(activity).setTitle(languageManager.getMessage(5)).setCancelable(false)
					.setMessage("'" + Settings.get_releaseversion() + languageManager.getMessage(6))
					.setPositiveButton(languageManager.getMessage(7), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {   
							openAppStore(Settings.get_store(), Settings.get_store_id());
							if (activity != null) activity.finish(); 
							System.exit(0);
						}
					}).setNegativeButton(languageManager.getMessage(8), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (activity != null) activity.finish(); 
							System.exit(0);
						}
					}).create().show();
				}catch(Exception e){
					Toast.makeText(activity, "'" + Settings.get_releaseversion() + languageManager.getMessage(6), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	//Package Item Setting
	private String getPackageItemShowURL(JSONObject _jsonPlayerInfo){
		logDebug("ILoveGameSDK_Debug", "getPackageItemShowURL");
		
		String strResultURL = null;
		
		String strPackageItem = Settings.get_packageItemList();
		if(!TextUtils.isEmpty(strPackageItem)){
			JSONObject jsonPackageItemList = null;
			try {
				jsonPackageItemList = new JSONObject(strPackageItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray jsonArrPackageItemList = jsonPackageItemList == null ? null : jsonPackageItemList.optJSONArray("packageslist");
			if(jsonArrPackageItemList == null){
				return null;
			}
			JSONObject jsonSelectedItem = null;
			
			for(int nCount=0; nCount<jsonArrPackageItemList.length(); nCount++){
				JSONObject jsonItem = jsonArrPackageItemList.optJSONObject(nCount);
				if(jsonItem != null){
					String strType = jsonItem.optString("type");
					String strValue = jsonItem.optString("value");
					if(strType.equals("level")){
						String strPlayerLevel = _jsonPlayerInfo.optString("level");
						if(strValue.equals(strPlayerLevel)){
							jsonSelectedItem = jsonItem;
							break;
						}
					}
				}
			}
			if(jsonSelectedItem == null){
				Log.d("ILoveGameSDK", "Package item not exist.");
				return null;
			}
			//Timecheck
			long currentTime = System.currentTimeMillis()/1000;
			long startTime = 0;
			long endTime = 0;
			try {
				startTime = Long.parseLong(jsonSelectedItem.getString("start"));
				endTime = Long.parseLong(jsonSelectedItem.getString("end"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("ILoveGameSDK", "CurrentTime = " + currentTime);
			Log.d("ILoveGameSDK", "StartTime = " + startTime);
			Log.d("ILoveGameSDK", "EndTime = " + endTime);
			if(currentTime >= startTime && currentTime <= endTime){
				strResultURL = jsonSelectedItem.optString("url");
			}
		}
		return strResultURL;
	}
	
	@SuppressLint("NewApi")
	private void openPackageItemPurchase(JSONObject _jsonPlayerInfo){
		logDebug("ILoveGameSDK_Debug", "openPackageItemPurchase");

		try {
			int level = _jsonPlayerInfo.getInt("level");
			if(nPrevLevel != level){
				nPrevLevel = level;
				String strPackageURL = getPackageItemShowURL(_jsonPlayerInfo);
				Log.d("ILoveGameSDK", "URL = " + strPackageURL);
				if(strPackageURL != null){

					Display display = getParent().getWindowManager().getDefaultDisplay();
					
					//디스플레이 사이즈 구하는 부분
					int nWindowWidth, nWindowHeight;

					if(Build.VERSION.SDK_INT < 13) {
						nWindowWidth = display.getWidth();
						nWindowHeight = display.getHeight();
					}else {
						Point size = new Point();
						display.getSize(size);
						nWindowWidth = size.x;
						nWindowHeight = size.y;
					}
					
					PackageItemPurchaseDialog.setURL(strPackageURL);
					PackageItemPurchaseDialog dialog = new PackageItemPurchaseDialog(getParent());
					dialog.getWindow().getAttributes().width = nWindowWidth - 100;
					dialog.getWindow().getAttributes().height = nWindowHeight - 100;
					
					dialog.setLoadingCompleteListner(new PackageItemPurchaseDialog.LoadingCompleteListner() {
						@Override
						public void onComplete(PackageItemPurchaseDialog dialog) {
							dialog.show();
						}
					});
					
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean openIntro(){
		logDebug("ILoveGameSDK_Debug", "openIntro");
		
		boolean result = false;
		
		if (isIntro()){
			if(compareTime()){
				setTracking("Open Intro");
				showWebView(mainActivity, 1);
				result = true;
			}
		}
		
		return result;
	}

	private void openCrossPromotion(){
		if(Settings.get_tnkad().equals("Y")){
			try {
				JSONObject jsonCategory = new JSONObject(Settings.get_tnk_cross());
				String strLogicID = jsonCategory.optString("logic_id");
				if(!TextUtils.isEmpty(strLogicID)){
					logDebug("ILoveGameSDK_Debug", "TNK - Open Cross Promotion");
					
					TnkSession.prepareInterstitialAd(mainActivity, strLogicID);
					TnkSession.showInterstitialAd(mainActivity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	@Deprecated
	public static void setDisIntro(boolean eq){
		logDebug("ILoveGameSDK_Debug", "setDisIntro - eq : " + eq);
		
		is_disintro = eq;
	}

	public void openAgreement(){
		logDebug("ILoveGameSDK_Debug", "openAgreement");
		
		showWebView(mainActivity, 7);
	}
	
	public void openTerms(){
		openRule();
	}
	
	public void openRule() {
		logDebug("ILoveGameSDK_Debug", "openRule");
		
		showWebView(mainActivity, 2);
	}
	
	public void openPrivacy() {
		logDebug("ILoveGameSDK_Debug", "openPrivacy");
		
		showWebView(mainActivity, 11);
	}
	
	public void openHomePage(){
		logDebug("ILoveGameSDK_Debug", "openHomePage");
		
		setTracking("Open Homepage");
		showWebView(mainActivity, 3);
	}

	@Deprecated
	public void openTicket(final ILoveResponseHandler responsehandler){
		logDebug("ILoveGameSDK_Debug", "openTicket");
		
		setTracking("Open Ticket");
		showWebView(mainActivity, 6);
	}
	
	public boolean openEvent(){
		logDebug("ILoveGameSDK_Debug", "openEvent");
		
		boolean result = false;

		if(!isIntro()){
			result = false;
		}else{
			setTracking("Open Event");
			showWebView(mainActivity, 5);
			result = true;
		}

		return result;
	}

	public void openHelp(){
		logDebug("ILoveGameSDK_Debug", "openHelp");
		
		setTracking("Open Help");
		showWebView(mainActivity, 4);
	}
	
	public void openCustomWebView(int nType){
		logDebug("ILoveGameSDK_Debug", "openCustomWebView - nType : " + nType);
		
		showCustomWebView(mainActivity, 4, nType);
	}
	
	public void openCustomURLWebView(String _url){
		logDebug("ILoveGameSDK_Debug", "openCustomURLWebView - _url : " + _url);
		
		if(!TextUtils.isEmpty(_url)){
			showCustomUrlWebView(mainActivity, 10, _url);
		}
	}

	private boolean openSurveyURLWebView(String _url){
		logDebug("ILoveGameSDK_Debug", "openSurveyURLWebView - _url : " + _url);
		
		boolean result = false;
		
		if(compareSurveyTime()){
			if(!TextUtils.isEmpty(_url)){
				showCustomUrlWebView(mainActivity, 8, _url);
				result = true;
			}
		}
		
		return result;
	}
	
	@Deprecated
	public void setAgree(){
		logDebug("ILoveGameSDK_Debug", "setAgree");
		
		if(startup(null)&&Islogin(null)){
			httpClient.doAgree(new ILoveResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						logDebug("onSuccess:" + result.toString());	
					}
				
					@Override
					public void onFailure(int statusCode, JSONObject result) {
						logError("onFailure:" + result.toString());	
					}
			});
		}
	}

	public void Coupon(String number, final ILoveResponseHandler responsehandler){
		logDebug("ILoveGameSDK_Debug", "Coupon - number : " + number);
		
		httpClient.doCoupon(number, Settings.get_serverid(), new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					logDebug("onSuccess:" + result.toString());
					
					JSONObject responseData;
	                try {
						responseData = new JSONObject(result.toString());
						int i = responseData.getInt("result"); 
				        if(responsehandler != null) responsehandler.sendSuccessMessage(i , responseData);
					} catch (JSONException e) {
						e.printStackTrace();
						sendCritical(-999, languageManager.getMessage(4), responsehandler);
					}
				}
			
				@Override
				public void onFailure(int statusCode, JSONObject result) {
					JSONObject responseData = null;
					
					try {
						responseData = new JSONObject(result.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(responsehandler!=null) responsehandler.sendSuccessMessage(statusCode, responseData);
				}
		});
	}

	private boolean Islogin(final ILoveResponseHandler responsehandler){
		logDebug("ILoveGameSDK_Debug", "Islogin");
		
		boolean result = false;
		
		if(Settings.get_islogin()){
			result = true;
		}else{
			int statusCode;
			statusCode = -1;
			JSONObject json = new JSONObject();
			try {
				json.put("result", -1);
				json.put("error", "Please login.");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(responsehandler!=null) responsehandler.SendErrorMessage(statusCode, json);
			result = false;
		}
		return result;
	}
	
	@Deprecated
	public void bind(final ILoveResponseHandler responsehandler){	
		logDebug("ILoveGameSDK_Debug", "bind");
		
		if (get_logintype() == 9 && g_lastlogintype == 4){
			is_Binding = true;
			Login(responsehandler);
		}else{
			sendCritical(-1, "not supported", responsehandler);
		}
	}

	public String get_privatekey(){
		return getPrivateKey();
	}
	public String getPrivateKey(){
		logDebug("ILoveGameSDK_Debug", "getPrivateKey");
		return Settings.get_islogin()?Settings.get_private_key():"";
	}
	
	private void localUser(final Object responsehandler){
		logDebug("ILoveGameSDK_Debug", "localUser");
		
		if(Settings.get_logintype() == 9){
			Settings.set_username("guest" + OpenUDID_manager.getOpenUDID());
			LoginProc( Settings.get_username(), "no password", "", "guest", "", "","",false, responsehandler);
		}
		
		if(Settings.get_logintype() == 2){
			kakao.localUser(new KakaoResponseHandler(getApplicationContext()){
				@Override
	            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
					String userId = result.optString("user_id");
					String nickname = result.optString("nickname");
					String profileImageUrl = result.optString("profile_image_url");
					String hashedtoken = result.optString("hashed_talk_user_id");
					boolean message_blocked = result.optBoolean("message_blocked");
					
					LoginProc(userId, "no password", "", nickname, "", profileImageUrl,hashedtoken,message_blocked,responsehandler);
				}
				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
					try {	
						sendCritical(-1, result.getString("message"), responsehandler);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	        });
		}
	
		if(Settings.get_logintype() == 1){
			OAuthLogin.getInstance().localUser(new RequestResultListener() {
				
				@Override
				public void onSuccess(int _code, String _message) {
					try {
						
						JSONObject json = new JSONObject(_message);

						String strUserName = "";
						String strNickName = "";
						String strEmail = "";

						if(json.has("username")){
							strUserName = json.getString("username");
						}
						if(json.has("nickname")){
							strNickName = json.getString("nickname");
						}
						if(json.has("email")){
							strEmail = json.getString("email");
						}
						
						LoginProc(strUserName, "no password", strEmail, strNickName, "", "", "",false,responsehandler);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int _code, String _message) {
					sendCritical(-1, _message, responsehandler);
				}
			});
		}
	
		if (Settings.get_logintype() == 4) {
			mFacebookManager.localUser(new FacebookManager.FacebookLocalUserListener() {
				@Override
				public void onError(FacebookResultMessage _message) {
					sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
				}
	
				@Override
				public void onSuccess(int _code, final GraphUser me) {
					JSONObject json = me.getInnerJSONObject();
					if (json != null) {
						try{

							String info = "getId : " + me.getId() + ", getName : " + me.getName() + ", getLink : " + me.getLink();
							
							logDebug("FB localUser = " + info);
							
							final String imageUrl = mFacebookManager.getProfileImageUrl(me.getId());
							
							final String strId = me.getId();
							final String strName = me.getName();
							
							if(is_Binding){
								httpClient.doBind(strId, new ILoveResponseHandler(){
									
									@Override
									public void onSuccess(int statusCode, JSONObject result) {
										is_Binding = false;
										LoginProc(strId, "no password", "", strName, "", imageUrl,"",false,responsehandler);
									}
									
									@Override
									public void onFailure(int statusCode, JSONObject result) {
										if(is_Binding){
											Settings.set_logintype(9);
											Settings.set_group_id(1);
											is_Binding = false;
										}
										sendCritical(-1, result.toString(), responsehandler);
									}
								});
							}else{
								LoginProc(me.getId(), "no password", "", me.getName(), "", imageUrl,"",false,responsehandler);
							}						
						}catch(NullPointerException e){
							sendCritical(-1, "Data error", responsehandler);
						}
					}
				}
			});
		}
		
		if(Settings.get_logintype() == 11){
			
			Person strName = mGoogleManager.localUser();
			
			if(strName == null){
				Logout(null);
				sendCritical(-1, languageManager.getMessage(40), responsehandler);
				return;
			}else{
				LoginProc(strName.getId(), "no password", "", strName.getDisplayName(), "", strName.getImage().getUrl(), "",false,responsehandler);
			}
		}
		
		if(Settings.get_logintype() == 10){
			String username = Settings.get_simpleId();
			String password = Settings.get_simplePassword();
			
			if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
				sendCritical(-1, languageManager.getMessage(20), responsehandler);
			}else{
				LoginProc(username, password, "", "", "", "", "", false, responsehandler);
			}
		}
	}

	@Deprecated
	public boolean isValidIntro(){
		logDebug("ILoveGameSDK_Debug", "isValidIntro");
		
		return is_disintro;
	}

	public boolean IsValidLogin(){		
		boolean result = false;

		logDebug("ILoveGameSDK_Debug", "IsValidLogin");
		
		if(!IsConnect()){
			result = false;
		}else{
			if(isMultiToken){
				String currentToken=prefs.getString("lastToken", "");
				if(TextUtils.isEmpty(currentToken)||currentToken.contains("SIMPLE")){
					is_loginvalid = false;
		 			result = is_loginvalid;
				}else{
					result = validLogin();
				}
			}else{
				if(startup(null)){
					result = validLogin(); 
				}
			}
		}
		return result;
	}
	
	private boolean validLogin(){
		boolean result = false;
		
		logDebug("ILoveGameSDK_Debug", "validLogin");
		
		if(prefs.getInt("logintype", 0) == 9){
			is_loginvalid = false;
			SharedPreferences.Editor Editor1 = prefs.edit();
			Editor1.remove("logintype");
			Editor1.remove("grouptype");
			Editor1.commit();
			Settings.set_logintype(g_lastlogintype);
			Settings.set_group_id(g_lastgrouptype);
			result = is_loginvalid;
		}else{
			if(Settings.get_logintype() == 11){
				if(mGoogleManager == null){
					if(!Settings.get_isUseGooglePlayService()){
						mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), false);
					}else{
						mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), true);
					}
				}
				if(mGoogleManager.isOpened()){
					is_loginvalid = true;
				}else{
					is_loginvalid = false;
				}
			}
			result =  is_loginvalid;
		}
		
		return result;
	}
	
	public void LoginWithUI(final Activity _activity, int nRequestCode){
		ILoveLoginActivity.setIloveAPI(this);
		Intent intent = new Intent(_activity, ILoveLoginActivity.class);
		_activity.startActivityForResult(intent, nRequestCode);
	}
}
