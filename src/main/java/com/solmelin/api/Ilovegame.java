package com.solmelin.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.solmelin.layout.AgreementDialog;
import com.solmelin.layout.ExitDialog;
import com.solmelin.layout.ILoveGameWebView;
import com.solmelin.layout.ILoveToastView;
import com.solmelin.layout.NaverPaymentV2;
import com.solmelin.layout.Ticker;
import com.solmelin.layout.WaitCoverView;
import com.solmelin.layout.splash.ChannelSplashView;
import com.solmelin.layout.splash.GoogleChannelSplashView;
import com.solmelin.layout.splash.ILoveGameSplashView;
import com.solmelin.layout.splash.KakaoChannelSplashView;
import com.kakao.api.Kakao;
import com.nhn.mgc.sdk.auth.AuthManager;

import java.io.IOException;
import java.util.ArrayList;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass that the game constructs itself with its token and activity; the
 * constructor runs all initialization. Much of the state is static, so a second instance replaces
 * the context, activity, prefs and billing handler of the first.
 */
public class Ilovegame extends Application {

	public interface ConsumeCheckListener {
		void onFailure(int code, String message);

		void onSuccess(int code, String message);
	}

	public enum RECOMMAND {
		GOOGLEPLUS, FACEBOOK, KAKAOLINK
	}

	public interface onExitListener {
		void onDismiss();

		void onExit();
	}

	public interface onSplashListener {
		void onEnd();
	}

	public interface onWebViewExitListener {
		void onExit();
	}

	private static final String LOG_TAG = "ILoveGameSDK_Debug";
	static final int RC_REQUEST = 10001;
	private static final int RESULT_OK = 1;
	public static final int RESULT_PURCHASE = 258;
	private static final String TAG = "ILoveGameSDK";

	private static Context mainContext = null;
	private static Activity mainActivity = null;
	private static Boolean is_loginPop = false;

	// billing 응답 핸들러
	private static ILoveResponseHandler iloveBillingResponseHandler = null;

	private static HttpRequest httpClient = null;

	public static Boolean is_billStartup = false;
	public static Boolean is_pushStartup = false;
	public static Boolean is_Registered = false;
	public static Boolean is_Intro = false;
	public static Boolean is_Binding = false;

	public static int LOG_DEBUG = 7;
	public static int LOG_ERROR = 3;
	public static int LOG_WARNING = 1;

	private static SharedPreferences prefs = null;

	// Activity ResultActivity Code
	private static int PurchaseActivityResultCode = 78762;
	private static int NaverInAppV2ResultCode = 80000;
	private static int ExitResultCode = 4444;
	private static int CouponResultCode = 7777;

	// login response handler
	private static Object loginresponsehandler = null;
	// validate check for login
	private static boolean is_loginvalid = false;

	private static boolean is_disintro = true; // intro 보여주기 유무
	private static int g_lastlogintype = 0;
	private static int g_lastgrouptype = 0;

	public static AgreementDialog agreementDialog = null;

	/**
	 * Hold the last values read by getCurrentTime and getOldTime.
	 */
	private long cur_Time, old_Time;

	IabHelper mHelper = null;

	public Ilovegame(String token, Activity activity, Context context,
			ILoveResponseHandler responsehandler, String referrrer,
			String language, boolean _isMultiToken) throws IOException {
		super();
		initialize(token, activity, context, responsehandler, referrrer,
				language, _isMultiToken);
	}

	public final int ACTIVITY_STATE_RESUME = -1;
	public final int ACTIVITY_STATE_PAUSE = -2;

	private int mActivityState = 0;

	private AuthManager authManager = null;
	private Kakao kakao = null;
	private JSONArray jArrIgnoreinvitelists = null;
	private FacebookManager mFacebookManager = null;
	private GoogleManager mGoogleManager = null;
	private MultiLanguageManager languageManager = null;

	private boolean mMycardTestMode = false;
	private String mMycardAuthcode = "";

	final String INSTALL_PREFERENCE = "IloveGameSDK";
	final String REFERRAL_URL = "InstallReferral";

