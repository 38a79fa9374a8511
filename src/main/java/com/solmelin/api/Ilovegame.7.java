package com.solmelin.api;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.solmelin.layout.ExitDialog;
import com.solmelin.layout.ILoveToastView;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.liveops.IgawLiveOps;
import com.ilovegame.OAuthLogin;
import com.ilovegame.RequestResultListener;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.auth.listener.LogoutEventListener;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.tnkfactory.ad.TnkSession;
import com.toast.android.analytics.GameAnalytics;
import java.util.ArrayList;
import java.util.Map;

import kr.co.cashslide.Cashslide;

import ly.count.android.api.Countly;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;
import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ilovegame extends Application {
	private static Activity mainActivity = null;
	private static HttpRequest httpClient = null;
	private static SharedPreferences prefs = null;
	private static boolean is_loginvalid = false;
	private static int g_lastlogintype = 0;
	private static int g_lastgrouptype = 0;
	
	private Kakao kakao;
	private MultiLanguageManager languageManager;
	private ArrayList<ILoveToastView.Builder> m_toastViewPending;
	private boolean mIsLoginReferral;
	private GoogleManager mGoogleManager = null;
	
	private int mActivityState;
	private FacebookManager mFacebookManager;
	private int nUserLevel;
	private AuthManager authManager;
	
	/**
	 * This stores the identity locally first, then asks the server to log in. The outcome reaches
	 * responsehandler as 1000 or 3000 through sendSuccess, or as the HTTP status, 94959 or -999
	 * through sendCritical.
	 */
	private void LoginProc(String username, String password, String email, String nickname, String realname, String image, String hash, boolean message_blocked, final Object responsehandler) 
	{
		logDebug("ILoveGameSDK_Debug", "LoginProc - username : " + username + ", password : ***, email : " + email + ", nickname : " + nickname + ", realname : " + realname + ", image : " + image + ", hash : ***, message_blocked : " + message_blocked);
		
		// 로그인 정보를 저장한다.
		Settings.set_username(username);
		Settings.set_email(email);
		Settings.set_nickname(nickname);
		Settings.set_profileimageurl(image);
		Settings.set_hashedtoken(hash);
		Settings.set_messageblocked(message_blocked);
		
		// 서버에 로그인을 요청한다.
		httpClient.doLogin(username, password, email, nickname, realname, image, hash, message_blocked, new ILoveResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject result) 
			{
				try {
					JSONObject response = result;
					int nStatusCode = response.getInt("result");
					if(nStatusCode == 1000)
					{
						JSONObject jsonTokenInfo = response.getJSONObject("tokeninfo");
						JSONObject jsonUserInfo = response.getJSONObject("userinfo");
						JSONObject jsonVersionCheck = response.getJSONObject("updateinfo");
						Settings.set_updatecheck(jsonVersionCheck.getString("updatechk"));
						Settings.set_releaseversion(jsonVersionCheck.getString("version"));
						Settings.set_appid(jsonVersionCheck.getString("appid"));
						
						// When the server sets updatechk to "Y" and its version string differs
						// from the local one, the caller gets 3000 and the login stops here. No
						// token is stored and is_loginvalid stays false. The match is exact text,
						// so "1.0" and "1.0.0" count as different.
						if(Settings.get_updatecheck().equals("Y")){
							logError("version:"+Settings.get_releaseversion()+"="+Settings.get_version());
							if(!Settings.get_releaseversion().equals(Settings.get_version())){

								String strErrorMsg = GetErrorMessage("Please update to the new version").toString();
								sendSuccess(3000, strErrorMsg, responsehandler);
								
								return;
							}
						}
						String app_public_key = jsonTokenInfo.getString("app_public_key"); 
						
						// user_id keeps the name the caller passed in, while username is replaced
						// by the server's mb_sid. After this point the two can differ: user "abc"
						// may become username "12345".
						Settings.set_user_id(username);
						Settings.set_private_key(jsonTokenInfo.getString("privatekey"));
						Settings.set_username(jsonUserInfo.getString("mb_sid"));
						Settings.set_app_public_key(app_public_key);
						Settings.set_introsite(jsonTokenInfo.getString("introsite"));
						Settings.set_introsite_count(jsonTokenInfo.getInt("introsite_count"));
						Settings.set_useragree(jsonUserInfo.getString("rules"));
						
						if(response.has("linkinfo"))
						{
							Settings.set_link_info(response.getJSONArray("linkinfo"));
						}
						
						if(response.has("serverlist"))
						{
							JSONObject jsonServerList = new JSONObject();
							jsonServerList.put("serverlist", response.getJSONArray("serverlist"));
							Settings.set_serverlist(jsonServerList.toString());
						}
						
						// Removing tokeninfo here keeps the private key and app public key out of
						// the response string handed to the caller at the end of this handler.
						response.remove("tokeninfo");
						
						// 스토어별 해당 API를 초기화 및 연동 한다.
						if(Settings.get_store() == 1)
						{
							googleInAppStartup(app_public_key);
						}						
						else if(Settings.get_store() == 2)
						{
							if(Settings.get_logintype() != 3)
							{
								NaverV2InAppStartup(Settings.get_naver_signature_key());
							}
						}
						
						// 크로스 프로모션을 하냐 마냐
						if(!TextUtils.isEmpty(Settings.get_tnkad()) && Settings.get_tnkad().equals("Y"))
						{
							try 
							{
								JSONObject tnkCross = new JSONObject(Settings.get_tnk_cross());
								String strLaunchMode = null;
								if(tnkCross != null)
									strLaunchMode = tnkCross.optString("checkmode");
								
								if(!TextUtils.isEmpty(strLaunchMode))
								{
									if(strLaunchMode.equals("login"))
									{
										logDebug("ILoveGameSDK_Debug", "TNK - login ActionComplete!!");
										TnkSession.actionCompleted(getParent());
									}
									else if(strLaunchMode.equals("both"))
									{
										logDebug("ILoveGameSDK_Debug", "TNK - login ActionComplete!!");
										TnkSession.actionCompleted(getParent(), "login");
									}
								}
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
						
						// A Cashslide mission starts only when the stored value is longer than
						// five characters.
						if(Settings.get_cashslide_login().length() > 5) {
							logDebug("Cashslide-"+Settings.get_cashslide_login());
							Cashslide cashslide = new Cashslide(getApplicationContext(), Settings.get_cashslide_login());
							cashslide.missionCompleted();
						}
						
						// The login flags are set only after the server accepted the login. They
						// are set before the friend list upload and push startup, which run
						// afterwards.
						mIsLoginReferral = true;
						is_loginvalid = true;
						Settings.set_islogin(true);
						
						setTracking("Login success");
						
						// The friend list is uploaded only for login types 2 and 4.
						if(Settings.get_logintype() == 2 || Settings.get_logintype() == 4) {
							putFriendLists(true, null);
						}
						
						// GCM 요청
						GCMStartup(0);
						
						if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid())){
							
							boolean isPromotion;
							
							// Promotion is on whenever any toast cross value is stored.
							if(TextUtils.isEmpty(Settings.get_toast_cross())) 
								{
									isPromotion = false;
								}
							else 
								{
									isPromotion = true;
								}
							
							logDebug("ILoveGameSDK_Debug", "Toast - isPromotion = " + isPromotion);
							
							GameAnalytics.setUserId(Settings.get_username(), isPromotion );
						}
						
						//Adbrix setUserId 호출
						if(!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y")){
							IgawCommon.setUserId(Settings.get_username());
							IgawAdbrix.firstTimeExperience("login_complete");
							IgawAdbrix.retention("login_complete");
							IgawAdbrix.firstTimeExperience("LoginType_" + Settings.get_logintype());
							IgawAdbrix.retention("LoginType_" + Settings.get_logintype());
							
							IgawLiveOps.initialize(mainActivity);
							
							try {
								
								// This reads the push icon names from the app's manifest metadata.
								// If the package lookup fails, or either name is empty, the
								// defaults "icon_silhouette" and "icon" are used with the same
								// color.
								ApplicationInfo ai = mainActivity.getPackageManager().getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);							
								String icon= ai.metaData.getString("igaworks_push_icon");
								String sicon = ai.metaData.getString("igaworks_push_sicon");
								
								logDebug("ILoveGameSDK_Debug", "IgawLiveOps - icon = " + icon + ", sicon = " + sicon);
								if(!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(sicon)) {
									IgawLiveOps.setNotificationIconStyle(getApplicationContext(), sicon, icon , 0xffe90f0f);
								}
								else {
									IgawLiveOps.setNotificationIconStyle(getApplicationContext(), "icon_silhouette", "icon" , 0xffe90f0f);		// 디폴트 값세팅.
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								IgawLiveOps.setNotificationIconStyle(getApplicationContext(), "icon_silhouette", "icon" , 0xffe90f0f);		// 디폴트 값세팅.
							}
						}
						
						// 토스트메세지 보이기
						ILoveToastView.Builder toastViewBuilderNew;
						// With an empty nickname, the welcome text moves to the title and the
						// message is left blank.
						if(jsonUserInfo.getString("mb_nickname") != null && !jsonUserInfo.getString("mb_nickname").equals("")) {
							toastViewBuilderNew = new ILoveToastView.Builder().setMessage(languageManager.getMessage(30)).setTitle(jsonUserInfo.getString("mb_nickname")).setImageUrl(jsonUserInfo.getString("mb_profile_image")).build();
						}
						else {
							toastViewBuilderNew = new ILoveToastView.Builder().setMessage("").setTitle(languageManager.getMessage(30)).setImageUrl(jsonUserInfo.getString("mb_profile_image")).build();
						}
						
						// 토스트 뷰가 아직 없으면 대기 목록에 넣어둔다.
						if(getToastView() != null){
							getToastView().enqueue(toastViewBuilderNew);
						} 
						else
						{
							m_toastViewPending.add(toastViewBuilderNew);
						}
						
						if(Settings.get_isVisibleGameMore())
						{
							httpClient.doRecommendGame(new ILoveResponseHandler() {
								
								@Override
								public void onFailure(int statusCode, JSONObject result) {
								}

								@Override
								public void onSuccess(int statusCode, JSONObject result) {
									// Only a status of 1000 stores the list. Item 0 caches its
									// gm_image and later items cache their gm_icon, each under its
									// list index.
									if(statusCode == 1000)
									{
										JSONArray listArray = result.optJSONArray("lists");
										
										if(listArray != null) 
											Settings.set_recommandGameList(listArray.toString());
										
										for(int nIndex=0; listArray != null && nIndex<listArray.length(); nIndex++){
											JSONObject item = null;
											try {
												item = listArray.getJSONObject(nIndex);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											
											if(nIndex == 0){
												ExitDialog.saveImageCacheToURL(nIndex, item.optString("gm_image"));
											} else {
												ExitDialog.saveImageCacheToURL(nIndex, item.optString("gm_icon"));
											}
										}
									}
								}
							});
						}
						
						if(!TextUtils.isEmpty(Settings.getRaygunApiKey()))
						{
							Map<String, String> userdata = RaygunClient.GetUserCustomData();
							userdata.put("userName", Settings.get_username());
							RaygunClient.SetUserCustomData(userdata);
							
							RaygunUserInfo user = new RaygunUserInfo();
							user.Identifier = Settings.get_username();
							user.FullName = Settings.get_nickname();
							user.Email = Settings.get_email();
							RaygunClient.SetUser(user);
						}
						
						sendSuccess(nStatusCode, response.toString(), responsehandler);			
					
					}
					else
					{
						// Any result other than 1000 reaches the caller as 94959, with the full
						// server response.
						sendCritical(94959, response.toString(), responsehandler);
						setTracking("Login failed");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					// A missing field in a 1000 response surfaces as -999 with message 4.
					sendCritical(-999, languageManager.getMessage(4), responsehandler);
				}	
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) 
			{
				JSONObject response = null;
				
				try {
					response = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendCritical(statusCode, response.toString(), responsehandler);				
			}
		});
	}
	
	/**
	 * "init" starts the analytics sessions. Any other code is recorded as an event tagged with
	 * nUserLevel and also sent to the server.
	 */
	private void setTracking(String code) {
		logDebug("ILoveGameSDK_Debug", "setTracking - code : " + code);		
		if(code == "init"){
			// Countly init needs a key longer than one character, while events below are sent for
			// any non-empty key.
			if(Settings.get_countly().length() > 1){
				Countly.sharedInstance().init(getParent(), "http://countly.example" ,Settings.get_countly());
				Countly.sharedInstance().onStart();
				Countly.sharedInstance().recordEvent("Finished initialize", 1);
			}
			
			if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid())){
				GameAnalytics.setDebugMode(Settings.is_debugable());
				int resultCode = GameAnalytics.initializeSdk(getApplicationContext(), Settings.get_toast_appid(), Settings.get_toast_companyid(), Settings.get_version(), true);
				Log.d("ILoveGameSDK", "GameAnalytics initialize result - " + GameAnalytics.getResultMessage(resultCode));
			}
			
			//Adbrix 최초 게임 실행시 호출
			if(!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y")){
				IgawCommon.startApplication(mainActivity); //세션 시작, 통계 분석을 위해 반드시 필요함
				IgawAdbrix.firstTimeExperience("application_start");
				IgawAdbrix.retention("applicatoin_start"); //리텐션
			}
			
			trackingOnResume(mainActivity);
		}
		else{
			if(Settings.get_countly().length() > 0){
				Countly.sharedInstance().recordEvent(code ,1);
			}
			if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid())){
				GameAnalytics.traceEvent("LOG", code, "","",1, nUserLevel);
			}
			sendAdbrixTrackingMessage(code);
			trackingProc(code,nUserLevel,"");
		}
	}
	
	/**
	 * Adbrix receives the joined name, so code "stage" with body "3" becomes "stage-3".
	 */
	private void setTrackingEx(String code, String body){
		
		logDebug("ILoveGameSDK_Debug", "code - " + code + ", body - " + body);
		
		if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid())){
			GameAnalytics.traceEvent("LOG", code, body, Settings.get_username(),1, nUserLevel);
		}
		trackingProc(code,nUserLevel,body);
		sendAdbrixTrackingMessage(code + "-" + body);
	}
	
	private void trackingProc(String code, int level, String body){
		// This does nothing until httpClient exists. The level is sent as text, so 7 becomes "7".
		if(httpClient!=null)httpClient.doTracking(code, ""+level, body);
	}
	
	public void onResume(Activity activity) {
		logDebug("ILoveGameSDK_Debug", "onResume");
		// -1 marks resumed and -2 marks paused.
		mActivityState = -1;
		trackingOnResume(activity);
	}

	public void onPause(Activity activity) {
		logDebug("ILoveGameSDK_Debug", "onPause");
		mActivityState = -2;
		trackingOnPause(activity);
	}
	
	private void trackingOnResume(Activity _activity){
		if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid())){
			GameAnalytics.traceActivation(_activity);
		}
		if(!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y")){
			IgawCommon.startSession(_activity);
			IgawLiveOps.resume(_activity);
		}
	}
	
	private void trackingOnPause(Activity _activity){
		if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid())){
			GameAnalytics.traceDeactivation(_activity);
		}
		if(!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y")){
			IgawCommon.endSession(); 
		}
    }
	
	public void Logout(final ILoveResponseHandler responsehandler) 
	{
		logDebug("ILoveGameSDK_Debug", "Logout");
		
		// With no connection the request fails with -4 before any state is touched.
		if (!IsConnect())
		{
			sendCritical(-4, languageManager.getMessage(4), responsehandler);
			return;
		}
		
		// Before SDK init, a logout request runs startup with the same handler instead.
		if (!Settings.is_sdkinit()) 
		{
			startup(responsehandler);
			return;
		}
		
		Settings.set_islogin(false);
		
		// The stored login and group types are cleared before the provider logout. The switch
		// below still reads the old type from Settings.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("logintype");
		editor.remove("grouptype");
		editor.commit();
		is_loginvalid = false;
		
		// Each provider's logout must succeed before LogoutProc runs. Type 9 and unknown types go
		// straight to the server logout.
		switch (Settings.get_logintype()) {
		case 1:
			{
				OAuthLogin.getInstance().logout(new RequestResultListener(){

					@Override
					public void onSuccess(final int _code, final String _message) 
					{
						LogoutProc(responsehandler);					
					}

					@Override
					public void onError(final int _code, final String _message) {
					}});
			}
			break;
		case 2: 
			{
				kakao.logout(new KakaoResponseHandler(this) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject body) 
					{
						LogoutProc(responsehandler);
					}
					
					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject body) {
						MessageUtil.toastForError(getApplicationContext(), httpStatus, kakaoStatus, body);
					}
				});
			}
			break;
		case 3:
			{
				authManager.logout(new LogoutEventListener() {
					@Override
					public void onError(ErrorResult arg0) {
						Toast.makeText(getApplicationContext(), arg0.getMessage(), Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess() {
						LogoutProc(responsehandler);
					}
				});
			}
			break;
		// Type 4 also signs out of Google when a Google manager exists. Type 11 does the reverse
		// with Facebook.
		case 4:
			{
				if(mGoogleManager != null)
					mGoogleManager.logout(null);
				
				mFacebookManager.logout(getParent(), new FacebookManager.FacebookResultListener(){
					@Override
					public void onSuccess(FacebookResultMessage _message) 
					{
						LogoutProc(responsehandler);
					}

					@Override
					public void onError(FacebookResultMessage _message) 
					{
						sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
					}
				});
			}
			break;
		case 9:
			{
				LogoutProc(responsehandler);
			}
			break;
		case 11:
			{
				if(mFacebookManager != null)
					mFacebookManager.logout(getParent(), null);
					
				mGoogleManager.logout(new GoogleManager.GoogleLoginResultListener() {
				
					@Override
					public void onSuccess(GoogleLoginResultMessage _message) {
						LogoutProc(responsehandler);
					}
					
					@Override
					public void onError(GoogleLoginResultMessage _message) {
						sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
					}
				});
			}
			break;
		default:
			{
				LogoutProc(responsehandler);
			}
			break;
		}
	}
	
	private void LogoutProc(final ILoveResponseHandler responsehandler) 
	{
		logDebug("ILoveGameSDK_Debug", "LogoutProc");
		Settings.set_islogin(true);
		Settings.clean_friend_data();
		//서버단에서 logout 
		httpClient.doLogout(new ILoveResponseHandler(){ 
			@Override
			public void onFailure(int statusCode, JSONObject result) 
			{
				JSONObject response = null;
				try {
					response = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(responsehandler != null)
				{
					// A failed server logout is still delivered through sendSuccessMessage,
					// carrying the HTTP status rather than a result code.
					responsehandler.sendSuccessMessage(statusCode, response);
				}
				
				// The private key is replaced with "none" on failure as well as success, and only
				// after the handler has been notified.
				Settings.set_private_key("none");
				
				
			}

			@Override
			public void onSuccess(int statusCode, JSONObject result) 
			{
				
				logDebug("onSuccess:"+result.toString());
				
				try {
					JSONObject response = new JSONObject(result.toString());
					int nStatusCode = response.getInt("result");
					if(responsehandler != null)
					{
						responsehandler.sendSuccessMessage(nStatusCode, response);										
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					sendCritical(-999, languageManager.getMessage(4), responsehandler);
				}
				
				Settings.set_private_key("none");
			}

		});
		
		// This restores the login type and group saved in g_lastlogintype and g_lastgrouptype, not
		// the ones just signed out.
		Settings.set_logintype(g_lastlogintype);
		Settings.set_group_id(g_lastgrouptype);
		
		initManager();		
	}
	
	/**
	 * This mirrors LogoutProc, but removes the account on the server instead of ending the
	 * session.
	 */
	private void UnregisterProc(final ILoveResponseHandler responsehandler) 
	{
		logDebug("ILoveGameSDK_Debug", "UnregisterProc");
		Settings.set_islogin(true);
		Settings.clean_friend_data();
		//서버단에서 탈퇴 처리
		httpClient.doUnregister(new ILoveResponseHandler(){ 
			@Override
			public void onFailure(int statusCode, JSONObject result) 
			{
				JSONObject response = null;
				try {
					response = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(responsehandler != null)
				{
					responsehandler.sendSuccessMessage(statusCode, response);
				}
				
				Settings.set_private_key("none");
				
				
			}

			@Override
			public void onSuccess(int statusCode, JSONObject result) 
			{
				
				logDebug("onSuccess:"+result.toString());
				
				try {
					JSONObject response = new JSONObject(result.toString());
					int nStatusCode = response.getInt("result");
					if(responsehandler != null)
					{
						responsehandler.sendSuccessMessage(nStatusCode, response);										
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					sendCritical(-999, languageManager.getMessage(4), responsehandler);
				}
				
				Settings.set_private_key("none");
			}

		});
		
		Settings.set_logintype(g_lastlogintype);
		Settings.set_group_id(g_lastgrouptype);
		
		initManager();		
	}
	
}
