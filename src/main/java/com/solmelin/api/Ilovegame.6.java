package com.solmelin.api;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import com.solmelin.layout.AgreementDialog;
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
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for login and profile calls. Most state is static, so every instance shares the
 * login popup flag, the HTTP client and the last response handler.
 */
public class Ilovegame extends Application {

    private static SharedPreferences prefs = null;
    private static Activity mainActivity = null;
    private static Object loginresponsehandler = null;

    /**************************************************************************************************************
     * 약관 동의 팝업
     **************************************************************************************************************/
    public static AgreementDialog agreementDialog = null;

    /**************************************************************************************************************
     * Login/Bind/Logout 관련 (config , init , login , bind , logout)
     **************************************************************************************************************/
    private static int g_lastlogintype = 0;
    private static int g_lastgrouptype = 0;

    private static HttpRequest httpClient = null;
    /**
     * Set while the Naver login screen is open, so a second token check does not open another
     * login screen on top of it.
     */
    private static Boolean is_loginPop = false;

    /**
     * Set while a login is run to bind an account. A Facebook login failure reads this flag and
     * then clears it.
     */
    public static Boolean is_Binding = false;
    private Kakao kakao;
    private GoogleManager mGoogleManager;
    private MultiLanguageManager languageManager;
    private FacebookManager mFacebookManager;

    private AuthManager authManager;

