package com.solmelin.api;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import com.solmelin.listener.LoginResponseListener;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.model.people.Person;
import com.ilovegame.OAuthLogin;
import com.ilovegame.RequestResultListener;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.auth.listener.LoginEventListener;
import com.nhn.mgc.sdk.auth.listener.TokenCheckEventListener;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.nhn.mgc.sdk.profile.ProfileManager;
import com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass that routes logins and account linking across providers. Session state
 * lives in static fields, so it is shared by every caller in the process. Provider callbacks
 * report to the listener passed in through sendSuccess or sendCritical.
 */
public class Ilovegame extends Application{

    private static SharedPreferences prefs = null;
    public static Boolean is_Binding = false;

    private static Object loginresponsehandler=null;

    //////네이버 아이디/////
    private AuthManager authManager;
    private static Boolean is_loginPop = false;

    /**
     * Holds the login type in use before ConnectSSO or disConnectLink switch it to 4 or 11. Every
     * callback path puts it back, so only one link operation should run at a time. A second call
     * would overwrite the saved value.
     */
    private static int g_lastlogintype = 0;
    private static int g_lastgrouptype = 0;
    private static HttpRequest httpClient = null;
    // Other API
    private FacebookManager mFacebookManager; //Facebook
    private GoogleManager mGoogleManager; //Google
    private MultiLanguageManager languageManager;
    private Kakao kakao;

    /**
     * Switches to another login type and starts that login. It first checks connectivity (-4 plus
     * message 4 when offline). If the SDK is not initialised, it hands the handler to startup and
     * returns without logging in. Only types 1 and 9 start a login; any other type falls through
     * after the session is cleared.
     */
    public void LoginOther(int logintype, final Object responsehandler)
    {
        logDebug("ILoveGameSDK_Debug", "LoginOther - logintype : " + logintype);
        if(IsConnect()==false) {
            sendCritical(-4, languageManager.getMessage(4) ,responsehandler);
            return;
        }

        if(Settings.is_sdkinit()==false){
            startup(responsehandler);
            return;
        }

        loginresponsehandler=responsehandler;

        // Type 9 must end an existing Facebook session (type 4) before the type is overwritten.
        // After set_logintype(9), get_logintype() would no longer report 4.
        if(logintype == 9) {
            //Facebook logout
            if(get_logintype() == 4 && mFacebookManager != null){
                mFacebookManager.logout(null, null);
            }

            Settings.set_logintype(9);
            Settings.set_group_id(1);
        }

        // Runs after the type is set for 9, so the managers are initialised with the new type in
        // place.
        initManager();

        // Drops the previous session before a new login. private_key is reset to "none" rather
        // than left stale.
        if(Settings.get_islogin()==true)
        {
            Settings.set_islogin(false);
            Settings.set_private_key("none");
        }

        switch(logintype)
        {
            case 1:
                Settings.set_logintype(1);
                Settings.set_group_id(1);
                OAuthLogin.getInstance().setActivity(getParent());
                OAuthLogin.getInstance().setContext(getApplicationContext());
                // With a stored token the login goes straight to localUser. prefs are written only
                // after a fresh OAuth login succeeds.
                if(OAuthLogin.getInstance().hasToken()==true)
                {
                    localUser(responsehandler);
                }
                else
                {
                    OAuthLogin.getInstance().login(getParent(), new RequestResultListener() {
                        @Override
                        public void onSuccess(int _code, String _message) {
                            // Persists type and group so the next Login() call can read
                            // "logintype" and take the type 1 branch.
                            SharedPreferences.Editor pEditor = prefs.edit();
                            pEditor.putInt("logintype", Settings.get_logintype());
                            pEditor.putInt("grouptype", Settings.get_group_id());
                            pEditor.commit();
                            localUser(responsehandler);
                        }

                        @Override
                        public void onError(int _code, String _message) {
                            sendCritical(-1, _message ,responsehandler);
                        }
                    });
                }
                break;

            case 9:

                // Type 9 needs no provider login. Type 9 and group 1 were set above, then saved
                // under the same keys Login() reads.
                SharedPreferences.Editor pEditor = prefs.edit();
                pEditor.putInt("logintype", Settings.get_logintype());
                pEditor.putInt("grouptype", Settings.get_group_id());
                pEditor.commit();

                localUser(responsehandler);
                break;


            default:
                break;

        }

    }