	private boolean mIsInitReferral = false;
	private boolean mIsLoginReferral = false;
	private Thread queueReferral = null;
	private boolean mIsRunning = true;

	private WaitCoverView mWaitView = null;

	private int nPrevLevel = 0;
	private int nUserLevel = 0;

	private ILoveToastView mToastView = null;
	private ArrayList<ILoveToastView.Builder> m_toastViewPending = null;
	private Ticker mTicker = null;
	private ArrayList<Ticker.Builder> m_TickerPending = null;

	private boolean isMultiToken = false;

	ExitDialog m_ExitDialog = null;

	private String m_strPreviousServerID = "";
	private String m_strAdbrixPrviousServerID = "";

	private ILoveGameSplashView mIloveGameSplashView = null;
	private ChannelSplashView mChannelSplashView = null;
	private NaverPaymentV2 mNaverPaymentV2 = null;

	// referrer 전송 처리 (1 : init, 2 : login)
	private Handler queueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the thread that created this handler. Message 1 sends the held referrer
			// tagged as init and clears only the init flag, so the referrer survives for a later
			// login send. Message 2 sends it tagged as login, empties it in Settings and ends the
			// polling loop by clearing mIsRunning.
			switch (msg.what) {
			case 1:
				setReferrer(Settings.get_referrer(), 1);
				mIsInitReferral = false;
				break;
			case 2:
				setReferrer(Settings.get_referrer(), 2);
				Settings.set_referrer("");
				mIsLoginReferral = false;
				mIsRunning = false;
				break;
			default:
				break;
			}
		}
	};

	JSONObject jResult = null;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Callbacks that arrive after mHelper is cleared are ignored.
			if (mHelper == null)
				return;

			// Every failure reports status 4 with the IabResult code and a text. The handler is
			// dropped after the first report, so one purchase is answered at most once. If a JSON
			// put throws, the handler still gets whatever was put before it.
			if (result.isFailure()) {
				int statusCode = 4;
				JSONObject responseData = new JSONObject();
				try {
					int responseCode = result.getResponse();
					String message;
					switch (responseCode) {
					case -1007:
						message = "Missing Token";
						break;
					case -1006:
						message = "Unknown Purchase Response";
						break;
					case -1005:
						message = languageManager.getMessage(33);
						break;
					case -1004:
						message = "Send Intent Failed";
						break;
					case -1003:
						message = "Verification Failed";
						break;
					case -1002:
						message = "Bad Response";
						break;
					case -1001:
						message = "Remote Exception";
						break;
					case -1000:
						message = "Error Base";
						break;
					default:
						message = "Unknown Error";
						break;
					}
					responseData.put("code", responseCode);
					responseData.put("message", message);
				} catch (JSONException e) {
					e.printStackTrace();
					logError(e.toString());
				}

				logDebug("Error purchasing: " + result);
				setTrackingEx("InAppPurchase", "ErrorPuchasing");

				if (iloveBillingResponseHandler != null) {
					iloveBillingResponseHandler.SendErrorMessage(statusCode, responseData);
					iloveBillingResponseHandler = null;
				}
			} else if (verifyDeveloperPayload(purchase) == false) {
				logDebug("Error purchasing. Authenticity verification failed.");
			} else {
				logDebug("Purchase finished: " + result + ", purchase: " + purchase);
				logDebug("Purchase successful.");

				// Consumption starts only when the SKU matches the product list entry for the
				// current product id; any other SKU is left unconsumed and nothing is reported.
				String productId = Settings.get_productLists(Settings.get_productId());
				if (purchase.getSku().equals(productId)) {
					setTrackingEx("InAppPurchase", "StartConsuming");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
			consume(false, purchase, result);
		}
	};

	private ConsumeCheckListener m_consumeCheckListener = null;
	private ILoveGameWebView iloveWeb = null;
	private onWebViewExitListener webviewExitListener = null;
	private onExitListener exitListener = null;

	private void initialize(String token, Activity activity, Context context,
			ILoveResponseHandler responsehandler, String referrrer,
			String language, boolean _isMultiToken) {
		
		logDebug("ILoveGameSDK_Debug", "initialize" + " - language : " + language
				+ ", _isMultiToken : " + _isMultiToken);
		
		Settings.set_sdkversion("2.0.9"); // sdk version 정의
		Settings.set_language(language);

		logDebug("SDKVersion:" + Settings.get_sdkversion());

		isMultiToken = _isMultiToken;

		int versionCode = 0;
		String applicationId = "";

		PackageInfo info = null;
		try {

			info = context.getPackageManager().getPackageInfo(
					context.getApplicationContext().getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// prefs must be set before the multi-token lookup below and before startReferralThread,
		// which reads it.
		prefs = activity.getSharedPreferences("IloveGameSDK",
				Context.MODE_PRIVATE);

		// If the package lookup failed, package name and version are left unset in Settings.
		if (info != null) {
			applicationId = info.packageName;
			versionCode = info.versionCode;
			String versionName = info.versionName;

			Settings.set_packagename(applicationId);
			Settings.set_version_code(versionCode);
			Settings.set_version(versionName);

		}

		// The saved token wins only when it is non-empty and does not contain SIMPLE; otherwise
		// the token passed in is kept.
		if (isMultiToken) {
			// 여기서 마지막 토큰으로 재 설정 해야 함.
			String lastToken = prefs.getString("lastToken", "");
			if (TextUtils.isEmpty(lastToken) == false
					&& lastToken.contains("SIMPLE") == false) {
				token = lastToken;
			}
		}

		Settings.set_token(token);

		Settings.set_devicename(getModelName());
		Settings.set_deviceos(getDeviceVersion());
		Settings.set_device_id(getId(activity));

		Ilovegame.mainContext = context;
		setActivity(activity);
		getAppKeyHash();

		m_toastViewPending = new ArrayList<ILoveToastView.Builder>();
		m_TickerPending = new ArrayList<Ticker.Builder>();

		logDebug("Iilovegame Initialize");

		// Only tw selects 3; kr and every other code fall back to 1.
		int nLanguage = 1;
		if (Settings.get_language().equals("kr")) {
			nLanguage = 1;
		} else if (Settings.get_language().equals("tw")) {
			nLanguage = 3;
		}
		languageManager = new MultiLanguageManager(nLanguage);

		OpenUDID_manager.sync(this.getParent());

		// startup runs only after the token, device values and activity have been stored above.
		startup(responsehandler);

		startReferralThread();
	}

	public String getConfirmMessage(int _messageIndex) {

		logDebug("ILoveGameSDK_Debug", "getConfirmMessage" + " - _messageIndex : " + _messageIndex);

		String returnValue = "";
		// Only indexes 100 to 106 are looked up; any other index, or a missing languageManager,
		// yields an empty string.
		if (_messageIndex >= 100 && _messageIndex <= 106) {
			if (languageManager != null)
				returnValue = languageManager.getMessage(_messageIndex);
		}
		return returnValue;
	}

	private void startReferralThread() {
		logDebug("ILoveGameSDK_Debug", "startReferralThread");

		queueReferral = new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls every 5 seconds. While no referrer is held, one saved under
				// InstallReferral is moved into Settings and removed from prefs, so it is picked
				// up only once. Once a referrer is held, a message is posted only while a flag
				// asks for it, and the send happens on the handler's thread. The loop stops when
				// the login send clears mIsRunning or on any exception except an interrupt; an
				// interrupt only skips ahead to the next pass.
				while (mIsRunning) {
					try {
						if (TextUtils.isEmpty(Settings.get_referrer())) {
							String referral = prefs.getString(REFERRAL_URL, "");
							if (TextUtils.isEmpty(referral) == false) {
								Settings.set_referrer(referral);
								SharedPreferences.Editor editor = prefs.edit();
								editor.remove(REFERRAL_URL);
								editor.commit();
							}
						} else {
							if (mIsInitReferral)
								queueHandler.sendEmptyMessage(1);
							else if (mIsLoginReferral)
								queueHandler.sendEmptyMessage(2);
						}

						Thread.sleep(5000);

					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						mIsRunning = false;
					}
				}
			}
		});

		// Daemon, so this polling thread does not keep the process alive.
		queueReferral.setDaemon(true);
		queueReferral.start();
	}

	/**
	 * With no connection, -4 is reported through sendCritical. With a connection, work is done
	 * only in multi-token mode with a non-empty token: the saved token is replaced, the HTTP
	 * client is switched to it and startup runs again. In every other case responsehandler is not
	 * called.
	 */
	public void loginWithToken(String token, ILoveResponseHandler responsehandler){
		logDebug("ILoveGameSDK_Debug", "loginWithToken");
		
		if (IsConnect() == false) {
			sendCritical( 
					-4,
					languageManager.getMessage(4),
					responsehandler);
		} else {
			if (isMultiToken && TextUtils.isEmpty(token) == false) {
				clearMultiToken();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("lastToken", token);
				editor.commit();
				
				// 새로운 토큰으로 변경.
				Settings.set_token(token);
				if (httpClient != null) {
					httpClient.changeToken(Settings.get_token());
				}
				
				startup(responsehandler);
			}
		}
	}
	
	/**
	 * Has effect only in multi-token mode. It removes the saved token, so the next initialize uses
	 * the one passed in, and marks the SDK as not initialised.
	 */
	public void clearMultiToken() {
		logDebug("ILoveGameSDK_Debug", "clearMultiToken");
		if (isMultiToken) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("lastToken");
			editor.commit();

			Settings.set_sdkinit(false);
		}
	}

	/**
	 * Settings are cleared only in multi-token mode.
	 */
	public void clearSettings() {
		logDebug("ILoveGameSDK_Debug", "clearSettings");
		if (isMultiToken) {
			Settings.clear();
		}
	}

	/**
	 * The telephony device id is preferred. When it is empty or the literal text null, the Wi-Fi
	 * MAC address is used, and that also becomes empty when missing, so callers can get an empty
	 * string.
	 */
	private String getId(Activity _activity) {
		
		logDebug("ILoveGameSDK_Debug", "getId" + " - _activity : " + _activity);
		
		WifiInfo wi;
		String strId = "";
		TelephonyManager mngr = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (mngr != null) {
			// Pad 처리를 위해 IMEI 값을 안받을 경우 MAC Address를 받도록 처리

			strId = mngr.getDeviceId();
			logDebug("IMEI - " + strId);

			if (TextUtils.isEmpty(strId) || strId.equals("null")) {
				WifiManager wm = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
				wi = wm.getConnectionInfo();
				if (wi != null) {
					strId = wi.getMacAddress();
					if (TextUtils.isEmpty(strId) || strId.equals("null")) {
						strId = "";
					}

					logDebug("MAC ADDR - " + strId);
				}
			}
		} else {
			WifiManager wm = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
			wi = wm.getConnectionInfo();
			if (wi != null) {
				strId = wi.getMacAddress();
				if (TextUtils.isEmpty(strId) || strId.equals("null")) {
					strId = "";
				}

				logDebug("MAC ADDR - " + strId);
			}
		}
		return strId;
	}

	private long getCurrentTime() {
		
		logDebug("ILoveGameSDK_Debug", "getCurrentTime");
		
		return cur_Time = System.currentTimeMillis();
	}

	private long getOldTime(String strType, Activity activity, Context context) {
		
		logDebug("ILoveGameSDK_Debug", "getOldTime");
		
		String id = "time_check";
		prefs = activity.getSharedPreferences(id, Context.MODE_PRIVATE);
		old_Time = prefs.getLong(strType, 0);
		// Returns the stored time for strType plus one day in milliseconds: 60 * 60 * 24 * 1000 =
		// 86,400,000. A missing key reads as 0, so the first check always counts as a day passed.
		return old_Time + (60 * 60 * 24 * 1000);
	}

	// 24시간이 지났는지 비교
	// 하루가 지났으면, True
	// 하루가 지나지 않았으면, False
	private boolean compareTime() {		
		logDebug("ILoveGameSDK_Debug", "compareTime");
		long OldTime = getOldTime("time", getParent(),
				getApplicationContext());
		long NewTime = getCurrentTime();
		// Equal times count as a full day passed.
		if (OldTime <= NewTime)
			return true;
		else
			return false;

	}

	// 24시간이 지났는지 비교
	// 하루가 지났으면, True
	// 하루가 지나지 않았으면, False
	private boolean compareSurveyTime() {
		logDebug("ILoveGameSDK_Debug", "compareSurveyTime");
		long OldTime = getOldTime("surveytime", getParent(),
				getApplicationContext());
		long NewTime = getCurrentTime();
		if (OldTime <= NewTime)
			return true;
		else
			return false;
	}
	public enum COMPANY_SPLASH_THEME{
		WHITE, BLACK
	};

	public enum CHANNELTYPE{
		NONE, KAKAO, GOOGLE
	};
	
	public void showSplash(final Activity activity, final CHANNELTYPE eChannelType, final boolean showCompany, final COMPANY_SPLASH_THEME theme, final ArrayList<String> arrGradeEtc, final onSplashListener listener) {
		
		logDebug("ILoveGameSDK_Debug", "showSplash" + " - showChanneling : " + eChannelType + ", showCompany : " +  showCompany);
		
		// The channel splash is shown first. The company splash follows once it has been removed,
		// and only when showCompany is set. When neither is shown, listener.onEnd is called at
		// once.
		if(eChannelType != CHANNELTYPE.NONE){
			switch (eChannelType) {
			case KAKAO:
				 mChannelSplashView = new KakaoChannelSplashView(activity);
				break;
			case GOOGLE:
				mChannelSplashView = new GoogleChannelSplashView(activity);
				break;
			default:
				break;
			}
			
			if(mChannelSplashView == null){
				if(listener != null){
					listener.onEnd();
				}	
			}else{
				mChannelSplashView.show();
				mChannelSplashView.setOnChannelSplashEndListener(new ChannelSplashView.onChannelSplashEndListener() {
											
					@Override
					public void onEnd() {
						
						mChannelSplashView.remove();	
								
						//channeling splash view 확인 후 company showCompany 보여야 할경우
						if(showCompany)
							showCompanySplash(activity, arrGradeEtc, theme, listener);						
						else if(listener != null)
							listener.onEnd();
								
					}
				});
			}
			
		}else{
			//Channel = None인데 showCompany False = intro 화면 노출 x
			if(showCompany)
				showCompanySplash(activity, arrGradeEtc, theme, listener);						
			else if(listener != null)
				listener.onEnd();
		}
		
	}
	
	private void showCompanySplash(Activity activity, ArrayList<String> arrGradeEtc, COMPANY_SPLASH_THEME theme, final onSplashListener listener){
		
		logDebug("ILoveGameSDK_Debug", "showCompanySplash");
		
		// Codes 1, 2 and 3 build the same view. Any other code builds no view and does not call
		// listener.
		switch (languageManager.getCurrentLanguageCode()) {
		case 1:
		case 2:
			
			mIloveGameSplashView = new ILoveGameSplashView(activity, arrGradeEtc, theme);
			
			mIloveGameSplashView.setOnILoveGameSplashEndListener( new ILoveGameSplashView.onILoveGameSplashEndListener() {

				@Override
				public void onEnd() {
					if(listener != null)
						listener.onEnd();					
				}

			});
			
			break;
		case 3:
			
			mIloveGameSplashView = new ILoveGameSplashView(activity, arrGradeEtc, theme);
			
			mIloveGameSplashView.setOnILoveGameSplashEndListener( new ILoveGameSplashView.onILoveGameSplashEndListener() {

				@Override
				public void onEnd() {
					if(listener != null)
						listener.onEnd();					
				}

			});
			
			break;
		default:
			break;
		}
		
	}
}