    //Login
    public void Login(final ILoveResponseHandler responsehandler) {
        logDebug("ILoveGameSDK_Debug","Login");

        // Without a network connection the call reports -4 and goes no further.
        if (!IsConnect()) {
            sendCritical(-4, languageManager.getMessage(4), responsehandler);
        }
        else {
            //SDK 초기화 체크
            if (!Settings.is_sdkinit()) {
                // When startup succeeds, this call ends here. The login-type checks below run only
                // on a later call, once the SDK reports itself as initialised.
                if (startup(responsehandler) == false) {
                    return;
                }

            }

            //저장된 로그인 타입이 1이면 LoginOther로 처리합니다.
            else if (prefs.getInt("logintype", 0) == 1) {
                LoginOther(1, responsehandler);
            } else if (checkHackApp()) {
                //해킹 앱이 존재합니다.
                JSONObject json = GetErrorMessage(languageManager.getMessage(998/*code*/));
                if (responsehandler != null) {
                    responsehandler.sendSuccessMessage(4000/*internalcode*/, json);
                }
            } else {
                //마지막 로그인 타입, 그룹 아이디를 설정합니다.

                Settings.set_logintype(g_lastlogintype);

                Settings.set_group_id(g_lastgrouptype);
                loginresponsehandler = responsehandler;

                //이전 로그인 상태를 리셋해줍니다.
                if (Settings.get_islogin()) {
                    Settings.set_islogin(false);
                    Settings.set_private_key("none");
                }

                switch (Settings.get_logintype()) {
                    case 1:

                        // An existing OAuth token skips the provider screen and goes straight to
                        // the local user step.
                        if(OAuthLogin.getInstance().hasToken()){

                            localUser(responsehandler);
                        }else {
                            OAuthLogin.getInstance().login(getParent(), new RequestResultListener() {
                                    @Override
                                    public void onSuccess(int _code, String _message) {
                                        localUser(responsehandler);
                                    }

                                    @Override
                                    public void onError(int _code, String _message) {
                                        sendCritical(-1, _message, responsehandler);
                                    }
                            });

                        }
                        break;
                    case 2:

                        // Kakao follows the same pattern. Stored tokens skip the Kakao login
                        // screen.
                        if (kakao.hasTokens()) {
                            localUser(responsehandler);
                        } else
                        {
                            kakao.login(getParent(), new KakaoResponseHandler(getApplicationContext()){
                                @Override
                                public void onComplete(int httpstatus, int statuscode, JSONObject result) {
                                    localUser( responsehandler);
                                }
                                @Override
                                public void onError(int httpstatus, int statuscode, JSONObject result) {
                                    try {
                                        logError(result.getString("message"));
                                        sendCritical(-1,result.getString("message"), responsehandler);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                        }

                        break;
                    // Types 5 and 6 start nothing and send no callback.
                    case 5:
                    case 6:
                        break;
                    case 3:
                        // authManager may be unset if the Naver SDK failed to start, so the
                        // failure is reported here instead.
                        if (authManager == null) {
                            sendCritical(-1, "네이버 SDK 초기화에 실패했습니다.", responsehandler);
                            break;
                        }
                        authManager.isValidToken(new TokenCheckEventListener() {
                            @Override
                            public void onValid() {

                                ProfileManager profileManager = ProfileManager.getInstance();

                                //사용자 정보를 요청합니다.
                                profileManager.getMyProfile(new GetMyProfileEventListener() {

                                    @Override
                                    public void onSuccess(Bundle bundle) {

                                        try {
                                            JSONObject responseData = new JSONObject(bundle.getString("result"));
                                            LoginProc(responseData.getString("memberNo"), "no password", "", responseData.getString("nickname"), "", "", "", false, responsehandler);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(ErrorResult errorResult) {
                                        sendCritical(-1, errorResult.getMessage(), responsehandler);

                                        logError("로그인 오류가 발생했습니다.\n"
                                                + errorResult.getCode() + ":" + errorResult.getMessage());
                                    }

                                });
                            }

                            @Override
                            public void onInvalid() {
                                // Only one Naver login screen at a time. The flag is cleared on
                                // success, cancel and error.
                                if (is_loginPop == false) {
                                    is_loginPop = true;
                                    authManager.login(new LoginEventListener() {

                                        @Override
                                        public void onSuccess(Bundle bundle) {
                                            JSONObject responseData = null;
                                            try {
                                                responseData = new JSONObject(bundle.getString("result"));
                                                LoginProc(responseData.getString("memberNo"), "no password", "", responseData.getString("nickname"), "", "", "", false, responsehandler);
                                                is_loginPop = false;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }



                                        }

                                        @Override
                                        public void onCancel() {
                                            is_loginPop = false;
                                            // Cancelling is reported as an error with the
                                            // localised message 2.
                                            sendCritical(-1, languageManager.getMessage(2), responsehandler);
                                        }

                                        @Override
                                        public void onError(ErrorResult errorResult) {
                                            is_loginPop = false;
                                            sendCritical(-1, errorResult.getMessage(), responsehandler);
                                            logError("로그인 오류가 발생했습니다.\n"
                                                    + errorResult.getCode() + ":" + errorResult.getMessage());
                                        }




                                    });
                                }
                            }

                            @Override
                            public void onError(ErrorResult errorResult) {
                                logError(errorResult.getMessage());
                            }
                        });
                        break;
                    case 4:
                        if (mFacebookManager.isOpened()) {
                            localUser(responsehandler);
                        } else {

                            mFacebookManager.login(getParent(), new FacebookManager.FacebookResultListener() {
                                @Override
                                public void onSuccess(FacebookResultMessage _message ) {
                                    localUser(responsehandler);
                                }
                                @Override
                                public void onError(FacebookResultMessage _message) {
                                    // When a bind attempt fails, the type and group are set to 9
                                    // and 1 before the error is sent. The binding flag is cleared
                                    // so the next failure is not treated as a bind.
                                    if(is_Binding){
                                        Settings.set_logintype(9);
                                        Settings.set_group_id(1);
                                        is_Binding = false;
                                    }
                                    sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
                                }

                            });
                        }

                        break;
                    // Type 10 needs no provider step and goes straight to the local user step.
                    case 10:
                        localUser(responsehandler);
                        break;
                    case 11:

                        if(mGoogleManager.isOpened()) {
                            localUser(responsehandler);
                        } else {
                            // When the agreement popup is enabled, the Google login starts only
                            // from the popup's agree button.
                            if(Settings.get_isVisibleAgreePopup()) {
                                final Ilovegame iLoveApi = this;
                                final GoogleManager googleLoginManager = mGoogleManager;
                                showAgreementPopup(iLoveApi, googleLoginManager, responsehandler);
                            } else {
                                mGoogleManager.login(getParent(), new GoogleManager.GoogleLoginResultListener() {
                                    @Override
                                    public void onError(GoogleLoginResultMessage _message) {
                                        sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
                                    }
                                    @Override
                                    public void onSuccess(GoogleLoginResultMessage _message) {
                                        localUser(responsehandler);
                                    }
                                });
                            }
                        }

                        break;
                    default:
                        // Unknown types are only logged. The handler gets no callback.
                        Log.d("ILoveGameSDK", "Unknown login type. login type = " + Settings.get_logintype());
                        break;
                }
            }
            }
    }

    /**
     * 약관 동의 팝업을 보여주고, 동의하면 구글 로그인을 진행합니다.
     * @param iLoveApi
     * @param googleLoginManager
     * @param responsehandler
     */
    private void showAgreementPopup(final Ilovegame iLoveApi, final GoogleManager googleLoginManager, final Object responsehandler) {
        logDebug("ILoveGameSDK_Debug", "showAgreementPopup");

        agreementDialog = new AgreementDialog(mainActivity, languageManager.getCurrentLanguageCode());
        agreementDialog.setAgreedListener(new AgreementDialog.AgreedClickListener() {
            @Override
            public void onShowAgreement() {
                openAgreement();
                // hide, not dismiss, so the same dialog can be shown again after the full terms
                // have been viewed.
                agreementDialog.hide();
            }

            @Override
            public void onAgreed() {
                googleLoginManager.login(getParent(), new GoogleManager.GoogleLoginResultListener() {
                    @Override
                    public void onError(GoogleLoginResultMessage _message) {
                        sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
                    }
                    @Override
                    public void onSuccess(GoogleLoginResultMessage _message) {
                        iLoveApi.localUser(responsehandler);
                    }
                });
                // Dismissed right after the login starts. The login result arrives through the
                // listener.
                agreementDialog.dismiss();
            }
        });
        agreementDialog.setCancelable(false);
        agreementDialog.setCanceledOnTouchOutside(false);
        agreementDialog.show();
    }

    /**************************************************************************************************************
     * 프로필 관련 (getuserID, getnickname, getuserProfile)
     **************************************************************************************************************/
    public String get_nickname()
    {
        logDebug("ILoveGameSDK_Debug","get_nickname");
        return Settings.get_nickname();
    }
    public String get_profileimageurl()
    {
        logDebug("ILoveGameSDK_Debug","get_profileimageurl");
        return Settings.get_profileimageurl();
    }
    @Deprecated
    public String get_hashedtoken()
    {
        logDebug("ILoveGameSDK_Debug","get_hashedtoken");
        return Settings.get_hashedtoken();
    }
    public String get_username()
    {
        logDebug("ILoveGameSDK_Debug","get_username");
        // Returns "" rather than the stored name while no login is active.
        return (Settings.get_islogin() == false) ? "" : Settings.get_username();
    }

    @Deprecated
    public String get_user_id()
    {
        logDebug("ILoveGameSDK_Debug","get_user_id");
        return (Settings.get_islogin() == false) ? "" : Settings.get_user_id();
    }

    public String show_user_id(){
        logDebug("ILoveGameSDK_Debug","show_user_id - "+Settings.get_user_id());
        return (Settings.get_islogin() == false) ? "" : Settings.get_user_id();
    }

    public String get_simpleId(){
        logDebug("ILoveGameSDK_Debug","get_simpleId - "+Settings.get_simpleId());
        return Settings.get_simpleId();
    }

    public String get_simplePassword(){
        logDebug("ILoveGameSDK_Debug","get_simplePassword");
        return Settings.get_simplePassword();
    }

    public String get_simpleEmail(){
        logDebug("ILoveGameSDK_Debug","get_simpleEmail - "+Settings.get_email());
        return Settings.get_email();
    }

    public void set_simpleId(final String _id){
        logDebug("ILoveGameSDK_Debug","set_simpleId - _id : "+ _id);
        Settings.set_simpleId(_id);
    }

    public void set_simplePassword(final String _password){
        logDebug("ILoveGameSDK_Debug","set_simplePassword");
        Settings.set_simplePassword(_password);
    }

    public void set_simpleEmail(final String _email) {
        logDebug("ILoveGameSDK_Debug", "set_simpleEmail - _email : " + _email);
        Settings.set_email(_email);
    }

    /**
     * Returns "" when the key is missing or not readable as a string.
     */
    public String getMessage(JSONObject result,String name){
        logDebug("ILoveGameSDK_Debug", "getMessage - name : " + name);

        String message="";
        try {
            message = (String)result.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
    /**
     * Turns message receiving on or off on the server, then updates the user's own entry in the
     * cached friend list to match.
     */
    public void setMessageBlock(final boolean enable, final ILoveResponseHandler responsehandler)
    {
        logDebug("ILoveGameSDK_Debug","setMessageBlock - enable : "+enable);
        // For Kakao logins (type 2), a block set on the Kakao side must be lifted there first. The
        // request is not sent.
        if (Settings.get_logintype() == 2
                && Settings.is_messageblocked() ) {
            sendCritical(-1, "카카오톡에서 먼저 수신설정을 허용해야 합니다.", responsehandler);
            return ;
        }

        // The server takes 1 to block and 0 to unblock.
        httpClient.doMessageBlock(enable ? 1 : 0,  new ILoveResponseHandler() {
            @Override
            public void onSuccess( int statusCode, JSONObject result) {

                //friends_list 에서 본인 메시지 블록정보를 업데이트 한다.

                JSONArray newlist = new JSONArray( new ArrayList() );
                JSONArray json    = Settings.get_global_friendlists();
                try {
                    for (int i = 0 ; i < json.length() ; i++) {
                        JSONObject obj = json.getJSONObject(i);
                        // Matches the current user's entry by username. When logged out,
                        // get_username returns "", so only an entry with an empty username would
                        // match.
                        if ( get_username().equals(obj.get("username"))) {
                            // Stored as strings: "0" hides the user when blocking, and "1" shows
                            // the user when unblocking.
                            if (enable)
                                obj.put("is_visible","0");
                            else
                                obj.put("is_visible","1");
                        }
                        newlist.put( obj );
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cached list is replaced by the rebuilt copy rather than edited in place.
                Settings.set_global_friendlists( newlist );

                if (responsehandler != null) {
                    responsehandler.sendSuccessMessage(1000, result);
                }

            }
            @Override
            public void onFailure(int statusCode, JSONObject result) {
                if (responsehandler != null) {
                    responsehandler.SendErrorMessage(statusCode, result);
                }
            }
        });
    }
}