    /**
     * Reads the local link flag that ConnectSSO sets after the server answers with 1000.
     */
    public boolean getGoogleLinkEnabled() {
        return Settings.get_link_info("google");
    }

    public boolean getFacebookLinkEnabled() {
        return Settings.get_link_info("facebook");
    }

    /**
     * Unlinks a Facebook (4) or Google (11) account from the current user. The provider ID is read
     * from an open provider session and then sent to the server with the username. Any other type
     * does nothing.
     */
    public void disConnectLink(final int nLoginType, final ILoveResponseHandler responseHandler){
        logDebug("ILoveGameSDK_Debug", "disConnectSSO");
        if(IsConnect()==false) {
            sendCritical(-4, languageManager.getMessage(4) ,responseHandler);
            return;
        }

        g_lastlogintype = Settings.get_logintype();

        switch(nLoginType)
        {
            case 4: //FaceBook
                // The type is switched to 4 before initManager, so that call runs with type 4 in
                // place. Each callback below restores g_lastlogintype.
                Settings.set_logintype(4);
                initManager();
                // Facebook has to be logged in to read the user's ID. It is then logged out before
                // the server is told to unlink.
                mFacebookManager.login(getParent(), new FacebookManager.FacebookResultListener() {
                    @Override
                    public void onSuccess(FacebookResultMessage _message) {
                        mFacebookManager.localUser(new FacebookManager.FacebookLocalUserListener() {
                            @Override
                            public void onSuccess(int _code, GraphUser me) {
                                final String strFacebookID = me.getId();
                                mFacebookManager.logout(getParent(), new FacebookManager.FacebookResultListener() {
                                    @Override
                                    public void onSuccess(FacebookResultMessage _message) {
                                        Settings.set_logintype(g_lastlogintype);
                                        Settings.remove_sso_info("facebook");

                                        // Server Update
                                        httpClient.doDisconnectLink("facebook", strFacebookID, Settings.get_username(), new ILoveResponseHandler(){
                                            @Override
                                            public void onSuccess(int statusCode, JSONObject result) {
                                                try {
                                                    // The body's "result" replaces the HTTP status. Only
                                                    // 1000 counts as success. If "result" cannot be
                                                    // read, the HTTP status code stays in statusCode.
                                                    statusCode = result.getInt("result");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if(statusCode == 1000) {
                                                    Settings.remove_sso_info("facebook");
                                                    sendSuccess(statusCode, languageManager.getMessage(72) ,responseHandler);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, JSONObject result) {
                                                try {
                                                    sendCritical(-1, result.getString("message") ,responseHandler);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(FacebookResultMessage _message) {
                                        Settings.set_logintype(g_lastlogintype);
                                        sendCritical(_message.getCode(), _message.getMessage() ,responseHandler);
                                    }
                                });
                            }

                            @Override
                            public void onError(FacebookResultMessage _message) {
                                Settings.set_logintype(g_lastlogintype);
                                sendCritical(_message.getCode(), _message.getMessage() ,responseHandler);
                            }
                        });
                    }

                    @Override
                    public void onError(FacebookResultMessage _message) {
                        Settings.set_logintype(g_lastlogintype);
                        sendCritical(_message.getCode(), _message.getMessage() ,responseHandler);
                    }
                });
                break;

            case 11: //GOOGLE
                Settings.set_logintype(11);
                initManager();
                // Google unlinking only works on an already open session. Otherwise the type is
                // restored and -1 "Is Not Login" is sent.
                if(mGoogleManager.isOpened() == true)
                {
                    Person person = mGoogleManager.localUser();
                    final String strGoogleID = person.getId();
                    mGoogleManager.logout( new GoogleManager.GoogleLoginResultListener() {

                        @Override
                        public void onSuccess(GoogleLoginResultMessage _message) {
                            // Type is restored as soon as logout succeeds, before the server call,
                            // so a server failure leaves it restored as well.
                            Settings.set_logintype(g_lastlogintype);

                            // Server Update
                            httpClient.doDisconnectLink("google", strGoogleID, Settings.get_username(), new ILoveResponseHandler(){
                                @Override
                                public void onSuccess(int statusCode, JSONObject result) {
                                    try {
                                        statusCode = result.getInt("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if(statusCode == 1000) {
                                        Settings.remove_sso_info("google");
                                        sendSuccess(statusCode, languageManager.getMessage(73) ,responseHandler);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, JSONObject result) {
                                    try {
                                        sendCritical(-1, result.getString("message") ,responseHandler);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                        @Override
                        public void onError(GoogleLoginResultMessage _message) {
                            Settings.set_logintype(g_lastlogintype);
                            sendCritical(_message.getCode(), _message.getMessage() ,responseHandler);
                        }
                    });
                }
                else
                {
                    Settings.set_logintype(g_lastlogintype);
                    sendCritical(-1, "Is Not Login" ,responseHandler);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Links a Facebook (4) or Google (11) account to the current username. The local link flag is
     * set only when the server returns result 1000.
     */
    public void ConnectSSO(final int nLoginType, final ILoveResponseHandler responseHandler){
        logDebug("ILoveGameSDK_Debug", "ConnectSSO");
        if(IsConnect()==false) {
            sendCritical(-4, languageManager.getMessage(4) ,responseHandler);
            return;
        }

        g_lastlogintype = Settings.get_logintype();

        switch(nLoginType)
        {
            case 4: //FaceBook
                Settings.set_logintype(4);
                initManager();
                mFacebookManager.login(getParent(), new FacebookManager.FacebookResultListener() {
                    @Override
                    public void onSuccess(FacebookResultMessage _message) {
                        mFacebookManager.localUser(new FacebookManager.FacebookLocalUserListener() {
                            @Override
                            public void onSuccess(int _code, GraphUser me) {
                                // Restored before the server call, so the session type is the
                                // previous one whatever the server answers.
                                Settings.set_logintype(g_lastlogintype);
                                final String strFacebookID = me.getId();

                                // Server Update
                                httpClient.doConnectLink("facebook", strFacebookID, Settings.get_username(), new ILoveResponseHandler(){
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject result) {
                                        try {
                                            statusCode = result.getInt("result");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if(statusCode == 1000) {
                                            Settings.insert_link_info("facebook");
                                            sendSuccess(statusCode, languageManager.getMessage(70) ,responseHandler);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, JSONObject result) {
                                        try {
                                            sendCritical(-1, result.getString("message") ,responseHandler);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onError(FacebookResultMessage _message) {
                                Settings.set_logintype(g_lastlogintype);
                                sendCritical(_message.getCode(), _message.getMessage() ,responseHandler);
                            }
                        });
                    }

                    @Override
                    public void onError(FacebookResultMessage _message) {
                        Settings.set_logintype(g_lastlogintype);
                        sendCritical(_message.getCode(), _message.getMessage() ,responseHandler);
                    }
                });
                break;

            case 11: //GOOGLE
                Settings.set_logintype(11);
                initManager();
                // Google 로그인 팝업은 잠시 지연시킨 뒤에 띄움
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGoogleManager.login(getParent(), new GoogleManager.GoogleLoginResultListener() {
                            @Override
                            public void onError(GoogleLoginResultMessage _message) {
                                Settings.set_logintype(g_lastlogintype);
                                sendCritical(_message.getCode(), _message.getMessage(), responseHandler);
                            }

                            @Override
                            public void onSuccess(GoogleLoginResultMessage _message) {
                                // Type is restored on success before localUser is read. The Google
                                // manager is already open by this point.
                                Settings.set_logintype(g_lastlogintype);
                                Person person = mGoogleManager.localUser();
                                final String strGoogleID = person.getId();

                                // Server Update
                                httpClient.doConnectLink("google", strGoogleID, Settings.get_username(), new ILoveResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject result) {
                                        try {
                                            statusCode = result.getInt("result");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (statusCode == 1000) {
                                            Settings.insert_link_info("google");
                                            sendSuccess(statusCode, languageManager.getMessage(71), responseHandler);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, JSONObject result) {
                                        try {
                                            sendCritical(-1, result.getString("message"), responseHandler);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        });
                    }
                }, 500);
                break;

            default:
                break;
        }
    }

    /**
     * Logs in with the saved or last used type. A stored type 1 in prefs always goes through
     * LoginOther(1). Otherwise the type and group are taken from the static last values, which
     * start at 0.
     */
    public void Login(final LoginResponseListener _listener){
    	logDebug("ILoveGameSDK_Debug", "Login");
        if(IsConnect()==false) {
            sendCritical(-4, languageManager.getMessage(4) ,_listener);
            return;
        }

        if(Settings.is_sdkinit()==false){
            startup(_listener);
            return;
        }

        int logintype = prefs.getInt("logintype", 0);
        if(logintype == 1)
        {
            LoginOther(1, _listener);
        }
        else{
            // When checkHackApp reports true, no login takes place. The listener receives success
            // code 4000 with message 998, so callers must treat 4000 apart from a real login.
            if(checkHackApp()) {
                sendSuccess(4000, languageManager.getMessage(998), _listener);
            } else {
                Settings.set_logintype(g_lastlogintype);
                Settings.set_group_id(g_lastgrouptype);
            loginresponsehandler=_listener;

            // Same session reset as LoginOther: drop the logged-in flag and key before calling a
            // provider.
            if(Settings.get_islogin()==true)
            {
                Settings.set_islogin(false);
                Settings.set_private_key("none");
            }

            switch(Settings.get_logintype())
            {
                // Types 5 and 6 start nothing here.
                case 5:
                    break;
                case 6:
                    break;
                case 10:
                    localUser(_listener);
                    break;
                case 1:
                    if(OAuthLogin.getInstance().hasToken()==true)
                    {
                        localUser(_listener);
                    }
                    else
                    {
                        OAuthLogin.getInstance().login(getParent(), new RequestResultListener() {
                            @Override
                            public void onSuccess(int _code, String _message) {
                                localUser(_listener);
                            }

                            @Override
                            public void onError(int _code, String _message) {
                                sendCritical(-1, _message ,_listener);
                            }
                        });
                    }
                    break;
                case 2:
                    // A stored Kakao token skips the login screen. On completion, localUser builds
                    // the session without checking kakaoStatus.
                    if(kakao.hasTokens()==true)
                    {
                        localUser(_listener);
                    }
                    else
                    {
                        kakao.login(getParent(), new KakaoResponseHandler(getApplicationContext()) {
                            @Override
                            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                                localUser(_listener);
                            }
                            @Override
                            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                                try {
                                    logError(result.getString("message"));
                                    sendCritical(-1, result.getString("message") ,_listener);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    break;
                case 11:
                    if(mGoogleManager.isOpened()==true)
                    {
                        localUser(_listener);
                    }
                    else
                    {
                        // When the agreement popup is enabled, it takes over the Google login and
                        // the listener. This method returns without logging in.
                        if(Settings.get_isVisibleAgreePopup()){
                            showAgreementPopup(this, mGoogleManager, _listener);
                            return;
                        }
                        mGoogleManager.login(getParent(), new GoogleManager.GoogleLoginResultListener() {
                            @Override
                            public void onSuccess(GoogleLoginResultMessage _message) {
                                localUser(_listener);
                            }
                            @Override
                            public void onError(GoogleLoginResultMessage _message) {
                                sendCritical(_message.getCode(), _message.getMessage() ,_listener);
                            }
                        });
                    }
                    break;
                case 4:
                    if(mFacebookManager.isOpened()==true)
                    {
                        localUser(_listener);
                    }
                    else
                    {
                        mFacebookManager.login(getParent(), new FacebookManager.FacebookResultListener() {
                            @Override
                            public void onSuccess(FacebookResultMessage _message) {
                                localUser(_listener);
                            }
                            @Override
                            public void onError(FacebookResultMessage _message) {
                                // A failed Facebook login during binding falls back to type 9 and
                                // group 1 and clears is_Binding. The error is still reported.
                                if(is_Binding) {
                                    Settings.set_logintype(9);
                                    Settings.set_group_id(1);
                                    is_Binding = false;
                                }
                                sendCritical(_message.getCode(), _message.getMessage() ,_listener);
                            }
                        });
                    }
                    break;
                case 3:
                    // authManager can be null if Naver setup did not complete. The type 3 login is
                    // refused with -1 instead of calling through a null reference.
                    if(authManager == null) {
                        sendCritical(-1, "\ub124\uc774\ubc84 SDK \ucd08\uae30\ud654\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4." ,_listener);
                        return;
                    }
                    authManager.isValidToken(new TokenCheckEventListener() {
                        @Override
                        public void onValid() {
                            ProfileManager manager = ProfileManager.getInstance();
                            manager.getMyProfile(new GetMyProfileEventListener() {

                                @Override
                                public void onSuccess(Bundle responseData) {
                                    try {
                                        JSONObject returnObj = new JSONObject(responseData.getString("result"));
                                        // The Naver memberNo is the account ID and the nickname
                                        // the display name. The password argument is a fixed
                                        // literal, because this login carries no password.
                                        LoginProc(returnObj.getString("memberNo"), "no password", "", returnObj.getString("nickname"), "", "", "", false, _listener);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ErrorResult arg0) {
                                    sendCritical(-1, arg0.getMessage() ,_listener);
                                    logError("\ub85c\uadf8\uc778 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n" + arg0.getCode() + ":" + arg0.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onInvalid() {
                            // is_loginPop keeps a second Naver login screen from opening while one
                            // is pending. Success, error and cancel all clear it. While it is set,
                            // further invalid-token checks do nothing.
                            if(is_loginPop == false) {
                                is_loginPop = true;
                                authManager.login(new LoginEventListener() {

                                    @Override
                                    public void onSuccess(Bundle responseData) {
                                        try {
                                            JSONObject returnObj = new JSONObject(responseData.getString("result"));
                                            LoginProc(returnObj.getString("memberNo"), "no password", "", returnObj.getString("nickname"), "", "", "", false, _listener);
                                            is_loginPop = false;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorResult errorResult) {
                                        // 로그인에 실패했을 때 호출됩니다.
                                        is_loginPop = false;
                                        sendCritical(-1, errorResult.getMessage() ,_listener);
                                        logError("\ub85c\uadf8\uc778 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n" + errorResult.getCode() + ":" + errorResult.getMessage());
                                    }

                                    @Override
                                    public void onCancel() {
                                        // 로그인을 취소했을 때 호출됩니다.
                                        is_loginPop = false;
                                        sendCritical(-1, languageManager.getMessage(2) ,_listener);
                                    }
                                });
                            }
                            // Token is invalid
                        }

                        @Override
                        public void onError(ErrorResult arg0) {
                            logError(arg0.getMessage());
                        }
                    });
                    break;

                default:
                    Log.d("ILoveGameSDK", "Unknown login type. login type = "+Settings.get_logintype());
                    break;
            }
            }
        }
    }
}
