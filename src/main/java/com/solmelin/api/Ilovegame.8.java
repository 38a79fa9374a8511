package com.solmelin.api;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.facebook.Session;
import com.ilovegame.OAuthLogin;
import com.ilovegame.RequestResultListener;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.auth.listener.UnregisterAccountEventListener;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ilovegame extends Application 
{
	/**
	 * Targets accepted by sendRecommand.
	 */
	public static enum RECOMMAND{GOOGLEPLUS, FACEBOOK, KAKAOLINK}; 
	private static HttpRequest httpClient = null;
	/**
	 * Static, so every instance of this class shares the same store, client and login flag.
	 */
	private static SharedPreferences prefs = null;	// 폰에 정보를 저장.
	private static boolean is_loginvalid = false;

	private Kakao kakao;
	private AuthManager authManager;
	private GoogleManager mGoogleManager;
	private FacebookManager mFacebookManager;

	private MultiLanguageManager languageManager;

		
	/**
	 * Local login state is cleared before any provider call, so a failing provider still leaves
	 * the app logged out here. Codes 9, 1 and 2 and the default case finish immediately. The
	 * others finish when their provider listener reports back.
	 */
	public void Unregister(final ILoveResponseHandler responsehandler) {

		logDebug("ILoveGameSDK_Debug", "Unregister");

		if (!IsConnect())  {
			sendCritical(-4, languageManager.getMessage(4), responsehandler);
			return;
		}
		else if (!Settings.is_sdkinit()) {
			startup(responsehandler);
			return;
		}

		if (!Islogin(responsehandler)) {
			return;
		}

		// This runs before the switch. A provider error after this point does not restore
		// "logintype" or "grouptype".
		is_loginvalid = false;
		SharedPreferences.Editor Editor1 = prefs.edit();
		Editor1.remove("logintype");
		Editor1.remove("grouptype");
		Editor1.commit();

		switch(Settings.get_logintype())
		{
		case 9:
			UnregisterProc(responsehandler);
			LogoutProc(null);
			break;
		case 3:
			authManager.unregisterAccount(new UnregisterAccountEventListener() {
				@Override
				public void onSuccess() {
					UnregisterProc(responsehandler);
					LogoutProc(null);
				}
				@Override
				public void onError(ErrorResult errorResult) {
					sendCritical(-1, errorResult.getMessage().toString(), responsehandler);
				}
			});
			break;		
		case 4:
			if(mGoogleManager != null) {
				mGoogleManager.unregister(null);
			}
			// The Google unregister above uses a null listener, so its result is ignored. Only the
			// Facebook logout result decides success or failure for this case.
			mFacebookManager.logout(getParent(), new FacebookManager.FacebookResultListener() {
				@Override
				public void onSuccess(FacebookResultMessage _message) {
					UnregisterProc(responsehandler);
					LogoutProc(null);
				}

				@Override
				public void onError(FacebookResultMessage _message) {
					Ilovegame.sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
				}
			});
			break;
		case 11:
			if(mFacebookManager != null){
				mFacebookManager.logout(getParent(), null);
			}
			// Here the roles are reversed: Facebook logout is fire-and-forget and Google
			// unregister drives the handler.
			mGoogleManager.unregister(new GoogleManager.GoogleLoginResultListener() {
				@Override
				public void onSuccess(GoogleLoginResultMessage _message) {
					UnregisterProc(responsehandler);
					LogoutProc(null);
				}

				@Override
				public void onError(GoogleLoginResultMessage _message) {
					Ilovegame.sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
				}
			});
			break;
		case 1:
			OAuthLogin.getInstance().unregister(new RequestResultListener() {
				@Override
				public void onSuccess(int _code, String _message) {
					UnregisterProc(responsehandler);
					LogoutProc(null);
				}
				
				@Override
				public void onError(int _code, String _message) {
					
				}
			});
			break;
		case 2:
			kakao.unregister(new KakaoResponseHandler(this) {
				protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
					UnregisterProc(responsehandler);
					LogoutProc(null);
				}
				protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
					try {
						sendCritical(-1, result.getString("message").toString(), responsehandler);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		default:
			// Unlike the other cases, no LogoutProc call follows.
			UnregisterProc(responsehandler);
			break;
		}
	}
	
	public void Register(final ILoveResponseHandler responsehandler) {

		logDebug("ILoveGameSDK_Debug", "Register");

		// Registration needs both stored simple credentials. An empty or null value stops here
		// before any network call.
		if (TextUtils.isEmpty(Settings.get_simpleId()) || TextUtils.isEmpty(Settings.get_simplePassword())) {
			sendCritical(-1, languageManager.getMessage(20), responsehandler);
			return;
		}
		if (startup(responsehandler)) {
			// An existing session is dropped and its key set to "none" before registering. The old
			// session is gone even if the request then fails.
			if(Settings.get_islogin()){
				Settings.set_islogin(false);
				Settings.set_private_key("none");
			}				
			httpClient.doRegister(Settings.get_simpleId(),Settings.get_simplePassword(),"", "", "", new ILoveResponseHandler(){

				@Override public void onSuccess(int statusCode , JSONObject result)
				{
					setTracking("Register success");
					int errcode = 0;
					JSONObject responseData = null;
					try
					{
						JSONObject response = new JSONObject(result.toString());
						// The handler gets the server's "result" field as the code, not the HTTP
						// status. If the body does not parse, the caller gets -999 instead of a
						// success.
						errcode = response.getInt("result");
						responseData = response;
					} catch (JSONException e1) {
						e1.printStackTrace();
						sendCritical(-999, languageManager.getMessage(4), responsehandler);
						return;
					}

					if(responsehandler != null)
						responsehandler.sendSuccessMessage(errcode, responseData);
				}

				@Override public void onFailure( int statusCode , JSONObject result)
				{
					setTracking("Register failed");
					JSONObject responseData = null;
					try {
						// If the body does not parse, responseData stays null and the handler gets
						// a null payload.
						responseData = new JSONObject(result.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
					if(responsehandler != null)
						responsehandler.SendErrorMessage(statusCode, responseData);						
				}
			});
		}
	}

	/**
	 * CONNECTING counts as connected, so a request may still start before the link is usable.
	 * Mobile is checked only when Wi-Fi is neither connected nor connecting.
	 */
	static boolean IsConnect(){
		logDebug("ILoveGameSDK_Debug", "IsConnect");
		 
		try
		{
		    ConnectivityManager conMan = (ConnectivityManager) getParent().getSystemService(Context.CONNECTIVITY_SERVICE);

		    //wifi 통신 상태 체크
		    NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		    if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
		        return true;
		    }

		    //mobile 통신 상태 체크
		    NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

		   
		    if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
		        return true;
		    }

	   return false;

		} catch (NullPointerException e) {
		}
		return false;
	}

	private void setReferrer(final String referrer, int type) {

		logDebug("ILoveGameSDK_Debug", "setReferrer - referrer : " + referrer +  ", type : " + type);

		// A null handler means startup problems are not reported. The referrer result is only
		// logged.
		if(startup(null))
		{
			httpClient.doReferrer(referrer, type, new ILoveResponseHandler(){
				@Override public void onSuccess(int statusCode , JSONObject result)
				{
					logDebug("referrer success-" + referrer +"," +result.toString());
					
				}
				@Override public void onFailure( int statusCode , JSONObject result)
				{
					logError("referrer failed-" + result.toString());
				}
				
			});
		}
	}

	public boolean sendMessage(String username, String templateId, final ILoveResponseHandler responsehandler) {

		logDebug("ILoveGameSDK_Debug", "sendMessage - username : " + username +  ", templateId : " + templateId);

		if (startup(responsehandler) == false)
			return false;
		if (Islogin(responsehandler) == false)
			return false;

		String userid = "";
		try {
			// The first friend whose "username" matches wins. A JSON error ends the scan and keeps
			// whatever id was found so far.
			for(int i = 0;i<Settings.get_global_friendlists().length();i++){
				JSONObject obj = Settings.get_global_friendlists().getJSONObject(i);
				if(username.equals(obj.getString("username"))){
					userid = obj.getString("id");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// An empty id means the friend is not in the cached list, so nothing is sent.
		if(userid.length() <= 0){
			sendCritical(-1, "이용자를 찾을 수 없습니다.", responsehandler);
			return false;
		}
		
		final String nickname = Settings.get_nickname();
		final String excuteurl = Settings.get_kakao_executeurl();

		final HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
		linkMessageMetaInfo.put("message", "");
		linkMessageMetaInfo.put("sender_nick", nickname);
		linkMessageMetaInfo.put("executeurl", excuteurl);

		kakao.sendLinkMessage(getParent(), new KakaoResponseHandler(this.getApplicationContext()) {
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				if(responsehandler != null)
					responsehandler.sendSuccessMessage(1, result);
				
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Log.d("ILoveGameSDK", "httpStatus="+httpStatus + " kakaoStatus="+kakaoStatus+" result="+result.toString());
				

				String sErrorMessage = "";
				// Known Kakao status codes get fixed user messages. Any other code falls back to
				// the server's "message", or "" if it is absent.
				switch(kakaoStatus) {
				case -10:
					sErrorMessage = "해당 사용자의 카카오 계정 정보를 찾을 수 없습니다.";
					break;
				case -11:
					sErrorMessage = "탈퇴한 사용자 입니다.";
					break;
				case -13:
					sErrorMessage = "등록되지 않은 사용자 입니다.";
					break;
				case -14:
				case -16:
				case -17:
					sErrorMessage = "메시지 수신을 차단한 사용자 입니다.";
					break;
				case -31:
					sErrorMessage = "이미 초대한 사용자 입니다.";
					break;
				case -32:
					sErrorMessage = "1일\u00a0초대\u00a0횟수\u00a030회를\u00a0초과하였습니다.";
					break;
				default:
					sErrorMessage = result.optString("message");
					break;
				}
				
				JSONObject responseData = new JSONObject();
				try {
					responseData.put("error", sErrorMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Errors always reach the caller as code -1 with {"error": message}.
				if(responsehandler != null)
					responsehandler.SendErrorMessage(-1, responseData);
			}
		}, userid, templateId, linkMessageMetaInfo);

		// True only means the request was handed to Kakao. Delivery is reported through the
		// handler.
		return true;
	}
	
	/**
	 * 이용자에게 공격한다.
	 * @param username
	 * @param isWin
	 * @param responsehandler
	 */
	public void attack(final String username, final boolean isWin, final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "attack - username : " + username +  ", isWin : " + isWin);

		String userid = "";
		try {
			for(int i = 0;i<Settings.get_global_friendlists().length();i++){
				JSONObject obj = Settings.get_global_friendlists().getJSONObject(i);
				if(username.equals(obj.getString("username"))){
					userid = obj.getString("id");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(userid.length() <= 0){
			sendCritical(-1, "ID not found", responsehandler);
		} else {
			// Both branches call attackSuccess. The switch only marks where login-type-specific
			// handling would go.
			switch(Settings.get_logintype())
			{
			case 2:
				attackSuccess(username, isWin, responsehandler);
				break;
			default:
				attackSuccess(username, isWin, responsehandler);
				break;
			}
		}
	}
	
	
	private void attackSuccess(final String username, final boolean isWin, final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "attackSuccess - username : " + username +  ", isWin : " + isWin);

		int iswin = isWin ? 1:0;
		httpClient.doAttack(username,iswin, new ILoveResponseHandler(){
			@Override public void onSuccess(int statusCode , JSONObject result)
			{
				JSONObject responseData = null;
				try {
					JSONObject response = new JSONObject(result.toString());
					responseData = response;
					// The HTTP status is replaced by the server "result" code. If parsing fails,
					// the HTTP status is kept and responseData stays null.
					statusCode = response.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
				// The cached list is rebuilt with "attack" set to "0" for the attacked friend. An
				// empty list is left untouched.
				JSONArray newlist = new JSONArray(new ArrayList<String>());
				JSONArray json = Settings.get_global_friendlists();
				if(json.length() > 0){
					try {
						for(int i = 0;i<json.length();i++){
							JSONObject obj = json.getJSONObject(i);
							if(username.equals(obj.get("username"))){
								obj.put("attack", "0");
							}
							newlist.put(obj);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					Settings.set_global_friendlists(newlist);
				}
				
				if(responsehandler != null)
					responsehandler.sendSuccessMessage(statusCode, responseData);
			}

			@Override public void onFailure( int statusCode , JSONObject result)
			{
				
				if(responsehandler != null)
					responsehandler.SendErrorMessage(statusCode, result);
			}
			
		});
	}

	@Deprecated
	public boolean sendPush(String username, String message, final ILoveResponseHandler responsehandler) {

		logDebug("ILoveGameSDK_Debug", "sendPush - username : " + username +  ", message : " + message);

		if (startup(responsehandler) == false)
			return false;
		if (Islogin(responsehandler) == false)
			return false;
		if(username.length() <= 0){
			sendCritical(-1, "username is empty.", responsehandler);
			return false;
		}
		if(message.length() <= 0){
			sendCritical(-1, "message is empty.", responsehandler);
			return false;
		}
		
		httpClient.doSendPush(username, message, new ILoveResponseHandler(){
			@Override public void onSuccess(int statusCode , JSONObject result)
			{
				// Starts as the HTTP status and is replaced by "result" only when the body parses.
				int errcode = statusCode;
				JSONObject responseData = null;
				try {
					JSONObject response = new JSONObject(result.toString());
					responseData = response;
					errcode = response.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(responsehandler != null)
					responsehandler.sendSuccessMessage(errcode, responseData);
			}

			@Override public void onFailure( int statusCode , JSONObject result)
			{
				if(responsehandler != null)
					responsehandler.SendErrorMessage(statusCode, result);
				
			}
			
		});
		
		return true;
	}

	/**
	 * 페이스북에 포스팅 한다.
	 * @param name : 친구들에게 포스팅 되는 타이틀로 출력된다.
	 * @param caption : 이미지 아래에 포스팅 되는 내용.
	 * @param description : 이미지 아래에 포스팅 되는 내용.
	 * @param link : attach some website with image,name, caption, description.
	 * @param picture : attach some image
	 * @param post_type : reaction type
	 * @param responsehandler
	 */
	public void sendFacebookPost(final String name, final String caption,
			final String description, final String link, String picture, final String post_type, final ILoveResponseHandler responsehandler) {

		logDebug("ILoveGameSDK_Debug", "sendFacebookPost - name : " + name +  ", caption : " + caption + 
				", description : " + description + ", link : " + link + ", picture : " + picture + 
				", post_type : " + post_type);

		// Posting is allowed only for login type 4, the case that uses the Facebook manager in
		// Unregister.
		if(Settings.get_logintype() != 4){
			sendCritical(-1, "Not support the facebook.", responsehandler);
			return;
		}
		else
		{
			if (!IsConnect())  {
				sendCritical(-4, languageManager.getMessage(4), responsehandler);
				return;
			}
			else if (!Settings.is_sdkinit()) {
				startup(responsehandler);
				return;
			}

			if (!Islogin(responsehandler)) {
				return;
			}

			// The message argument is always "".
			mFacebookManager.post(getParent(), name, "", caption, description, link, picture, new FacebookManager.FacebookResultListener() {

				@Override
				public void onSuccess(final FacebookResultMessage _message) {
					JSONObject responseData = new JSONObject();
					try {
						responseData.put("message", _message.getMessage());
						// The server is told about the post only when post_type is non-empty. That
						// request has no handler, so its outcome is ignored.
						if(post_type != null && !TextUtils.isEmpty(post_type))
							httpClient.doSendPosting(Settings.get_serverid(), post_type, null);

						if(responsehandler != null)
							responsehandler.onSuccess(1000, responseData);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(FacebookResultMessage _message) {
					if(responsehandler != null)
						sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
				}
			});
		}
	}

	public void showRecommandUI(Activity _activity, int nRequestCode) {
		// The activity reaches back to this instance through a static reference, so this must be
		// set before the activity starts.
		FriendRecommandActivity.setIloveAPI(this);			
		Intent intent = new Intent( _activity, FriendRecommandActivity.class );
		_activity.startActivityForResult( intent, nRequestCode );
	}

	/**
	 * The host activity has to forward its results here, or the Google and Facebook login flows
	 * never complete.
	 */
	public void onRecommandActivityResult(final Activity activity, final int requestCode, final int resultCode, Intent data) {
		logDebug("ILoveGameSDK_Debug", "onActivityResult - requestCode : " + requestCode + 
				", resultCode : " + resultCode);

		if(mGoogleManager != null)
			mGoogleManager.onActivityResult(requestCode, resultCode, data);

		if(mFacebookManager != null)
			mFacebookManager.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void sendRecommand(final Activity activity, RECOMMAND type) {

		switch(type)
		{
		case GOOGLEPLUS:
			// The manager is created lazily on first use. Later calls reuse it and log in again
			// only when it is not open.
			if(mGoogleManager == null) {
				if(!Settings.get_isUseGooglePlayService()) {
					mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), false);
				} else {
					mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), true);
				}

				mGoogleManager.login(activity, new GoogleManager.GoogleLoginResultListener() {
					@Override
					public void onSuccess(GoogleLoginResultMessage _message) {
						mGoogleManager.sendPost(activity);
					}

					@Override
					public void onError(GoogleLoginResultMessage _message) {
						Toast.makeText(activity, languageManager.getMessage(9), Toast.LENGTH_LONG).show();
					}
				});
			} else {
				if(mGoogleManager.isOpened()) {
					mGoogleManager.sendPost(activity);
				} else {
					mGoogleManager.login(activity, new GoogleManager.GoogleLoginResultListener() {
						@Override
						public void onSuccess(GoogleLoginResultMessage _message) {
							mGoogleManager.sendPost(activity);
						}

						@Override
						public void onError(GoogleLoginResultMessage _message) {
							Toast.makeText(activity, languageManager.getMessage(9), Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			break;
		case FACEBOOK:
			if(mFacebookManager == null) {
				mFacebookManager = new FacebookManager(languageManager.getCurrentLanguageCode());
				mFacebookManager.initSession(activity);
				// The session listener only shows a toast when the session is not open. A null
				// session is ignored.
				mFacebookManager.setSessionStatusListener(new FacebookManager.FacebookSessionStatusListener() {

					@Override
					public void onSessionStatus(Session _session) {
						if(_session == null) return;
						if(_session.isOpened()) {
						} else {
							Toast.makeText(activity, languageManager.getMessage(9), Toast.LENGTH_LONG).show();
						}
					}
				});

				mFacebookManager.login(activity, new FacebookManager.FacebookResultListener() {
					@Override
					public void onSuccess(FacebookResultMessage _message) {
						mFacebookManager.post(activity,"name","message", "caption", "description", "http://www.ilovegame.co.kr", "", new FacebookManager.FacebookResultListener()
						{
							@Override
							public void onError( FacebookResultMessage _message ) {
								Toast.makeText(activity, _message.getMessage(), 1).show();
							}

							@Override
							public void onSuccess( FacebookResultMessage _message ) {
							}
						});
					}

					@Override
					public void onError(FacebookResultMessage _message) {
						Toast.makeText(activity, _message.getMessage(), 1).show();
					}
				});
			} else {
				if(mFacebookManager.isOpened()) {
					mFacebookManager.post(activity,"name","message", "caption", "description", "http://www.ilovegame.co.kr", "", new FacebookManager.FacebookResultListener()
					{
						@Override
						public void onError( FacebookResultMessage _message ) {
							Toast.makeText(activity, _message.getMessage(), 1).show();
						}

						@Override
						public void onSuccess( FacebookResultMessage _message ) {

						}
					});
				} else {
					mFacebookManager.login(activity, new FacebookManager.FacebookResultListener() {
						@Override
						public void onSuccess(FacebookResultMessage _message) {
							mFacebookManager.post(activity,"name","message", "caption", "description", "http://www.ilovegame.co.kr", "", new FacebookManager.FacebookResultListener()
							{
								@Override
								public void onError( FacebookResultMessage _message ) {
									Toast.makeText(activity, _message.getMessage(), 1).show();
								}

								@Override
								public void onSuccess( FacebookResultMessage _message ) {

								}
							});
						}

						@Override
						public void onError(FacebookResultMessage _message) {
							Toast.makeText(activity, _message.getMessage(), 1).show();
						}
					});
				}
			}

			break;
		case KAKAOLINK:
			// No action is taken for this type.
			break;
		}
	}
	
}
