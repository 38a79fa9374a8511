/*
 * Ilovegame is the single object a game uses for setup, login through several account providers,
 * in-app purchases on several stores, friends and gifts, web pages, analytics and the exit dialog.
 * The constructor runs initialize, which stores device and package data in the static Settings
 * store and calls startup to request the server configuration; most later calls first check the
 * network, that init finished and that a user is logged in, and then go through the shared
 * HttpRequest client. Server and provider answers are written back into Settings, and results
 * reach the caller through ILoveResponseHandler or LoginResponseListener via sendSuccess and
 * sendCritical. Purchases keep one pending handler in iloveBillingResponseHandler from Charge
 * until a store or server result clears it. The host must forward its lifecycle calls, back key
 * and activity results so that provider SDKs, billing helpers and analytics sessions see them.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.ilovegame.OAuthLogin;
import com.nhn.mgc.sdk.auth.listener.TokenCheckEventListener;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.tnkfactory.ad.TnkSession;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kr.co.cashslide.Cashslide;
import ly.count.android.api.Countly;
import main.java.com.mindscapehq.android.raygun4android.RaygunClient;
import android.content.Intent;
import android.os.Bundle;
import com.android.vending.billing.util.Inventory;
import com.kakao.api.KakaoResponseHandler;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import tw.com.mycard.paymentsdk.baseLib.Config;
import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import com.solmelin.layout.PackageItemPurchaseDialog;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.model.people.Person;
import com.ilovegame.RequestResultListener;
import com.solmelin.listener.LoginResponseListener;
import com.nhn.mgc.sdk.auth.listener.LoginEventListener;
import com.nhn.mgc.sdk.profile.ProfileManager;
import com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener;
import android.content.pm.ApplicationInfo;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.liveops.IgawLiveOps;
import com.nhn.mgc.sdk.auth.listener.LogoutEventListener;
import com.toast.android.analytics.GameAnalytics;
import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.nhn.mgc.sdk.auth.listener.UnregisterAccountEventListener;
import com.solmelin.layout.KakaoPaymentActivity;
import com.solmelin.layout.NaverPaymentActivity;
import com.solmelin.layout.TStorePaymentActivity;
import com.igaworks.promotion.IgawPromotion;
import com.toast.android.analytics.exception.CampaignException;
import tw.com.mycard.paymentsdk.MyCardSDK;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import com.solmelin.layout.ILoveGameKeyboard;
import java.security.MessageDigest;

/**
 * The class extends Application but has no no-argument constructor, so Android cannot create it;
 * the host builds it with new, no base context is ever attached, and getApplicationContext is
 * overridden to return the context passed in. Many fields are static and so shared by every
 * instance: the HTTP client, the current activity, the stored login handler, the pending billing
 * handler and the preference file.
 */
public class Ilovegame extends Application {

	/**
	 * Receives the outcome of purchases that were left unconsumed and are found when store billing
	 * starts after login. purchaseAlert calls onSuccess for status 1000 and onFailure for every
	 * other status; when no listener has been set it shows the message in a dialog instead.
	 */
	public interface ConsumeCheckListener {
		void onFailure(int code, String message);

		void onSuccess(int code, String message);
	}

	/**
	 * Targets accepted by sendRecommand. GOOGLEPLUS and FACEBOOK sign in when needed and post;
	 * KAKAOLINK is accepted there but its case does nothing.
	 */
	public enum RECOMMAND {
		GOOGLEPLUS, FACEBOOK, KAKAOLINK
	}

	/**
	 * Set through setExitHandler. When present, the exit dialogs call onExit instead of finishing
	 * the activity and ending the process, and onDismiss when the user closes the dialog without
	 * leaving.
	 */
	public interface onExitListener {
		void onDismiss();

		void onExit();
	}

	/**
	 * Called by showSplash when the last splash view of the sequence ends, or right away when no
	 * channel splash is used and no company splash is requested.
	 */
	public interface onSplashListener {
		void onEnd();
	}

	/**
	 * Handed to each ILoveGameWebView that showWebView, showCustomWebView and showCustomUrlWebView
	 * create, through setWebViewExitHandler.
	 */
	public interface onWebViewExitListener {
		void onExit();
	}

	private static final String LOG_TAG = "ILoveGameSDK_Debug";
	/**
	 * Same value as the literal request code that launchPurchaseFlow receives in Charge and that
	 * onActivityResult tests for the Google purchase result.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Activity.RESULT_OK is -1, but onActivityResult treats the literal 1 as success for the
	 * Google purchase data and for the store payment activities; only the MyCard branch tests -1.
	 */
	private static final int RESULT_OK = 1;
	public static final int RESULT_PURCHASE = 258;
	private static final String TAG = "ILoveGameSDK";

	/**
	 * Static so that static helpers such as IsConnect and getParent can reach them; setActivity
	 * replaces the activity, and later dialogs, intents and system service lookups use whichever
	 * activity was stored last.
	 */
	private static Context mainContext = null;
	private static Activity mainActivity = null;
	/**
	 * Keeps a second Login call from opening another Naver login popup while one is open; the
	 * popup's success, error and cancel callbacks reset it, and the second call gets no answer.
	 */
	private static Boolean is_loginPop = false;

	/**
	 * Holds one pending billing request's handler; it is cleared as soon as that request is
	 * answered.
	 */
	// billing 응답 핸들러
	private static ILoveResponseHandler iloveBillingResponseHandler = null;

	/**
	 * Created by the first startup call and shared by every server request. Because it is static
	 * it outlives a single instance, and loginWithToken updates its token in place instead of
	 * creating a new client.
	 */
	private static HttpRequest httpClient = null;

	public static Boolean is_billStartup = false;
	/**
	 * GCMStartup sets this on its first run so push registration is attempted once per process.
	 */
	public static Boolean is_pushStartup = false;
	public static Boolean is_Registered = false;
	public static Boolean is_Intro = false;
	/**
	 * Set by bind. While it is true, the Facebook branch of localUser first links the Facebook id
	 * on the server with doBind, and a failed bind or failed Facebook login drops the user back to
	 * guest with group 1 before clearing it.
	 */
	public static Boolean is_Binding = false;

	public static int LOG_DEBUG = 7;
	public static int LOG_ERROR = 3;
	public static int LOG_WARNING = 1;

	/**
	 * The IloveGameSDK preference file opened by initialize. Keys used here are lastToken for
	 * multi-token mode, logintype and grouptype for a saved login choice, and the install referral
	 * key that the referral thread reads from its own thread.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * This request code is shared by the Naver, TStore and Kakao payment activities.
	 */
	// Activity ResultActivity Code
	private static int PurchaseActivityResultCode = 78762;
	/**
	 * Request code passed to requestPayment in naverPurchase; onActivityResult forwards results
	 * with this code to mNaverPaymentV2 so the Naver helper can finish the payment.
	 */
	private static int NaverInAppV2ResultCode = 80000;
	private static int ExitResultCode = 4444;
	private static int CouponResultCode = 7777;

	// login response handler
	private static Object loginresponsehandler = null;
	// validate check for login
	private static boolean is_loginvalid = false;

	/**
	 * isIntro needs this true together with a positive intro count from the server; setDisIntro
	 * turns it off.
	 */
	private static boolean is_disintro = true; // intro 보여주기 유무
	/**
	 * Login type and group from the last init response. Login, LogoutProc and UnregisterProc reset
	 * Settings to these values, while disConnectLink and ConnectSSO overwrite g_lastlogintype with
	 * the current type so they can put it back after a temporary switch to Facebook or Google.
	 */
	private static int g_lastlogintype = 0;
	private static int g_lastgrouptype = 0;

    /**************************************************************************************************************
     * 약관 동의 팝업
     **************************************************************************************************************/
	public static AgreementDialog agreementDialog = null;

	/**
	 * Scratch copies written by getCurrentTime and getOldTime while comparing a saved time with
	 * the current one.
	 */
	private long cur_Time, old_Time;

	// The helper object
	IabHelper mHelper = null;

	/**
	 * Delegates to initialize, which stores device and package data, chooses the token, creates
	 * the language manager, sends the init request through startup and starts the referral thread.
	 * The init result arrives later through responsehandler, as 1001 on success or an error code.
	 */
	public Ilovegame(String token, Activity activity, Context context,
			ILoveResponseHandler responsehandler, String referrer,
			String language, boolean _isMultiToken) throws IOException {
		super();
		initialize(token, activity, context, responsehandler, referrer,
				language, _isMultiToken);
	}

	/**
	 * onResume and onPause store these in mActivityState; addTickerMessage accepts a message only
	 * while the state is the resume value.
	 */
	public final int ACTIVITY_STATE_RESUME = -1;
	public final int ACTIVITY_STATE_PAUSE = -2;

	/**
	 * Starts at 0, which is neither state, so addTickerMessage ignores messages until the host has
	 * called onResume at least once.
	 */
	private int mActivityState = 0;

    //////네이버 아이디/////
	private AuthManager authManager = null;
	/**
	 * Created in the init success handler only when the server reports the Kakao login type, so
	 * the Kakao branches of login, logout, friends and gifts depend on init having run with that
	 * type.
	 */
	private Kakao kakao = null;
	/**
	 * Friends from the Kakao friend call whose devices are not supported. putFriendLists rebuilds
	 * it on each Kakao response and sendFriendInfo appends its entries to the ignore-invite list
	 * after the server has replaced that list.
	 */
	private JSONArray jArrIgnoreinvitelists = null;
    // Other API
	private FacebookManager mFacebookManager = null;
	/**
	 * Created on demand in several places, each time with the Play Games flag that init stored in
	 * Settings; once created it is reused, so a later change of that flag has no effect on it.
	 */
	private GoogleManager mGoogleManager = null;
	// For International Language
	private MultiLanguageManager languageManager = null;

	/**
	 * MyCard state: CheckCharge sets the test flag and the auth code from the server, Charge
	 * passes both to the MyCard pay activity, and onActivityResult clears both once a MyCard
	 * result or any other request code arrives.
	 */
	private boolean mMycardTestMode = false;
	// MYCARD
	private String mMycardAuthcode = "";

	/**
	 * The referral thread copies a value stored under REFERRAL_URL in the IloveGameSDK preferences
	 * into Settings and then deletes the key.
	 */
	final String INSTALL_PREFERENCE = "IloveGameSDK";
	final String REFERRAL_URL = "InstallReferral";

	/**
	 * Polled by the referral thread. Init success sets mIsInitReferral and login success sets
	 * mIsLoginReferral; queueHandler clears each flag after sending the referrer with type 1 or
	 * type 2.
	 */
	private boolean mIsInitReferral = false;
	private boolean mIsLoginReferral = false;
	/**
	 * The polling thread from startReferralThread. It stops after the login referral has been sent
	 * or after any exception other than an interruption.
	 */
	private Thread queueReferral = null;
	private boolean mIsRunning = true;

	/**
	 * Rebuilt by setActivity for each new activity and returned by getCoverView.
	 */
	private WaitCoverView mWaitView = null;

	/**
	 * Level seen by the last openPackageItemPurchase call; the package offer is looked up only
	 * when the level differs from this one.
	 */
	private int nPrevLevel = 0;
	/**
	 * Level from the last playerInfo call; tracking events and the Toast purchase record carry it.
	 */
	private int nUserLevel = 0;

	private ILoveToastView mToastView = null;
	/**
	 * Welcome toasts built by LoginProc before setToastView has created the view wait here and are
	 * enqueued when the view is created.
	 */
	private ArrayList<ILoveToastView.Builder> m_toastViewPending = null;
	// For Ticker
	private Ticker mTicker = null;
	/**
	 * Ticker messages waiting for setTickerView to create the ticker.
	 */
	private ArrayList<Ticker.Builder> m_TickerPending = null;

	/**
	 * When true, the token saved under lastToken replaces the constructor token at start, and
	 * loginWithToken can switch tokens while running.
	 */
	private boolean isMultiToken = false;

	// for Game More
	ExitDialog m_ExitDialog = null;

	/**
	 * Server id for which the TNK cross promotion last ran; traceTNKCross returns early for the
	 * same id, so the promotion is not repeated until the game server changes.
	 */
	private String m_strPreviousServerID = "";
	// adbrix cross
	private String m_strAdbrixPreviousServerID = "";

	private ILoveGameSplashView mIloveGameSplashView = null;
	private ChannelSplashView mChannelSplashView = null;
	/**
	 * Created by NaverV2InAppStartup after a login on the Naver store; Close, onRestart, Charge
	 * and onActivityResult forward to it when it exists.
	 */
	private NaverPaymentV2 mNaverPaymentV2 = null;

	// referrer 전송 처리 (1 : init, 2 : login)
	private Handler queueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This Handler was built with the looper of the thread that constructed Ilovegame, so
			// these cases run there and not on the referral thread that posts them. The referral
			// thread sends 1 after init has succeeded and 2 after login has succeeded.
			switch (msg.what) {
			// The init send leaves the referrer in Settings so the login send can report it again;
			// only the init flag is cleared, which lets the thread move on to the login case on a
			// later poll.
			case 1:
				setReferrer(Settings.get_referrer(), 1);
				mIsInitReferral = false;
				break;
			// The login send is the last use: the referrer is cleared and mIsRunning set to false,
			// so the polling loop ends after its current sleep.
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

	/**
	 * Last Kakao friends response. putFriendLists returns this field right after starting an
	 * asynchronous request, so its return value is the response from an earlier call, or null
	 * before the first one has answered.
	 */
	JSONObject jResult = null;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Close sets mHelper to null after disposing it, so a purchase callback that arrives
			// after that is ignored.
			if (mHelper == null)
				return;

			// A failed purchase is reported to the pending billing handler with status 4 and a
			// JSON object holding the IabHelper response code and a message. The handler is
			// cleared afterwards so the next Charge starts with its own.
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
					// -1005 is IabHelper's user-cancelled code; it is the one result that uses a
					// translated text, message 33, instead of a fixed English one.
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

				// Only the product this Charge is buying is consumed: the game product id stored
				// by Charge is mapped to its store SKU and compared. Another SKU is left
				// unconsumed and the billing handler gets no answer from here.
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
			// A consume started by a live purchase passes false as the init flag, so the server
			// result goes to the billing handler and not to the consume-check listener.
			consume(false, purchase, result);
		}
	};

	/**
	 * Set through setConsumeCheckListenerAtInit; receives results for purchases found in inventory
	 * when store billing starts after login.
	 */
	private ConsumeCheckListener m_consumeCheckListener = null;
	// For WebView
	private ILoveGameWebView iloveWeb = null;
	private onWebViewExitListener webviewExitListener = null;
	private onExitListener exitListener = null;

	/**
	 * The order of steps matters: the preference file must be open before the multi-token check
	 * reads lastToken, Settings must hold the token before startup creates the HTTP client, and
	 * languageManager must exist before startup, which uses it for error messages.
	 */
	private void initialize(String token, Activity activity, Context context,
			ILoveResponseHandler responsehandler, String referrer,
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

		prefs = activity.getSharedPreferences("IloveGameSDK",
				Context.MODE_PRIVATE);

		// When the package lookup fails, info stays null and the package name, version code and
		// version name are not written to Settings here.
		if (info != null) {
			applicationId = info.packageName;
			versionCode = info.versionCode;
			String versionName = info.versionName;

			Settings.set_packagename(applicationId);
			Settings.set_version_code(versionCode);
			Settings.set_version(versionName);

		}

		// In multi-token mode a token saved by an earlier loginWithToken replaces the argument
		// unless it is empty or contains SIMPLE. Example: argument A and saved B gives B; argument
		// A and saved SIMPLE_1 gives A.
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
		// getId reads the IMEI and falls back to the Wi-Fi MAC address, or an empty string when
		// neither is usable.
		Settings.set_device_id(getId(activity));

		Ilovegame.mainContext = context;
		// setActivity also creates the wait cover view; getAppKeyHash and the OpenUDID sync below
		// read mainActivity, so they must follow this call.
		setActivity(activity);
		getAppKeyHash();

		m_toastViewPending = new ArrayList<ILoveToastView.Builder>();
		m_TickerPending = new ArrayList<Ticker.Builder>();

		logDebug("Iilovegame Initialize");

		// kr and any unknown language give code 1 and tw gives 3; this method never chooses 2,
		// although showCompanySplash handles it.
		int nLanguage = 1;
		if (Settings.get_language().equals("kr")) {
			nLanguage = 1;
		} else if (Settings.get_language().equals("tw")) {
			nLanguage = 3;
		}
		languageManager = new MultiLanguageManager(nLanguage);

		// getParent returns the activity stored by setActivity above, so the OpenUDID sync has to
		// come after it.
		OpenUDID_manager.sync(this.getParent());

		// startup sends the init request; the referral thread starts afterwards and sends the
		// referrer once init success sets mIsInitReferral.
		startup(responsehandler);

		startReferralThread();
	}

	public String getConfirmMessage(int _messageIndex) {

		logDebug("ILoveGameSDK_Debug", "getConfirmMessage" + " - _messageIndex : " + _messageIndex);

		String returnValue = "";
		// Only indexes 100 to 106 are served; any other index, or a missing language manager,
		// gives an empty string.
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
				// Polls every five seconds. While Settings has no referrer it copies one saved in
				// preferences; once it has one, it asks queueHandler to send it for init first
				// and, after init's flag is cleared, for login. If no referrer ever appears the
				// loop keeps polling.
				while (mIsRunning) {
					try {
						if (TextUtils.isEmpty(Settings.get_referrer())) {
							String referral = prefs.getString(REFERRAL_URL, "");
							if (TextUtils.isEmpty(referral) == false) {
								Settings.set_referrer(referral);
								SharedPreferences.Editor editor = prefs.edit();
								editor.remove(REFERRAL_URL);
								// commit writes at once, so the key is gone before the next poll
								// and the same referral is not copied twice.
								editor.commit();
							}
						} else {
							if (mIsInitReferral)
								queueHandler.sendEmptyMessage(1);
							else if (mIsLoginReferral)
								queueHandler.sendEmptyMessage(2);
						}

						// An interruption only logs and the loop goes on; any other exception
						// stops polling for good.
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

		// Daemon, so this thread does not keep the process alive.
		queueReferral.setDaemon(true);
		queueReferral.start();
	}

	public void loginWithToken(String token, ILoveResponseHandler responsehandler){
		logDebug("ILoveGameSDK_Debug", "loginWithToken");
		
		if (IsConnect() == false) {
			sendCritical( 
					-4,
					languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS),
					responsehandler);
		} else {
			// Acts only in multi-token mode and with a non-empty token: clearMultiToken drops the
			// saved token and marks init as not done, the new token is saved and set, and startup
			// repeats the init request with it. In any other case nothing is sent and the handler
			// gets no answer.
			if (isMultiToken && TextUtils.isEmpty(token) == false) {
				clearMultiToken();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("lastToken", token);
				editor.commit();
				
				// 새로운 토큰으로 변경.
				Settings.set_token(token);
				if (httpClient != null) {
					// The shared client keeps the token it was given, so it is told about the new
					// one directly.
					httpClient.changeToken(Settings.get_token());
				}
				
				startup(responsehandler);
			}
		}
	}
	
	public void clearMultiToken() {
		logDebug("ILoveGameSDK_Debug", "clearMultiToken");
		// Only in multi-token mode. Setting sdkinit to false makes the next startup call send the
		// init request again.
		if (isMultiToken) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("lastToken");
			editor.commit();

			Settings.set_sdkinit(false);
		}
	}

	public void clearSettings() {
		logDebug("ILoveGameSDK_Debug", "clearSettings");
		// Only in multi-token mode does Settings.clear reset the shared store.
		if (isMultiToken) {
			Settings.clear();
		}
	}

	private String getId(Activity _activity) {
		
		logDebug("ILoveGameSDK_Debug", "getId" + " - _activity : " + _activity);
		
		WifiInfo wi;
		String strId = "";
		TelephonyManager mngr = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (mngr != null) {
			// Pad 처리를 위해 IMEI 값을 안받을 경우 MAC Address를 받도록 처리

			strId = mngr.getDeviceId();
			logDebug("IMEI - " + strId);

			// Some devices report no IMEI or the text null; the Wi-Fi MAC address is used then,
			// and an unusable MAC gives an empty id.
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
			// Without a telephony service the MAC address is tried directly.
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
		
		// The current time is also kept in cur_Time.
		return cur_Time = System.currentTimeMillis();
	}

	private long getOldTime(String strType, Activity activity, Context context) {
		
		logDebug("ILoveGameSDK_Debug", "getOldTime");
		
		String id = "time_check";
		SharedPreferences prefs = activity.getSharedPreferences(id, Context.MODE_PRIVATE);
		old_Time = prefs.getLong(strType, 0);
		// Returns the time saved under strType in the time_check preferences plus 24 hours in
		// milliseconds, 86,400,000. With nothing saved the base is 0 and the result is 86,400,000,
		// which any current time exceeds.
		return old_Time + (60 * 60 * 24 * 1000);
	}

	// 24시간이 지났는지 비교
	// 하루가 지났으면, True
	// 하루가 지나지 않았으면, False
	private boolean compareTime() {		
		logDebug("ILoveGameSDK_Debug", "compareTime");
		// True once 24 hours have passed since the saved time. Example: saved 1,000,000 gives
		// 87,400,000; a current time of 90,000,000 is later, so the intro may open.
		long OldTime = getOldTime("time", getParent(),
				getApplicationContext());
		long NewTime = getCurrentTime();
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
		// Same test as compareTime under the surveytime key, used before opening a survey page.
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
		
		// A channel splash runs first when a channel is chosen; when it ends it is removed and the
		// company splash follows if showCompany is set, otherwise the listener ends the sequence.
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
						
						// The channel splash is removed before the company splash starts so the
						// two are not on screen together.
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
		
		// Codes 1, 2 and 3 build the same company splash and pass the listener on; for any other
		// code no view is created and the listener is not called.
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


	private boolean startup(Object responsehandler) {
		// Returns false only when there is no network, after reporting -4. Otherwise it returns
		// true at once, even while the init request is still running, so callers that need init
		// data must wait for the handler. When init has already succeeded no request is sent and
		// the handler gets no callback at all.
		logDebug("ILoveGameSDK_Debug", "startup");
		boolean ret = false;
		boolean is_connected = IsConnect();
		if (!is_connected) {
			sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
			ret = false;
		} else {
			if (httpClient == null) {
				httpClient = new HttpRequest();
			}

			// The init response fills Settings. Optional keys are read only when present, so a
			// missing key keeps whatever value Settings already held.
			if (!Settings.is_sdkinit()) {
				httpClient.doInit(
						new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject result) {
								try {
									// store, group_id and logintype are required: a missing one
									// throws JSONException and the whole init fails with -1.
									Settings.set_store(result.getInt("store"));
									Settings.set_group_id(result.getInt("group_id"));
									Settings.set_logintype(result.getInt("logintype"));

									languageManager.setLoginType(Settings.get_logintype());
									
									g_lastgrouptype = Settings.get_group_id();
									g_lastlogintype = Settings.get_logintype();
									// A saved ILOVE choice in preferences overrides the server's
									// login type and group, so a user who picked that account
									// through LoginOther keeps it; any other saved type is left
									// for Login to handle.
									switch (prefs.getInt("logintype", g_lastlogintype)) {
									case LOGINTYPE.ILOVE:
										Settings.set_group_id(prefs.getInt("grouptype", g_lastgrouptype));
										Settings.set_logintype(prefs.getInt("logintype", g_lastlogintype));
										break;
									default:
										break;
									}

									if (result.has("productid")) {
										Settings.set_productLists(result.getJSONArray("productid"));
									}
									if (result.has("pricelist")) {
										Settings.set_priceLists(result.getJSONArray("pricelist"));
									}
									if (result.has("inappkey")) {
										Settings.set_inappkey(result.getString("inappkey"));
									}

									if (result.has("appcode")) {
										Settings.set_appcode(result.getString("appcode"));
									}
									if (result.has("store_id")) {
										Settings.set_store_id(result.getString("store_id"));
									}
									if (result.has("homepagesite")) {
										Settings.set_homepagesite(result.getString("homepagesite"));
									}
									if (result.has("ticketsite")) {
										Settings.set_ticketsite(result.getString("ticketsite"));
									}
									if (result.has("agreementsite")) {
										Settings.set_agreementsite(result.getString("agreementsite"));
									}
									if (result.has("site_survey")) {
										Settings.set_surveysite(result.getJSONArray("site_survey"));
									}
									
									if(result.has("eventsite")){
										Settings.set_eventsite(result.getString("eventsite"));
									}
									if (result.has("introsite")) {
										Settings.set_introsite(result.getString("introsite"));
									}
									if (result.has("introsite_count")) {
										Settings.set_introsite_count(result.getInt("introsite_count"));
									}
									if (result.has("helpsite")) {
										Settings.set_helpsite(result.getString("helpsite"));
									}
									if (result.has("rulesite")) {
										Settings.set_rulesite(result.getString("rulesite"));
									}
									if (result.has("privacysite")) {
										Settings.set_privacysite(result.getString("privacysite"));
									}

									if (result.has("sender_id")) {
										Settings.set_sender_id(result.getString("sender_id"));
									}

									if (result.has("tnkad")) {
										Settings.set_tnkad(result.getString("tnkad"));
									}

                                    if (result.has("tnk_cross")) {
                                        Settings.set_tnk_cross(result.getString("tnk_cross"));
                                    }
                                    if (result.has("toast_promotion")) {
                                        Settings.set_toast_cross(result.getString("toast_promotion"));
                                    }
                                    if (result.has("cashslide")) {
                                        Settings.set_cashslide(result.getString("cashslide"));
                                    }
                                    if (result.has("cashslide_login")) {
                                        Settings.set_cashslide_login(result.getString("cashslide_login"));
                                    }

									if (result.has("google_analytics")) {
										Settings.set_google_analytics(result.getString("google_analytics"));
									}

									if (result.has("countly")) {
										Settings.set_countly(result.getString("countly"));
									}

                                    if (result.has("site_more_url")) {
                                        Settings.set_moresite(result.getString("site_more_url"));
                                    }
                                    if (result.has("site_more_image_url")) {
                                        Settings.set_imageurlsite(result.getString("site_more_image_url"));
                                    }

                                    if (result.has("debugable")) {
                                        // debugable switches on logDebug output and the test paths
                                        // for gifts, invites, MyCard and purchase tracking; only
                                        // the text 1 turns it on.
                                        Settings.set_debugable(result.getString("debugable").equalsIgnoreCase("1"));
                                    }
                                    if (result.has("use_googleplayservice")) {
                                        // The text Y enables Play Games support in GoogleManager;
                                        // any other value disables it.
                                        Settings.setUseGooglePlayService(result.getString("use_googleplayservice").equals("Y") ? true : false);
                                    }

                                    // Adbrix 세팅
                                    if(result.has("adbrix") && !TextUtils.isEmpty(result.getString("adbrix"))) {
                                        try {
                                            JSONObject jsonData = new JSONObject(result.getString("adbrix"));
                                            logDebug("ILoveGameSDK_Debug", "Init - adbrix setting : " + jsonData.toString());

                                            if(jsonData != null) {
                                                if(jsonData.has("use")) {
                                                    String strAdbrixUse = jsonData.optString("use");
                                                    Settings.setUseAdbrix(strAdbrixUse);
                                                }
                                                if(jsonData.has("crosskey")) {
                                                    String strCrossKey = jsonData.optString("crosskey");
                                                    Settings.setAdbrixCrossKey(strCrossKey);
                                                }
                                                if(jsonData.has("popupkey")) {
                                                    String strPopupKey = jsonData.optString("popupkey");
                                                    Settings.setAdbrixPopupKey(strPopupKey);
                                                }
                                            }
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

									if (result.has("message")) {
										if (result.getJSONObject("message").has("invite")) {
											Settings.set_message_invite(result.getJSONObject("message").getJSONObject("invite"));
										}
                                        if (result.getJSONObject("message").has("gift")) {
                                            Settings.set_message_gift(result.getJSONObject("message").getJSONObject("gift"));
                                        }
									}

                                    if (result.has("toast_app_id") && result.has("toast_company_id")) {
                                        Settings.set_toast_appid(result.getString("toast_app_id"));
                                        Settings.set_toast_companyid(result.getString("toast_company_id"));
                                    }

                                    // Crash reporting starts only when a tracking id is sent, with
                                    // the token and version code attached as custom data;
                                    // LoginProc later adds the username.
                                    if (result.has("crash_tracking_id") && !TextUtils.isEmpty(result.getString("crash_tracking_id"))) {
                                        Settings.setRaygunApiKey(result.getString("crash_tracking_id"));

                                        RaygunClient.Init(Ilovegame.getParent().getApplicationContext(), Settings.getRaygunApiKey());
                                        RaygunClient.AttachExceptionHandler();

                                        Map<String, String> userdata = new HashMap<String, String>();
                                        userdata.put("ILOVEGAMETOKEN", Settings.get_token());
                                        userdata.put("versioncode", "" + Settings.get_version_code());
                                        RaygunClient.SetUserCustomData(userdata);
                                    }

                                    // optString gives an empty string for a missing key, so these
                                    // three are always reset by each init response.
                                    Settings.set_OpenKakaoButton(result.optString("invite_button"));
                                    Settings.set_OpenKakaoContent(result.optString("invite_content"));
                                    Settings.set_OpenKakaoImageURL(result.optString("invite_imageurl"));

                                    if (Settings.get_tnkad().equals("Y")) {
                                        TnkSession.enableLogging(Settings.is_debugable());
                                        TnkSession.applicationStarted(Ilovegame.getParent());
                                        logDebug("TNK - applicationStarted");
                                    }
                                    // Cashslide starts only with a key longer than five
                                    // characters.
                                    if(Settings.get_cashslide().length() > 5) {
                                        logDebug("Cashslide-"+Settings.get_cashslide());
                                        Cashslide cashslide = new Cashslide(Ilovegame.this.getApplicationContext(), Settings.get_cashslide());
                                        cashslide.appFirstLaunched();
                                    }

                                    // The list is wrapped as an object with a serverlist array,
                                    // the same shape LoginProc stores, so ServerList can return
                                    // the cached string as JSON.
                                    if (result.has("serverlist")) {
                                        JSONObject jsonServerList = new JSONObject();
                                        jsonServerList.put("serverlist", result.getJSONArray("serverlist"));
                                        Settings.set_serverlist(jsonServerList.toString());
                                    }

                                    if (result.has("packageslist")) {
                                        JSONObject jsonPackageList = new JSONObject();
                                        jsonPackageList.put("packageslist", result.getJSONArray("packageslist"));
                                        Settings.set_packageItemList(jsonPackageList.toString());
                                    }


                                    if(result.has("denied_package_name")) {
                                        Settings.setHackAppPackageList(result.getString("denied_package_name"));
                                    }

                                    if(result.has("is_visible_game_more")) {
                                        Settings.set_isVisibleGameMore(result.optString("is_visible_game_more").equalsIgnoreCase("Y"));
                                    }

                                    if(result.has("is_visible_game_ad")) {
                                        Settings.set_isVisibleGameAd(result.optString("is_visible_game_ad").equalsIgnoreCase("Y"));
                                    }

                                    if(result.has("is_visible_agree_popup")) {
                                        Settings.set_isVisibleAgreePopup(result.optString("is_visible_agree_popup").equalsIgnoreCase("Y"));
                                    }

                                    if (result.has("naver_signature_key")) {
                                        Settings.set_naver_signature_key(result.getString("naver_signature_key"));
                                    }

									// Naver login: the SDK is set up with the channel key and the
									// stored token checked asynchronously; is_loginvalid changes
									// when the check answers, which can be after init has reported
									// success.
									if (Settings.get_logintype() == LOGINTYPE.NAVERAPP) {
										if (result.has("naver_channelkey")) {
											Settings.set_channelkey(result.getString("naver_channelkey"));
										}

										AuthManager.initialize(Settings.get_channelkey(), Ilovegame.this.getApplicationContext());
										authManager = AuthManager.getInstance();

										authManager.isValidToken(new TokenCheckEventListener() {
											@Override
											public void onValid() {
												is_loginvalid = true;
											}

											@Override
											public void onInvalid() {
												is_loginvalid = false;
											}

											@Override
											public void onError(ErrorResult errorResult) {
												logError(errorResult.getMessage());
											}
										});
									}

									if (Settings.get_logintype() == LOGINTYPE.KAKAO) {
										if (result.has("kakao_id")) {
											Settings.set_kakao_id(result.getString("kakao_id"));
										}
										if (result.has("kakao_secret")) {
											Settings.set_kakao_secret(result.getString("kakao_secret"));
										}
										if (result.has("kakao_privkey")) {
											Settings.set_kakao_privkey(result.getString("kakao_privkey"));
										}
										if (result.has("kakao_redirect")) {
											Settings.set_kakao_redirect(result.getString("kakao_redirect"));
										}
										if (result
												.has("kakao_executeurl")) {
											Settings.set_kakao_executeurl(result
													.getString("kakao_executeurl"));
										}
										if (result.has("kakao_templateid")) {
											Settings.set_kakao_templateid(result.getString("kakao_templateid"));
										}

                                        if (result.has("kakao_invite_templateid")) {
                                            Settings.set_kakao_invite_templateid(result.getString("kakao_invite_templateid"));
                                        }

                                        if (result.has("kakao_attack_templateid")) {
                                            Settings.set_kakao_attack_templateid(result.getString("kakao_attack_templateid"));
                                        }

										// The Kakao client is built only after the Kakao keys
										// above are in Settings.
										kakao = KakaoManager.getKakao(Ilovegame.this.getApplicationContext());
									}

									if (Settings.get_logintype() == LOGINTYPE.FACEBOOK) {
										if (result.has("client_id")) {
											Settings.set_client_id(result.getString("client_id"));
										}
										if (result.has("namespace")) {
											Settings.set_namespace(result.getString("namespace"));
										}

										// Facebook permission
										List<String> listFacebookPermission = new ArrayList<>();
										// The Facebook permission list is replaced only when
										// facebook_permission is a JSON array.
										if (result.has("facebook_permission")) {
											JSONArray jsonFacebookPermission = result.optJSONArray("facebook_permission");

											if(jsonFacebookPermission != null) {
												for(int n = 0; n < jsonFacebookPermission.length(); n++) {
													listFacebookPermission.add(jsonFacebookPermission.getString(n));
												}

												Settings.set_facebookPermission(listFacebookPermission);
											}
										}

										if(mFacebookManager == null) {
											mFacebookManager = new FacebookManager(languageManager.getCurrentLanguageCode());
										}
									}

									if (Settings.get_logintype() == LOGINTYPE.ILOVE) {
										// OAuthLogin needs the activity and context before any
										// ILOVE login or token check.
										OAuthLogin.getInstance().setActivity(Ilovegame.getParent());
										OAuthLogin.getInstance().setContext(Ilovegame.this.getApplicationContext());
									}

									if (Settings.get_logintype() == LOGINTYPE.GOOGLE && mGoogleManager == null) {
                                        if(!Settings.get_isUseGooglePlayService()) {
                                            mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), false);
                                        } else {
                                            mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), true);
                                        }
                                    }

									// initManager sets is_loginvalid from the chosen provider's
									// saved session before init is marked done.
									initManager();
									// Marking init done lets later startup calls skip the request,
									// and the referral thread then sends the install referrer.
									Settings.set_sdkinit(true);
									mIsInitReferral = true;

									setTracking("init");

									try {
										// 1001 marks init success. sendSuccess turns it into
										// onRetry for a LoginResponseListener, so a Login that
										// only triggered init is told to call Login again.
										sendSuccess(1001, new JSONObject(result.toString()).toString(), responsehandler);
									} catch (JSONException e) {
										e.printStackTrace();
										sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
									}

								} catch (JSONException e1) {
									e1.printStackTrace();
									sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_INIT_FAILED_SDK), responsehandler);
								}
							}

							@Override
							public void onFailure(int statusCode, JSONObject result) {
								// A transport failure of the init request reports -1 with the
								// init-failed message; Settings stays not initialized, so the next
								// startup call tries again.
								sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_INIT_FAILED_SDK), responsehandler);
							}
						});
			}
			ret = true;
		}
		return ret;
	}

	private void initManager() {
        logDebug("ILoveGameSDK_Debug", "initManager");

		// Sets is_loginvalid from the current type's saved session. Guest is not valid and also
		// clears the saved type and group, Kakao checks stored tokens, ILOVE its OAuth token and
		// Google an open session; Facebook's value comes later from the session listener.
		switch (Settings.get_logintype()) {
		case LOGINTYPE.GUEST:
			is_loginvalid = false;
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("logintype");
			editor.remove("grouptype");
			editor.commit();
			break;
		case LOGINTYPE.KAKAO:
			is_loginvalid = false;
			// kakao is created only when init saw the Kakao type, which is the case that reaches
			// this branch.
			if (kakao.hasTokens()) {
				is_loginvalid = true;
			}
			break;

		case LOGINTYPE.FACEBOOK:
			if(mFacebookManager == null) {
				mFacebookManager = new FacebookManager(languageManager.getCurrentLanguageCode());
			}

			// The Facebook session is opened from the stored activity and is_loginvalid follows
			// each status change the listener reports.
			mFacebookManager.initSession(getParent());
			mFacebookManager.setSessionStatusListener(new FacebookManager.FacebookSessionStatusListener() {
				@Override
				public void onSessionStatus(Session _session) {
					if(_session != null) {
                        if(_session.isOpened()) {
                            is_loginvalid = true;
                        } else {
                            is_loginvalid = false;
                        }
					}
				}
			});
			break;

		case LOGINTYPE.ILOVE:
			if (OAuthLogin.getInstance().hasToken()) {
				is_loginvalid = true;
			} else {
				is_loginvalid = false;
			}
			break;

		case LOGINTYPE.GOOGLE:
			if(mGoogleManager == null) {
				if(!Settings.get_isUseGooglePlayService()) {
					mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), false);
				} else {
					mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), true);
				}

			}

			if (mGoogleManager.isOpened()) {
				is_loginvalid = true;
			} else {
				is_loginvalid = false;
			}
			break;

		default:
			break;
		}
	}

	public boolean isSdkInit() {
        logDebug("ILoveGameSDK_Debug", "isSdkInit");
        return Settings.is_sdkinit();
	}
	
	private boolean isIntro() {
		logDebug("ILoveGameSDK_Debug", "isIntro");
		// True only when init sent a positive intro count and setDisIntro has not turned intros
		// off.
		return Settings.get_introsite_count() > 0 && is_disintro;
	}
	
	private boolean checkHackApp() {
		logDebug("ILoveGameSDK_Debug", "checkHackApp");
		PackageManager pm = getParent().getPackageManager();
		boolean isDetect = false;
		
		// The denied list is a semicolon separated string of package names; the first one found
		// installed ends the scan with true. Example: a;b with only b installed gives true after a
		// throws NameNotFoundException.
		if (!TextUtils.isEmpty(Settings.getHackAppPackageList())) {
			try {
				String[] arrHackAppList = Settings.getHackAppPackageList().split(";");

				if(arrHackAppList.length > 0) {
					for(int nCnt = 0; nCnt < arrHackAppList.length; nCnt++) {
						try {
							pm.getApplicationInfo(arrHackAppList[nCnt], PackageManager.GET_META_DATA);
							isDetect = true;
							logDebug("find checkHackApp - " + arrHackAppList[nCnt]);
							break;
						} catch (PackageManager.NameNotFoundException e) {
							// package not installed, check the next one
						}
					}
				}
			} catch (Exception e) {
				// Any other error counts as not detected.
				e.printStackTrace();
				isDetect = false;
			}
		}
		logDebug("end checkHackApp");
		return isDetect;
	}
	
	public void hackApp(final Activity activity) {
		logDebug("ILoveGameSDK_Debug", "hackApp");
		setTracking("be detected hackapp");

        try {
            // The dialog cannot be cancelled; confirming finishes the activity and ends the
            // process. If the dialog cannot be shown, a long toast with the same text appears
            // instead and the app keeps running.
            new AlertDialog.Builder(activity).setCancelable(false).setMessage(languageManager.getMessage(MultiLanguageMessage.MESSAGE_DETECT_HACKAPP)).setPositiveButton(languageManager.getMessage(MultiLanguageMessage.MESSAGE_CONFIRM), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (activity != null) {
                        activity.finish();
                        System.exit(0);
                    }
                }
            }).create().show();
        } catch (Exception e2) {
            Toast.makeText(activity, languageManager.getMessage(MultiLanguageMessage.MESSAGE_DETECT_HACKAPP), Toast.LENGTH_LONG).show();
        }
	}

	public void onStart() {
		logDebug("ILoveGameSDK_Debug", "onStart");
		
		// Forwarded only to the manager of the current login type.
		if (Settings.get_logintype() == LOGINTYPE.FACEBOOK && mFacebookManager != null) {
			mFacebookManager.onStart();
		}

        if (Settings.get_logintype() == LOGINTYPE.GOOGLE && mGoogleManager != null) {
            mGoogleManager.onStart();
        }

	}

	public void onStop() {
		logDebug("ILoveGameSDK_Debug", "onStop");

		if (Settings.get_logintype() == LOGINTYPE.FACEBOOK && mFacebookManager != null) {
			mFacebookManager.onStop();
		}

        if (Settings.get_logintype() == LOGINTYPE.GOOGLE && mGoogleManager != null) {
            mGoogleManager.onStop();
        }
	}
	
	public void onDestory() {
		// Same teardown as Close.
		Close();
	}

    @Deprecated
    public void Close() {
        logDebug("ILoveGameSDK_Debug", "Close");

        // Tears down push, Countly, the billing helper, toast, ticker and the Naver helper. Push
        // errors only log.
        try {
            GCMRegistrar.onDestroy(getParent());
        } catch (Exception e) {
            logDebug("GCM unregistration error");
        }

		// Countly was started only for a non-empty key.
		if(Settings.get_countly().length() > 0) {
			Countly.sharedInstance().onStop();
		}

		try {
            if(mHelper != null) {
                mHelper.dispose();
            }

			// mHelper is set to null even when dispose throws, so billing callbacks that check it
			// stop acting.
			mHelper = null;
		} catch (IllegalArgumentException e) {
            logDebug("Error: " + e.getMessage());
            mHelper = null;
        }

		// The toast is stopped with true and the ticker stopped, so neither keeps running after
		// the host closes.
		if(getToastView() != null) {
			getToastView().stop(true);
		}
		
		if(getTickerView() != null) {
			getTickerView().stop();
		}

		if(mNaverPaymentV2 != null) {
            mNaverPaymentV2.onDestroy();
        }
	}

	@Override
	public Context getApplicationContext() {
        // Returns the context passed to the constructor, not an attached base context, which this
        // object never receives.
        logDebug("ILoveGameSDK_Debug", "getApplicationContext");
		return Ilovegame.mainContext;
	}

	public static Activity getParent() {
        logDebug("ILoveGameSDK_Debug", "getParent");
		return Ilovegame.mainActivity;
	}


	public void setActivity(Activity activity) {
		logDebug("ILoveGameSDK_Debug","setActivity");
		// Must be called again when the host's activity changes, since dialogs, intents and
		// IsConnect use the stored activity; a new wait cover view is built for it.
		mainActivity = activity;
		mWaitView = new WaitCoverView(activity);

	}

	public void setContext(Context context) {
		logDebug("ILoveGameSDK_Debug","setContext");
		// Writes the static context through this, so every instance sees the new value.
		this.mainContext = context;
	}
	public WaitCoverView getCoverView(){
		logDebug("ILoveGameSDK_Debug","getCoverView");
		return mWaitView;
	}

	public void setToastView(Activity _activity){
		logDebug("ILoveGameSDK_Debug","setToastView");
		// The first call creates the toast view and moves any welcome toasts queued before it
		// existed; later calls only point the view at the new activity.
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
		// The first call creates the ticker and moves waiting messages; later calls only point it
		// at the new activity.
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

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes one result through every part that may own it, and several branches can run for
		// the same request. Returns false when the Google billing helper handled the result or the
		// Kakao callback was started, and true otherwise.
		logDebug("ILoveGameSDK_Debug","onActivityResult - requestCode : "+requestCode+", resultCode : "+resultCode);
		logError("requestCode:" + requestCode + ", resultCode:"
				+ resultCode);

		// Results for request code 11242 go to OAuthLogin.
		if (requestCode == 11242) {
			OAuthLogin.getInstance().onActivityResult(requestCode, resultCode, data);
		}



		// Request 10001 is the Google purchase flow; with result 1 the purchase data is parsed
		// only for a log line, and the billing helper below does the real handling.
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
		// Naver app, TStore and Kakao payment activities return here. Success 1 carries server id,
		// product, receipt, signature and order id in extras; an empty order id falls back to the
		// one from setOrderID or verifyDeveloperPayload. Any other result sends the error extra to
		// the pending billing handler.
		if (requestCode == PurchaseActivityResultCode && data != null) {
			if (resultCode == 1) {
				Bundle res = data.getExtras();
				String serverid = res.getString("serverid");
				String productid = res.getString("productid");
				String receipt = res.getString("receipt");
				String signature = res.getString("signature");
				String orderid = res.getString("orderid");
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

		// The Naver helper finishes its own payment flow from this result.
		if (requestCode == NaverInAppV2ResultCode && mNaverPaymentV2 != null) {
			mNaverPaymentV2.onActivityResult(requestCode,resultCode, data);
		}
		// 11   :   MyCard
		if(Settings.get_store() == 11) {
			// MyCard returns on request 9999 with -1 for success. Only returnCode 1 with payResult
			// 3 is confirmed with the server using the saved auth code; every outcome clears the
			// auth code and test flag, and the billing handler is answered once and cleared.
			if (requestCode == 9999) {
				if (-1 == resultCode) {
					try {
						JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
						if (js.optString("returnCode").equals("1") && js.optString("payResult").equals("3")) {
							httpClient.doPurchaseMycard(mMycardAuthcode, mMycardTestMode?"1":"0",new ILoveResponseHandler() {
								@Override
								public void onSuccess(int statusCode, JSONObject result)
								{
									super.onSuccess(statusCode, result);
									mMycardAuthcode = "";
									mMycardTestMode = false;
									// 1000 is the server's success status.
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
				// Any other request code while on the MyCard store also clears the MyCard state.
				mMycardAuthcode = "";
				mMycardTestMode = false;
			}
		}

		// Login providers see the result only when the billing helper did not claim it.
		if (onGoogleIapActivityResult(requestCode, resultCode, data) == true) {
		} else {
			// Login type 4 is Facebook and 11 is Google in LOGINTYPE.
			if (Settings.get_logintype() == 4) {
				mFacebookManager.onActivityResult(getParent(), requestCode, resultCode, data);
			}
			if (Settings.get_logintype() == 11) {
				mGoogleManager.onActivityResult(requestCode, resultCode, data);
			}
			// Only a Kakao login, type 2, that is not yet complete continues to the Kakao SDK;
			// every other case returns true here.
			if (Settings.get_logintype() != 2 || Settings.get_islogin()) {
				return true;
			}
			kakao.onActivityResult(requestCode, resultCode, data,
					getParent(), new KakaoResponseHandler(
							getApplicationContext()) {
						@Override
						public void onComplete(int httpStatus,
								int kakaoStatus, JSONObject result) {
							// loginresponsehandler was stored by Login; it is used once to finish
							// the login through localUser and then cleared.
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
								// Message 9 is used when the Kakao error has no message field.
								sendCritical(-1, languageManager.getMessage(9), loginresponsehandler);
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
			// The helper returns false for request codes it did not start.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				logError("not handled");
			} else {
				logDebug("onActivityResult handled by IABUtil.");
				b_result = true;
			}
		}
		return b_result;
	}

	private JSONObject GetErrorMessage(String response) {
		logDebug("ILoveGameSDK_Debug","GetErrorMessage - response : "+response);
		// Builds an object with result false and the text as error; Login sends it with 4000 for a
		// hack app and LoginProc sends one with 3000 for a required update.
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
		// Runs on the stored activity's UI thread; the registration id is sent to the server and
		// the result only logged.
		getParent().runOnUiThread(new Runnable() {
			public void run() {
				logDebug("registrationId:" + registrationId);
				httpClient.doGCMRegister(registrationId,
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
		logDebug("UnregistrationId:" + registrationId);
		// No handler is given, so the result is not reported.
		httpClient.doGCMUnRegister(registrationId, null);
	}

	private void GCMStartup(int icon) {
		logDebug("ILoveGameSDK_Debug","GCMStartup");
		// The icon is stored before the once-only check, so every call updates it even when
		// registration is skipped.
		Settings.set_icon(icon);
		if (!Ilovegame.is_pushStartup) {
			is_pushStartup = true;
			try {
				// checkDevice and checkManifest throw when push is unavailable; the catch below
				// only logs that.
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
		// Naver app logins, type 3, do nothing here; on the Naver store the helper is told to
		// resume with the signature key.
		if(Settings.get_logintype() == 3)
			return;
			
		if(Settings.get_store() == 2){
			//네이버의 경우
			if(mNaverPaymentV2 != null) {
				mNaverPaymentV2.onRestart(getParent(), Settings.get_naver_signature_key());
			}
		}
	}

	private void NaverV2InAppStartup(String _strNaverSignatureKey){
		logDebug("ILoveGameSDK_Debug","NaverV2InAppStartup - _strNaverSignatureKey : "+_strNaverSignatureKey);
		// After setup, unconsumed Naver purchases are looked up with the init flag true, so their
		// results go to the consume-check listener or a dialog rather than to a billing handler.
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

	private void naverInAppV2PurchaseAsync(final boolean isInventoryCheckInit, final InventoryCheckListener handler) {
		// Callback codes: 1000 when at least one non-expired purchase was sent to consume, -2 when
		// all purchases are expired, 0 when there are none, and -1 on failure. naverPurchase
		// starts a new payment only for codes other than 1000.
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
							// Expired purchases are skipped; every other purchase is consumed and
							// reported on its own.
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

	private void naverInAppV2Consume(final boolean bInit, com.naver.android.appstore.iap.Purchase purchase) {
		// Consumes one Naver purchase and sends its receipt to the server through purcahseProc.
		// bInit selects who hears the result: the consume-check listener for purchases found at
		// startup, the billing handler for a live purchase.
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
					// Example: payload 9001#3 gives index 4, server id 3 and order id 9001.
					// Without # the index is -1, so the whole payload becomes the server id and
					// the order id is empty.
					String serverid = purchase.getDeveloperPayload().substring(serverIdIndex + 1, purchase.getDeveloperPayload().length());
					int orderIdFilterIndex = 0;
					if(serverIdIndex > 0)
						orderIdFilterIndex = serverIdIndex;
					String orderid = purchase.getDeveloperPayload().substring(0,orderIdFilterIndex);

					String strOriginPurchaseData = purchase.getOriginalPurchaseAsJsonText();

					JSONObject jsonPurchaseData;
					try {
						// The store's purchase JSON is sent as receipt with the purchase type
						// added as approvalStatus and appName removed, alongside the nonce; the
						// signature stays empty for this store.
						jsonPurchaseData = new JSONObject(strOriginPurchaseData);
						jsonPurchaseData.put("approvalStatus", purchase.getPurchaseType());
						jsonPurchaseData.remove("appName");
						JSONObject jsonConvertPurchaseData = new JSONObject();
						jsonConvertPurchaseData.put("receipt", jsonPurchaseData);
						jsonConvertPurchaseData.put("nonce", purchase.getNonce());

						setTrackingEx("InAppPurchase-Naver", "SuccessWhileConsuming");
						// A gift recipient saved by ChargeGift makes this a gift purchase;
						// purcahseProc clears it when the server answers.
						if(Settings.get_giftusername()!=null && Settings.get_giftusername().length() >0)
							purcahseProc(bInit, serverid, productid, Settings.get_giftusername(), jsonConvertPurchaseData.toString(), "",orderid);
						else
							purcahseProc(bInit, serverid, productid, "", jsonConvertPurchaseData.toString(), "",orderid);
					} catch (JSONException e) {
						// A receipt that cannot be rebuilt reports message 34 to the billing
						// handler and sends nothing to the server.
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
					// A consume failure is tracked and reported to the billing handler, which is
					// then cleared.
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
		// Setup runs only while no helper exists; with one already present the call just logs and
		// returns.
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
		// Setup is asynchronous; on success the inventory is checked with the init flag true, so
		// leftovers from earlier sessions are consumed and reported through purchaseAlert.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				logDebug("Setup finished.");

				if (!result.isSuccess()) {
					logDebug("Setup error");
				} else {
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

	public interface InventoryCheckListener {
		/**
		 * Codes used by both stores: 1000 means purchases were sent to consume, 0 nothing to
		 * consume, -1 an error, and -2 comes only from Naver when every purchase is expired.
		 */
		void onResult(int responseCode, String callbackMSG);
	}


	private void getInventoryAsync(final boolean isInventoryCheckInit, final InventoryCheckListener handler) {
		// Looks for owned items among the product ids in Settings, consumes them in one call and
		// reports each through consume. Charge calls it before a new purchase and skips the new
		// flow on 1000, because an earlier unconsumed item was just delivered.
		logDebug("ILoveGameSDK_Debug","getInventoryAsync - isInventoryCheckInit : "+isInventoryCheckInit);
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					// The helper was disposed while the query ran.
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
						Purchase sPurchase = inventory.getPurchase(values.getString(i));

						// A null purchase means that product is not owned.
						if ((sPurchase != null) && verifyDeveloperPayload(sPurchase)) {
							purchaseList.add(sPurchase);

							logError("consumeAsync:"+values.getString(i));
						}
					}
					if (purchaseList.size() <= 0) {
						callbackHandler(0, "Inventory Size is Empty");
						return;
					}

					// purchases and results are parallel lists: entry n of one belongs to entry n
					// of the other.
					mHelper.consumeAsync(purchaseList,
							new IabHelper.OnConsumeMultiFinishedListener() {
								@Override
								public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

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
					// An exception here only logs, and the listener then receives no callback.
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
		
		// Store codes follow STORE; the web view helper opens the matching store page.
		ILoveGameWebView.goAppStore(getParent(), store, appId);
	}

	public void Update(final Activity activity){
		logDebug("ILoveGameSDK_Debug", "Update");
		
		// Only when the server asks for the update check and its release version differs from the
		// installed version name. Both buttons end the process, the confirm button after opening
		// the store page; a failing dialog falls back to a toast.
		if (Settings.get_updatecheck().equals("Y")){
			if (!Settings.get_releaseversion().equals(Settings.get_version())){
				try{
					new AlertDialog.Builder(activity).setTitle(languageManager.getMessage(MultiLanguageMessage.MESSAGE_UPDATE_INFO)).setCancelable(false)
					.setMessage("'" + Settings.get_releaseversion() + languageManager.getMessage(MultiLanguageMessage.MESSAGE_UPDATE_CONTENT))
					.setPositiveButton(languageManager.getMessage(MultiLanguageMessage.MESSAGE_CONFIRM), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {   
							openAppStore(Settings.get_store(), Settings.get_store_id());
							if (activity != null) activity.finish(); 
							System.exit(0);
						}
					}).setNegativeButton(languageManager.getMessage(MultiLanguageMessage.MESSAGE_CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (activity != null) activity.finish(); 
							System.exit(0);
						}
					}).create().show();
				}catch(Exception e){
					Toast.makeText(activity, "'" + Settings.get_releaseversion() + languageManager.getMessage(MultiLanguageMessage.MESSAGE_UPDATE_CONTENT), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	//Package Item Setting
	private String getPackageItemShowURL(JSONObject _jsonPlayerInfo){
		logDebug("ILoveGameSDK_Debug", "getPackageItemShowURL");
		
		// Finds the first package entry of type level whose value equals the player's level, then
		// returns its url only while now, in seconds, lies between start and end inclusive.
		// Example: level 5, entry value 5, start 100, end 200 and now 150 gives its url; now 201
		// gives null.
		String strResultURL = null;
		
		String strPackageItem = Settings.get_packageItemList();
		if(!TextUtils.isEmpty(strPackageItem)){
			JSONObject jsonPackageItemList = null;
			try {
				jsonPackageItemList = new JSONObject(strPackageItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A missing or unparsable package list returns null.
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
			// A bad start value leaves both at 0, and a bad end leaves end at 0; either way the
			// window ends at 0 and no current time passes the check.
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

		// Runs on the UI thread from playerInfo.
		try {
			int level = _jsonPlayerInfo.getInt("level");
			// Only a level different from the last one looks up an offer, so repeated calls at the
			// same level show nothing.
			if(nPrevLevel != level){
				nPrevLevel = level;
				String strPackageURL = getPackageItemShowURL(_jsonPlayerInfo);
				Log.d("ILoveGameSDK", "URL = " + strPackageURL);
				if(strPackageURL != null){

					Display display = getParent().getWindowManager().getDefaultDisplay();
					
					//디스플레이 사이즈 구하는 부분
					int nWindowWidth, nWindowHeight;

					// Before API level 13, HONEYCOMB_MR2, the size comes from the deprecated
					// getters; later versions fill a Point through getSize.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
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
					// The dialog is 100 pixels smaller than the screen in each direction and is
					// shown only after its page has loaded.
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
		
		// Needs intros enabled, a positive intro count and 24 hours since the time saved under the
		// time key.
		if (isIntro()){
			if(compareTime()){
				setTracking("Open Intro");
				showWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.INTRO);
				result = true;
			}
		}
		
		return result;
	}

	private void openCrossPromotion(){
		// Shows a TNK interstitial for the logic_id in the cross settings; an empty id shows
		// nothing and a parse error only logs.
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
		
		// Static flag, so it affects every instance and also isValidIntro.
		is_disintro = eq;
	}

	public void openAgreement(){
		logDebug("ILoveGameSDK_Debug", "openAgreement");
		
		showWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.AGREEMENT);
	}
	
	public void openTerms(){
		openRule();
	}
	
	public void openRule() {
		logDebug("ILoveGameSDK_Debug", "openRule");
		
		showWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.RULE);
	}
	
	public void openPrivacy() {
		logDebug("ILoveGameSDK_Debug", "openPrivacy");
		
		showWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.PRIVACY);
	}
	
	public void openHomePage(){
		logDebug("ILoveGameSDK_Debug", "openHomePage");
		
		setTracking("Open Homepage");
		showWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.HOMEPAGE);
	}

	@Deprecated
	public void openTicket(final ILoveResponseHandler responsehandler){
		logDebug("ILoveGameSDK_Debug", "openTicket");
		
		setTracking("Open Ticket");
		showWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.TICKET);
	}
	
	public boolean openEvent(){
		logDebug("ILoveGameSDK_Debug", "openEvent");
		
		boolean result = false;

		// Uses the same condition as the intro but without the daily check.
		if(!isIntro()){
			result = false;
		}else{
			setTracking("Open Event");
			showWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.EVENT);
			result = true;
		}

		return result;
	}

	public void openHelp(){
		logDebug("ILoveGameSDK_Debug", "openHelp");
		
		setTracking("Open Help");
		showWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.HELP);
	}
	
	public void openCustomWebView(int nType){
		logDebug("ILoveGameSDK_Debug", "openCustomWebView - nType : " + nType);
		
		showCustomWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.CUSTOM, nType);
	}
	
	public void openCustomURLWebView(String _url){
		logDebug("ILoveGameSDK_Debug", "openCustomURLWebView - _url : " + _url);
		
		// An empty url opens nothing.
		if(!TextUtils.isEmpty(_url)){
			showCustomUrlWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.CUSTOMURL, _url);
		}
	}

	private boolean openSurveyURLWebView(String _url){
		logDebug("ILoveGameSDK_Debug", "openSurveyURLWebView - _url : " + _url);
		
		boolean result = false;
		
		// Returns true only when 24 hours have passed by the surveytime key and the url is
		// non-empty.
		if(compareSurveyTime()){
			if(!TextUtils.isEmpty(_url)){
				showCustomUrlWebView(mainActivity, ILoveGameWebView.WEBVIEWTYPE.SURVEY, _url);
				result = true;
			}
		}
		
		return result;
	}
	
	@Deprecated
	public void setAgree(){
		logDebug("ILoveGameSDK_Debug", "setAgree");
		
		// startup and Islogin get null handlers, so a missing network or login fails without any
		// report.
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
		
		// No network, init or login check is made here; the shared client must already exist from
		// an earlier startup.
		httpClient.doCoupon(number, Settings.get_serverid(), new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					logDebug("onSuccess:" + result.toString());
					
					JSONObject responseData;
	                try {
						responseData = new JSONObject(result.toString());
						// The server's result field becomes the status passed to the handler.
						int i = responseData.getInt("result"); 
				        if(responsehandler != null) responsehandler.sendSuccessMessage(i , responseData);
					} catch (JSONException e) {
						e.printStackTrace();
						sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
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
					// A failure is also passed to sendSuccessMessage, with the transport status,
					// so the handler must read the status in both cases.
					if(responsehandler!=null) responsehandler.sendSuccessMessage(statusCode, responseData);
				}
		});
	}

	private boolean Islogin(final ILoveResponseHandler responsehandler){
		logDebug("ILoveGameSDK_Debug", "Islogin");
		
		// Returns the logged-in flag; when it is false a handler, if given, gets -1 with the error
		// text Please login.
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
		
		// Only from a guest session when the init login type was Facebook: is_Binding is set and
		// Login runs Facebook sign-in, after which localUser links the Facebook id with doBind
		// before the server login.
		if (get_logintype() == LOGINTYPE.GUEST && g_lastlogintype == LOGINTYPE.FACEBOOK){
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
		// Empty unless logged in.
		return Settings.get_islogin()?Settings.get_private_key():"";
	}
	
	private void localUser(final Object responsehandler){
		// Fetches the current provider's profile and passes it to LoginProc for the server login.
		// The checks are separate ifs on one login type, so at most one branch runs; an unknown
		// type does nothing and the handler gets no answer.
		logDebug("ILoveGameSDK_Debug", "localUser");
		
		if(Settings.get_logintype() == LOGINTYPE.GUEST){
			// The guest username is built from the device's OpenUDID.
			Settings.set_username("guest" + OpenUDID_manager.getOpenUDID());
			// Provider logins send the fixed text no password; only SIMPLE sends a real password.
			LoginProc( Settings.get_username(), "no password", "", "guest", "", "","",false, responsehandler);
		}
		
		if(Settings.get_logintype() == LOGINTYPE.KAKAO){
			kakao.localUser(new KakaoResponseHandler(getApplicationContext()){
				@Override
	            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
					// optString gives an empty string for each missing Kakao field.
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
						sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), responsehandler);
					}
				}
	        });
		}
	
		if(Settings.get_logintype() == LOGINTYPE.ILOVE){
			OAuthLogin.getInstance().localUser(new RequestResultListener() {
				
				@Override
				public void onSuccess(int _code, String _message) {
					try {
						
						// The OAuth profile comes as JSON text; each field is used only when
						// present and stays empty otherwise.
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
						sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
					}
				}

				@Override
				public void onError(int _code, String _message) {
					sendCritical(-1, _message, responsehandler);
				}
			});
		}
	
		if (Settings.get_logintype() == LOGINTYPE.FACEBOOK) {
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
							
							// The profile image url is built from the Facebook id.
							final String imageUrl = mFacebookManager.getProfileImageUrl(me.getId());
							
							final String strId = me.getId();
							final String strName = me.getName();
							
							if(is_Binding){
								httpClient.doBind(strId, new ILoveResponseHandler(){
									
									@Override
									public void onSuccess(int statusCode, JSONObject result) {
										is_Binding = false;
										// The server login starts only after the bind succeeded.
										LoginProc(strId, "no password", "", strName, "", imageUrl,"",false,responsehandler);
									}
									
									@Override
									public void onFailure(int statusCode, JSONObject result) {
										if(is_Binding){
											// A failed bind drops the user back to guest with
											// group 1.
											Settings.set_logintype(LOGINTYPE.GUEST);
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
		
		if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
			
			Person person = mGoogleManager.localUser();
			
			// A null Google profile logs out with no handler and reports the Google info error.
			if(person == null){
				Logout(null);
				sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_GOOGLE_INFO_ERROR), responsehandler);
				return;
			}else{
				LoginProc(person.getId(), "no password", "", person.getDisplayName(), "", person.getImage().getUrl(), "",false,responsehandler);
			}
		}
		
		if(Settings.get_logintype() == LOGINTYPE.SIMPLE){
			String username = Settings.get_simpleId();
			String password = Settings.get_simplePassword();
			
			// Needs both the id and the password set through set_simpleId and set_simplePassword.
			if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
				sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_NOT_ENOUGHDATA), responsehandler);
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
		// Tells whether a saved session can log in without UI. With no network it is false.
		// Startup returns before its request finishes, so values set by init may not be there yet.
		boolean result = false;

		logDebug("ILoveGameSDK_Debug", "IsValidLogin");
		
		if(!IsConnect()){
			result = false;
		}else{
			if(isMultiToken){
				String currentToken=prefs.getString("lastToken", "");
				// In multi-token mode an empty saved token, or one containing SIMPLE, is never
				// valid.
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
		
		// A saved guest choice is removed from preferences and Settings is returned to the init
		// type and group; the result is then false.
		if(prefs.getInt("logintype", 0) == LOGINTYPE.GUEST){
			is_loginvalid = false;
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("logintype");
			editor.remove("grouptype");
			editor.commit();
			Settings.set_logintype(g_lastlogintype);
			Settings.set_group_id(g_lastgrouptype);
			result = is_loginvalid;
		}else{
			// Google sessions are checked on the spot; every other type returns the flag set by
			// initManager, LoginProc or the provider listeners.
			if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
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
		// The login activity reaches this instance through setIloveAPI, so it must be set before
		// the activity starts.
		ILoveLoginActivity.setIloveAPI(this);
		Intent intent = new Intent(_activity, ILoveLoginActivity.class);
		_activity.startActivityForResult(intent, nRequestCode);
	}


    public void LoginOther(int logintype, final Object responsehandler)
    {
        // Handles ILOVE and GUEST logins. For guest the type and group are saved at once; for
        // ILOVE only after a fresh OAuth login. Login later reads that saved type to route ILOVE
        // back here.
        logDebug("ILoveGameSDK_Debug", "LoginOther - logintype : " + logintype);
        if(IsConnect()==false) {
            sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS) ,responsehandler);
            return;
        }

        // Without init the call only starts init; the caller must call again after it reports.
        if(Settings.is_sdkinit()==false){
            startup(responsehandler);
            return;
        }

        loginresponsehandler=responsehandler;

        if(logintype == LOGINTYPE.GUEST) {
            //Facebook logout
            if(get_logintype() == LOGINTYPE.FACEBOOK && mFacebookManager != null){
                mFacebookManager.logout(null, null);
            }

            Settings.set_logintype(LOGINTYPE.GUEST);
            Settings.set_group_id(1);
        }

        // initManager runs with the newly chosen type so is_loginvalid matches it.
        initManager();

        // An earlier login is dropped and its private key replaced by none.
        if(Settings.get_islogin()==true)
        {
            Settings.set_islogin(false);
            Settings.set_private_key("none");
        }

        switch(logintype)
        {
            case LOGINTYPE.ILOVE:
                Settings.set_logintype(LOGINTYPE.ILOVE);
                Settings.set_group_id(1);
                OAuthLogin.getInstance().setActivity(getParent());
                OAuthLogin.getInstance().setContext(getApplicationContext());
                if(OAuthLogin.getInstance().hasToken()==true)
                {
                    localUser(responsehandler);
                }
                else
                {
                    OAuthLogin.getInstance().login(getParent(), new RequestResultListener() {
                        @Override
                        public void onSuccess(int _code, String _message) {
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

            case LOGINTYPE.GUEST:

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

    public boolean getGoogleLinkEnabled() {
        // Reads the link info saved from the linkinfo array of the last login response, which
        // ConnectSSO and disConnectLink update.
        return Settings.get_link_info("google");
    }

    public boolean getFacebookLinkEnabled() {
        return Settings.get_link_info("facebook");
    }

    public void disConnectLink(final int nLoginType, final ILoveResponseHandler responseHandler){
        logDebug("ILoveGameSDK_Debug", "disConnectSSO");
        // Switches to the provider for a moment, signs in to read the account id, signs out,
        // restores the earlier type and asks the server to unlink. Errors restore the type and
        // report through the handler.
        if(IsConnect()==false) {
            sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS) ,responseHandler);
            return;
        }

        g_lastlogintype = Settings.get_logintype();

        switch(nLoginType)
        {
            case LOGINTYPE.FACEBOOK: //FaceBook
                Settings.set_logintype(LOGINTYPE.FACEBOOK);
                initManager();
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
                                                // The transport status is replaced by the result
                                                // field when present; only 1000 reports success, and
                                                // any other result sends nothing.
                                                try {
                                                    statusCode = result.getInt("result");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if(statusCode == 1000) {
                                                    Settings.remove_sso_info("facebook");
                                                    sendSuccess(statusCode, languageManager.getMessage(MultiLanguageMessage.MESSAGE_DISCONNECT_LINK_FACEBOOK) ,responseHandler);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, JSONObject result) {
                                                try {
                                                    sendCritical(-1, result.getString("message") ,responseHandler);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), responseHandler);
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

            case LOGINTYPE.GOOGLE: //GOOGLE
                Settings.set_logintype(LOGINTYPE.GOOGLE);
                initManager();
                // Google unlinking needs an open Google session; otherwise the type is restored
                // and Is Not Login reported.
                if(mGoogleManager.isOpened() == true)
                {
                    Person person = mGoogleManager.localUser();
                    final String strGoogleID = person.getId();
                    mGoogleManager.logout( new GoogleManager.GoogleLoginResultListener() {

                        @Override
                        public void onSuccess(GoogleLoginResultMessage _message) {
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
                                        sendSuccess(statusCode, languageManager.getMessage(MultiLanguageMessage.MESSAGE_DISCONNECT_LINK_GOOGLE) ,responseHandler);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, JSONObject result) {
                                    try {
                                        sendCritical(-1, result.getString("message") ,responseHandler);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), responseHandler);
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

    public void ConnectSSO(final int nLoginType, final ILoveResponseHandler responseHandler){
        logDebug("ILoveGameSDK_Debug", "ConnectSSO");
        // Links a Facebook or Google account to the current user: the login type switches to the
        // provider, sign-in reads the account id, the type is restored, and doConnectLink records
        // the link. Link info is saved and success reported only for result 1000.
        if(IsConnect()==false) {
            sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS) ,responseHandler);
            return;
        }

        g_lastlogintype = Settings.get_logintype();

        switch(nLoginType)
        {
            case LOGINTYPE.FACEBOOK: //FaceBook
                Settings.set_logintype(LOGINTYPE.FACEBOOK);
                initManager();
                mFacebookManager.login(getParent(), new FacebookManager.FacebookResultListener() {
                    @Override
                    public void onSuccess(FacebookResultMessage _message) {
                        mFacebookManager.localUser(new FacebookManager.FacebookLocalUserListener() {
                            @Override
                            public void onSuccess(int _code, GraphUser me) {
                                Settings.set_logintype(g_lastlogintype);
                                final String strFacebookID = me.getId();

                                // Server Update
                                httpClient.doConnectLink("facebook", strFacebookID, Settings.get_username(), new ILoveResponseHandler(){
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject result) {
                                        try {
                                            // The transport status is replaced by the result
                                            // field; a reply other than 1000 reports nothing.
                                            statusCode = result.getInt("result");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if(statusCode == 1000) {
                                            Settings.insert_link_info("facebook");
                                            sendSuccess(statusCode, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CONNECT_LINK_FACEBOOK) ,responseHandler);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, JSONObject result) {
                                        try {
                                            sendCritical(-1, result.getString("message") ,responseHandler);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), responseHandler);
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

            case LOGINTYPE.GOOGLE: //GOOGLE
                Settings.set_logintype(LOGINTYPE.GOOGLE);
                initManager();
                // Google 로그인 팝업은 잠시 지연시킨 뒤에 띄움
                final Handler handler = new Handler();
                // The 500 ms delay uses a Handler on the calling thread's looper, so this must be
                // called from a thread that has one, normally the UI thread.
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
                                            sendSuccess(statusCode, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CONNECT_LINK_GOOGLE), responseHandler);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, JSONObject result) {
                                        try {
                                            sendCritical(-1, result.getString("message"), responseHandler);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), responseHandler);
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

    public void Login(final LoginResponseListener _listener){
    	// Same flow as the ILoveResponseHandler Login, but results reach the listener as
    	// onSuccess, onFail or onRetry through sendSuccess and sendCritical. A hack app is
    	// reported as 4000, which sendSuccess turns into onFail.
    	logDebug("ILoveGameSDK_Debug", "Login");
        if(IsConnect()==false) {
            sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS) ,_listener);
            return;
        }

        if(Settings.is_sdkinit()==false){
            startup(_listener);
            return;
        }

        // A saved ILOVE choice from LoginOther is routed back there.
        int logintype = prefs.getInt("logintype", 0);
        if(logintype == LOGINTYPE.ILOVE)
        {
            LoginOther(LOGINTYPE.ILOVE, _listener);
        }
        else{
            if(checkHackApp()) {
                sendSuccess(4000, languageManager.getMessage(MultiLanguageMessage.MESSAGE_DETECT_HACKAPP), _listener);
            } else {
                // Settings is reset to the init type and group before the switch, replacing any
                // type set by another flow.
                Settings.set_logintype(g_lastlogintype);
                Settings.set_group_id(g_lastgrouptype);
            loginresponsehandler=_listener;

            if(Settings.get_islogin()==true)
            {
                Settings.set_islogin(false);
                Settings.set_private_key("none");
            }

            switch(Settings.get_logintype())
            {
                case LOGINTYPE.TWITTER:
                    break;
                case LOGINTYPE.SKYTOUCH:
                    break;
                case LOGINTYPE.SIMPLE:
                    localUser(_listener);
                    break;
                case LOGINTYPE.ILOVE:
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
                case LOGINTYPE.KAKAO:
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
                                    sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), _listener);
                                }

                            }
                        });
                    }
                    break;
                case LOGINTYPE.GOOGLE:
                    if(mGoogleManager.isOpened()==true)
                    {
                        localUser(_listener);
                    }
                    else
                    {
                        // When the server asks for the agreement popup, Google sign-in waits for
                        // the user to agree in it.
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
                case LOGINTYPE.FACEBOOK:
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
                                if(is_Binding) {
                                    Settings.set_logintype(LOGINTYPE.GUEST);
                                    Settings.set_group_id(1);
                                    is_Binding = false;
                                }
                                sendCritical(_message.getCode(), _message.getMessage() ,_listener);
                            }
                        });
                    }
                    break;
                case LOGINTYPE.NAVERAPP:
                    // authManager exists only when init ran with the Naver login type.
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
                                        LoginProc(returnObj.getString("memberNo"), "no password", "", returnObj.getString("nickname"), "", "", "", false, _listener);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ErrorResult errorResult) {
                                    sendCritical(-1, errorResult.getMessage() ,_listener);
                                    logError("\ub85c\uadf8\uc778 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.\n" + errorResult.getCode() + ":" + errorResult.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onInvalid() {
                            // A second call while the popup is open gets no answer.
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
                                        sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_LOGIN_CANCELLED) ,_listener);
                                    }
                                });
                            }
                            // Token is invalid
                        }

                        @Override
                        public void onError(ErrorResult errorResult) {
                            logError(errorResult.getMessage());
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


    /**************************************************************************************************************
     * Login/Bind/Logout 관련 (config , init , login , bind , logout)
     **************************************************************************************************************/

    //Login
    public void Login(final ILoveResponseHandler responsehandler) {
        // Main login entry. No network reports -4; without init only init starts, and its 1001
        // success tells the caller to try again. A saved ILOVE choice goes to LoginOther, a hack
        // app gets 4000 as a success message, and other cases run the init type's sign-in ending
        // in localUser.
        logDebug("ILoveGameSDK_Debug","Login");

        if (!IsConnect()) {
            sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
        }
        else {
            //SDK 초기화 체크
            if (!Settings.is_sdkinit()) {
                if (startup(responsehandler) == false) {
                    return;
                }

            }

            //저장된 로그인 타입이 1이면 LoginOther로 처리합니다.
            else if (prefs.getInt("logintype", 0) == LOGINTYPE.ILOVE) {
                LoginOther(LOGINTYPE.ILOVE, responsehandler);
            } else if (checkHackApp()) {
                //해킹 앱이 존재합니다.
                JSONObject json = GetErrorMessage(languageManager.getMessage(998/*code*/));
                if (responsehandler != null) {
                    // The hack-app error is delivered through sendSuccessMessage with 4000, so the
                    // handler must check the status.
                    responsehandler.sendSuccessMessage(4000/*internalcode*/, json);
                }
            } else {
                //마지막 로그인 타입, 그룹 아이디를 설정합니다.

                Settings.set_logintype(g_lastlogintype);

                Settings.set_group_id(g_lastgrouptype);
                // Stored so the Kakao activity result can finish this login later.
                loginresponsehandler = responsehandler;

                //이전 로그인 상태를 리셋해줍니다.
                if (Settings.get_islogin()) {
                    Settings.set_islogin(false);
                    Settings.set_private_key("none");
                }

                switch (Settings.get_logintype()) {
                    case LOGINTYPE.ILOVE:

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
                    case LOGINTYPE.KAKAO:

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
                                        sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), responsehandler);
                                    }
                                }

                            });
                        }

                        break;
                    // Twitter and SkyTouch have no flow, and the handler gets no answer.
                    case LOGINTYPE.TWITTER:
                    case LOGINTYPE.SKYTOUCH:
                        break;
                    case LOGINTYPE.NAVERAPP:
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
                                            sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_LOGIN_CANCELLED), responsehandler);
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
                    case LOGINTYPE.FACEBOOK:
                        // An open Facebook session logs in without UI.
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
                                    // A failed Facebook login during bind returns to guest with
                                    // group 1.
                                    if(is_Binding){
                                        Settings.set_logintype(LOGINTYPE.GUEST);
                                        Settings.set_group_id(1);
                                        is_Binding = false;
                                    }
                                    sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
                                }

                            });
                        }

                        break;
                    case LOGINTYPE.SIMPLE:
                        localUser(responsehandler);
                        break;
                    case LOGINTYPE.GOOGLE:

                        if(mGoogleManager.isOpened()) {
                            localUser(responsehandler);
                        } else {
                            // When the server asks for the agreement popup, Google sign-in waits
                            // for the user's consent.
                            if(Settings.get_isVisibleAgreePopup()) {
                                showAgreementPopup(this, mGoogleManager, responsehandler);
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
        // The dialog cannot be cancelled. Its agreement link opens the agreement page and hides
        // the dialog; agreeing starts Google sign-in and dismisses it, and on success localUser
        // runs on the passed Ilovegame.
        logDebug("ILoveGameSDK_Debug", "showAgreementPopup");

        agreementDialog = new AgreementDialog(mainActivity, languageManager.getCurrentLanguageCode());
        agreementDialog.setAgreedListener(new AgreementDialog.AgreedClickListener() {
            @Override
            public void onShowAgreement() {
                openAgreement();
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
        // Empty unless logged in; after login this is the server's mb_sid, not the provider id.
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
        // The provider-side id that LoginProc stores as user_id; empty unless logged in.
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

    public String getMessage(JSONObject result,String name){
        logDebug("ILoveGameSDK_Debug", "getMessage - name : " + name);

        // Returns an empty string when the key is missing.
        String message="";
        try {
            message = result.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
    public void setMessageBlock(final boolean enable, final ILoveResponseHandler responsehandler)
    {
        logDebug("ILoveGameSDK_Debug","setMessageBlock - enable : "+enable);
        // A Kakao user who blocked messages in Kakao cannot change this here; the request is not
        // sent.
        if (Settings.get_logintype() == LOGINTYPE.KAKAO
                && Settings.is_messageblocked() ) {
            sendCritical(-1, "카카오톡에서 먼저 수신설정을 허용해야 합니다.", responsehandler);
            return ;
        }

        httpClient.doMessageBlock(enable ? 1 : 0,  new ILoveResponseHandler() {
            @Override
            public void onSuccess( int statusCode, JSONObject result) {

                //friends_list 에서 본인 메시지 블록정보를 업데이트 한다.

                JSONArray newlist = new JSONArray( new ArrayList() );
                JSONArray json    = Settings.get_global_friendlists();
                try {
                    // On success the user's own friend entry gets is_visible 0 when blocking and 1
                    // when allowing, and the cached list is replaced.
                    for (int i = 0 ; i < json.length() ; i++) {
                        JSONObject friend = json.getJSONObject(i);
                        if ( get_username().equals(friend.opt("username"))) {
                            if (enable)
                                friend.put("is_visible","0");
                            else
                                friend.put("is_visible","1");
                        }
                        newlist.put( friend );
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

	private void LoginProc(String username, String password, String email, String nickname, String realname, String image, String hash, boolean message_blocked, final Object responsehandler) 
	{
		// Stores the profile, then logs in on the server. Result 1000 checks for a forced update,
		// stores keys and links, starts store billing, fires tracking and promotions, registers
		// push, queues a welcome toast, loads recommended games and reports success; any other
		// result goes out as 94959, which showErrorPopup shows as a community dialog.
		logDebug("ILoveGameSDK_Debug", "LoginProc - username : " + username + ", password : ***, email : " + email + ", nickname : " + nickname + ", realname : " + realname + ", image : " + image + ", hash : ***, message_blocked : " + message_blocked);
		
		// 로그인 정보를 저장한다.
		Settings.set_username(username);
		// These values are stored before the server answers, so a failed login leaves them in
		// Settings.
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
						
						// A required update stops the login before the private key is stored: 3000
						// is sent, and showErrorPopup runs Update for it.
						if(Settings.get_updatecheck().equals("Y")){
							logError("version:"+Settings.get_releaseversion()+"="+Settings.get_version());
							if(!Settings.get_releaseversion().equals(Settings.get_version())){

								String strErrorMsg = GetErrorMessage("Please update to the new version").toString();
								sendSuccess(3000, strErrorMsg, responsehandler);
								
								return;
							}
						}
						String app_public_key = jsonTokenInfo.getString("app_public_key"); 
						
						// user_id keeps the provider id passed in; username becomes the server's
						// mb_sid from here on.
						Settings.set_user_id(username);
						Settings.set_private_key(jsonTokenInfo.getString("privatekey"));
						Settings.set_username(jsonUserInfo.getString("mb_sid"));
						Settings.set_app_public_key(app_public_key);
						Settings.set_introsite(jsonTokenInfo.getString("introsite"));
						Settings.set_introsite_count(jsonTokenInfo.getInt("introsite_count"));
						Settings.set_useragree(jsonUserInfo.getString("rules"));
						
						// Link info and the server list are replaced only when the response
						// contains them.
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
						
						// tokeninfo holds the private key, so it is removed before the response
						// goes to the caller.
						response.remove("tokeninfo");
						
						// 스토어별 해당 API를 초기화 및 연동 한다.
						if(Settings.get_store() == 1)
						{
							// Store 1 starts Google billing with the app public key from this
							// response; store 2 starts the Naver helper unless the login type is
							// Naver app, type 3.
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
									// checkmode login completes the plain TNK action and both
									// completes the named login action; any other mode does
									// nothing here.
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
						
						// Cashslide records the mission only with a key longer than five
						// characters.
						if(Settings.get_cashslide_login().length() > 5) {
							logDebug("Cashslide-"+Settings.get_cashslide_login());
							Cashslide cashslide = new Cashslide(getApplicationContext(), Settings.get_cashslide_login());
							cashslide.missionCompleted();
						}
						
						// Login success flags the login referral for the polling thread and marks
						// the session valid.
						mIsLoginReferral = true;
						is_loginvalid = true;
						Settings.set_islogin(true);
						
						setTracking("Login success");
						
						// Friend lists are refreshed only for Kakao and Facebook.
						if(Settings.get_logintype() == LOGINTYPE.KAKAO || Settings.get_logintype() == LOGINTYPE.FACEBOOK) {
							putFriendLists(true, null);
						}
						
						// GCM 요청
						GCMStartup(0);
						
						if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid())){
							
							boolean isPromotion;
							
							if(TextUtils.isEmpty(Settings.get_toast_cross())) 
								{
									isPromotion = false;
								}
							else 
								{
									isPromotion = true;
								}
							
							logDebug("ILoveGameSDK_Debug", "Toast - isPromotion = " + isPromotion);
							
							// Toast analytics gets the server username and whether a promotion
							// JSON came with init.
							GameAnalytics.setUserId(Settings.get_username(), isPromotion );
						}
						
						//Adbrix setUserId 호출
						if(!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y")){
							// Adbrix gets the server username and first-time and retention events
							// for the login and its type.
							IgawCommon.setUserId(Settings.get_username());
							IgawAdbrix.firstTimeExperience("login_complete");
							IgawAdbrix.retention("login_complete");
							IgawAdbrix.firstTimeExperience("LoginType_" + Settings.get_logintype());
							IgawAdbrix.retention("LoginType_" + Settings.get_logintype());
							
							IgawLiveOps.initialize(mainActivity);
							
							try {
								
								// Push icons come from the igaworks_push_icon and
								// igaworks_push_sicon meta-data; when either is empty, or the
								// package lookup fails, the names icon_silhouette and icon are
								// used.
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
						// With a nickname the toast is titled with it and shows the welcome
						// message; without one the welcome text is the title.
						if(jsonUserInfo.getString("mb_nickname") != null && !jsonUserInfo.getString("mb_nickname").equals("")) {
							toastViewBuilderNew = new ILoveToastView.Builder().setMessage(languageManager.getMessage(MultiLanguageMessage.MESSAGE_WELCOME)).setTitle(jsonUserInfo.getString("mb_nickname")).setImageUrl(jsonUserInfo.getString("mb_profile_image")).build();
						}
						else {
							toastViewBuilderNew = new ILoveToastView.Builder().setMessage("").setTitle(languageManager.getMessage(MultiLanguageMessage.MESSAGE_WELCOME)).setImageUrl(jsonUserInfo.getString("mb_profile_image")).build();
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
							// The list is stored and its images cached, the first by gm_image and
							// the rest by gm_icon; onBackPressed shows the game-more exit dialog
							// only when the cache holds one image per entry.
							httpClient.doRecommendGame(new ILoveResponseHandler() {
								
								@Override
								public void onFailure(int statusCode, JSONObject result) {
								}

								@Override
								public void onSuccess(int statusCode, JSONObject result) {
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
						
						// The crash reporter learns the username and profile only when crash
						// reporting was started at init.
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
						
						// The response, now without tokeninfo, goes out with 1000; for a
						// LoginResponseListener that becomes onSuccess.
						sendSuccess(nStatusCode, response.toString(), responsehandler);			
					
					}
					else
					{
						sendCritical(94959, response.toString(), responsehandler);
						setTracking("Login failed");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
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
				// Transport failures pass their status through unchanged.
				sendCritical(statusCode, response.toString(), responsehandler);				
			}
		});
	}
	
	private void setTracking(String code) {
		logDebug("ILoveGameSDK_Debug", "setTracking - code : " + code);		
		// The init call takes the first branch: it starts Countly, Toast analytics and the Adbrix
		// session and runs the first resume. Other codes are recorded in each configured service
		// and sent to the server with the current level.
		if(code == "init"){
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
	
	private void setTrackingEx(String code, String body){
		
		// Two-part events: Toast gets code and body with the username, the server gets both, and
		// Adbrix gets code-body.
		logDebug("ILoveGameSDK_Debug", "code - " + code + ", body - " + body);
		
		if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid())){
			GameAnalytics.traceEvent("LOG", code, body, Settings.get_username(),1, nUserLevel);
		}
		trackingProc(code,nUserLevel,body);
		sendAdbrixTrackingMessage(code + "-" + body);
	}
	
	private void trackingProc(String code, int level, String body){
		// Events are sent only once the HTTP client exists; before the first startup they are
		// dropped.
		if(httpClient!=null)httpClient.doTracking(code, ""+level, body);
	}
	
	public void onResume(Activity activity) {
		logDebug("ILoveGameSDK_Debug", "onResume");
		// The host forwards these so analytics sessions follow the activity and tickers are
		// accepted only while resumed.
		mActivityState = ACTIVITY_STATE_RESUME;
		trackingOnResume(activity);
	}

	public void onPause(Activity activity) {
		logDebug("ILoveGameSDK_Debug", "onPause");
		mActivityState = ACTIVITY_STATE_PAUSE;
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
		// Signs out of the provider and then runs LogoutProc for the server logout. The saved type
		// and group are removed before the provider call, so even a failed provider logout leaves
		// the next Login on the init type. Facebook and Google logouts also sign out of the other
		// one if its manager exists.
		logDebug("ILoveGameSDK_Debug", "Logout");
		
		if (!IsConnect())
		{
			sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
			return;
		}
		
		if (!Settings.is_sdkinit()) 
		{
			startup(responsehandler);
			return;
		}
		
		// Local state is logged out first, whatever the provider answers.
		Settings.set_islogin(false);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("logintype");
		editor.remove("grouptype");
		editor.commit();
		is_loginvalid = false;
		
		switch (Settings.get_logintype()) {
		case LOGINTYPE.ILOVE:
			{
				OAuthLogin.getInstance().logout(new RequestResultListener(){

					@Override
					public void onSuccess(final int _code, final String _message) 
					{
						LogoutProc(responsehandler);					
					}

					@Override
					public void onError(final int _code, final String _message) {
						sendCritical(-1, _message, responsehandler);
					}});
			}
			break;
		case LOGINTYPE.KAKAO: 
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
						sendCritical(-1, body.optString("message"), responsehandler);
					}
				});
			}
			break;
		case LOGINTYPE.NAVERAPP:
			{
				authManager.logout(new LogoutEventListener() {
					@Override
					public void onError(ErrorResult errorResult) {
						Toast.makeText(getApplicationContext(), errorResult.getMessage(), Toast.LENGTH_SHORT).show();
						sendCritical(-1, errorResult.getMessage(), responsehandler);
					}
					@Override
					public void onSuccess() {
						LogoutProc(responsehandler);
					}
				});
			}
			break;
		case LOGINTYPE.FACEBOOK:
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
		case LOGINTYPE.GUEST:
			{
				LogoutProc(responsehandler);
			}
			break;
		case LOGINTYPE.GOOGLE:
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
		// Clears login and friend data, asks the server to log out and, without waiting, returns
		// Settings to the init type and group and rebuilds is_loginvalid. Both answers reach the
		// handler through sendSuccessMessage, a failure with its transport status.
		logDebug("ILoveGameSDK_Debug", "LogoutProc");
		Settings.set_islogin(false);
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
					responsehandler.sendSuccessMessage(statusCode, response);
				}
				
				// The private key becomes none only once the server has answered.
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
					sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
				}
				
				Settings.set_private_key("none");
			}

		});
		
		Settings.set_logintype(g_lastlogintype);
		Settings.set_group_id(g_lastgrouptype);
		
		initManager();		
	}
	
	private void UnregisterProc(final ILoveResponseHandler responsehandler) 
	{
		// Same as LogoutProc, but the server deletes the account with doUnregister.
		logDebug("ILoveGameSDK_Debug", "UnregisterProc");
		Settings.set_islogin(false);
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
					sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
				}
				
				Settings.set_private_key("none");
			}

		});
		
		Settings.set_logintype(g_lastlogintype);
		Settings.set_group_id(g_lastgrouptype);
		
		initManager();		
	}
	

	public void Unregister(final ILoveResponseHandler responsehandler) {

		// Needs network, init and a login. After the provider removes or signs out the account,
		// UnregisterProc deletes it on the server and LogoutProc then logs out with no handler, so
		// the handler hears only the unregister result. Unknown types skip the provider and the
		// local logout.
		logDebug("ILoveGameSDK_Debug", "Unregister");

		if (!IsConnect())  {
			sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
			return;
		}
		else if (!Settings.is_sdkinit()) {
			startup(responsehandler);
			return;
		}

		if (!Islogin(responsehandler)) {
			return;
		}

		// The saved choice is removed before the provider call, so a failed provider step still
		// leaves no saved login.
		is_loginvalid = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("logintype");
		editor.remove("grouptype");
		editor.commit();

		switch(Settings.get_logintype())
		{
		case LOGINTYPE.GUEST:
			UnregisterProc(responsehandler);
			LogoutProc(null);
			break;
		case LOGINTYPE.NAVERAPP:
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
		case LOGINTYPE.FACEBOOK:
			if(mGoogleManager != null) {
				mGoogleManager.unregister(null);
			}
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
		case LOGINTYPE.GOOGLE:
			if(mFacebookManager != null){
				mFacebookManager.logout(getParent(), null);
			}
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
		case LOGINTYPE.ILOVE:
			OAuthLogin.getInstance().unregister(new RequestResultListener() {
				@Override
				public void onSuccess(int _code, String _message) {
					UnregisterProc(responsehandler);
					LogoutProc(null);
				}
				
				@Override
				public void onError(int _code, String _message) {
					sendCritical(-1, _message, responsehandler);
				}
			});
			break;
		case LOGINTYPE.KAKAO:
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
						sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), responsehandler);
					}
				}
			});
			break;
		default:
			UnregisterProc(responsehandler);
			break;
		}
	}
	
	public void Register(final ILoveResponseHandler responsehandler) {

		// Creates a SIMPLE account from the id and password set beforehand. startup returns true
		// once the network is up, even if init is still running.
		logDebug("ILoveGameSDK_Debug", "Register");

		if (TextUtils.isEmpty(Settings.get_simpleId()) || TextUtils.isEmpty(Settings.get_simplePassword())) {
			sendCritical(-1, languageManager.getMessage(MultiLanguageMessage.MESSAGE_NOT_ENOUGHDATA), responsehandler);
			return;
		}
		if (startup(responsehandler)) {
			if(Settings.get_islogin()){
				Settings.set_islogin(false);
				Settings.set_private_key("none");
			}				
			httpClient.doRegister(Settings.get_simpleId(),Settings.get_simplePassword(),"", "", "", new ILoveResponseHandler(){

				@Override public void onSuccess(int statusCode , JSONObject result)
				{
					// Success tracking runs for any server reply; the server's result code goes to
					// the handler as a success message, so the caller must check it.
					setTracking("Register success");
					int errcode = 0;
					JSONObject responseData = null;
					try
					{
						JSONObject response = new JSONObject(result.toString());
						errcode = response.getInt("result");
						responseData = response;
					} catch (JSONException e1) {
						e1.printStackTrace();
						sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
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

	static boolean IsConnect(){
		// True when Wi-Fi or mobile data is connected or connecting. A missing activity or network
		// type throws NullPointerException, which counts as offline.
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

		// Sends the referrer with type 1 for init or 2 for login; startup runs first without a
		// handler and results only log.
		logDebug("ILoveGameSDK_Debug", "setReferrer - referrer : " + referrer +  ", type : " + type);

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

		// Kakao link message to a friend. The username is looked up in the cached friend list for
		// its Kakao id; an unknown name reports an error and returns false. True means the send
		// started; delivery is reported through the handler.
		logDebug("ILoveGameSDK_Debug", "sendMessage - username : " + username +  ", templateId : " + templateId);

		if (startup(responsehandler) == false)
			return false;
		if (Islogin(responsehandler) == false)
			return false;

		String userid = "";
		try {
			for(int i = 0;i<Settings.get_global_friendlists().length();i++){
				JSONObject friend = Settings.get_global_friendlists().getJSONObject(i);
				if(username.equals(friend.getString("username"))){
					userid = friend.getString("id");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(userid.length() <= 0){
			sendCritical(-1, "이용자를 찾을 수 없습니다.", responsehandler);
			return false;
		}
		
		final String nickname = Settings.get_nickname();
		final String executeUrl = Settings.get_kakao_executeurl();

		final HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
		linkMessageMetaInfo.put("message", "");
		linkMessageMetaInfo.put("sender_nick", nickname);
		linkMessageMetaInfo.put("executeurl", executeUrl);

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
				// Known Kakao status codes get fixed messages; others use the message from the
				// response. Errors go to the handler as -1 with an error field.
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

				if(responsehandler != null)
					responsehandler.SendErrorMessage(-1, responseData);
			}
		}, userid, templateId, linkMessageMetaInfo);

		return true;
	}
	
	/**
	 * 이용자에게 공격한다.
	 * @param username
	 * @param isWin
	 * @param responsehandler
	 */
	public void attack(final String username, final boolean isWin, final ILoveResponseHandler responsehandler) {
		// The friend list is searched only to confirm the name; both switch branches call
		// attackSuccess.
		logDebug("ILoveGameSDK_Debug", "attack - username : " + username +  ", isWin : " + isWin);

		String userid = "";
		try {
			for(int i = 0;i<Settings.get_global_friendlists().length();i++){
				JSONObject friend = Settings.get_global_friendlists().getJSONObject(i);
				if(username.equals(friend.getString("username"))){
					userid = friend.getString("id");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(userid.length() <= 0){
			sendCritical(-1, "ID not found", responsehandler);
		} else {
			switch(Settings.get_logintype())
			{
			case LOGINTYPE.KAKAO:
				attackSuccess(username, isWin, responsehandler);
				break;
			default:
				attackSuccess(username, isWin, responsehandler);
				break;
			}
		}
	}
	
	
	private void attackSuccess(final String username, final boolean isWin, final ILoveResponseHandler responsehandler) {
		// After the server answers, the friend's attack flag becomes 0 in the cached list. The
		// status sent is the result field, or the transport status when it cannot be read.
		logDebug("ILoveGameSDK_Debug", "attackSuccess - username : " + username +  ", isWin : " + isWin);

		int iswin = isWin ? 1:0;
		httpClient.doAttack(username,iswin, new ILoveResponseHandler(){
			@Override public void onSuccess(int statusCode , JSONObject result)
			{
				JSONObject responseData = null;
				try {
					JSONObject response = new JSONObject(result.toString());
					responseData = response;
					statusCode = response.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
				JSONArray newlist = new JSONArray(new ArrayList<String>());
				JSONArray json = Settings.get_global_friendlists();
				if(json.length() > 0){
					try {
						for(int i = 0;i<json.length();i++){
							JSONObject friend = json.getJSONObject(i);
							if(username.equals(friend.get("username"))){
								friend.put("attack", "0");
							}
							newlist.put(friend);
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

		// Needs network, init, a login, a username and a message; each missing one reports -1 and
		// returns false.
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

		// Only for Facebook logins with network, init and login. After a successful post the
		// server is told about post_type when it is not empty, and the handler gets 1000 with the
		// post message.
		logDebug("ILoveGameSDK_Debug", "sendFacebookPost - name : " + name +  ", caption : " + caption + 
				", description : " + description + ", link : " + link + ", picture : " + picture + 
				", post_type : " + post_type);

		if(Settings.get_logintype() != LOGINTYPE.FACEBOOK){
			sendCritical(-1, "Not support the facebook.", responsehandler);
			return;
		}
		else
		{
			if (!IsConnect())  {
				sendCritical(-4, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
				return;
			}
			else if (!Settings.is_sdkinit()) {
				startup(responsehandler);
				return;
			}

			if (!Islogin(responsehandler)) {
				return;
			}

			mFacebookManager.post(getParent(), name, "", caption, description, link, picture, new FacebookManager.FacebookResultListener() {

				@Override
				public void onSuccess(final FacebookResultMessage _message) {
					JSONObject responseData = new JSONObject();
					try {
						responseData.put("message", _message.getMessage());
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
		// The recommend activity reaches this instance through setIloveAPI, which must be set
		// before it starts.
		FriendRecommandActivity.setIloveAPI(this);			
		Intent intent = new Intent( _activity, FriendRecommandActivity.class );
		_activity.startActivityForResult( intent, nRequestCode );
	}

	public void onRecommandActivityResult(final Activity activity, final int requestCode, final int resultCode, Intent data) {
		// Results go to whichever social managers exist.
		logDebug("ILoveGameSDK_Debug", "onActivityResult - requestCode : " + requestCode + 
				", resultCode : " + resultCode);

		if(mGoogleManager != null)
			mGoogleManager.onActivityResult(requestCode, resultCode, data);

		if(mFacebookManager != null)
			mFacebookManager.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void sendRecommand(final Activity activity, RECOMMAND type) {

		// Google and Facebook sign in first when there is no open session and then post; errors
		// show a toast and nothing is reported to the caller.
		switch(type)
		{
		case GOOGLEPLUS:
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
						Toast.makeText(activity, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), Toast.LENGTH_LONG).show();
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
							Toast.makeText(activity, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			break;
		case FACEBOOK:
			if(mFacebookManager == null) {
				mFacebookManager = new FacebookManager(languageManager.getCurrentLanguageCode());
				mFacebookManager.initSession(activity);
				mFacebookManager.setSessionStatusListener(new FacebookManager.FacebookSessionStatusListener() {

					@Override
					public void onSessionStatus(Session _session) {
						if(_session == null) return;
						if(_session.isOpened()) {
						} else {
							Toast.makeText(activity, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN), Toast.LENGTH_LONG).show();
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
								Toast.makeText(activity, _message.getMessage(), Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess( FacebookResultMessage _message ) {
							}
						});
					}

					@Override
					public void onError(FacebookResultMessage _message) {
						Toast.makeText(activity, _message.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			} else {
				if(mFacebookManager.isOpened()) {
					mFacebookManager.post(activity,"name","message", "caption", "description", "http://www.ilovegame.co.kr", "", new FacebookManager.FacebookResultListener()
					{
						@Override
						public void onError( FacebookResultMessage _message ) {
							Toast.makeText(activity, _message.getMessage(), Toast.LENGTH_LONG).show();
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
									Toast.makeText(activity, _message.getMessage(), Toast.LENGTH_LONG).show();
								}

								@Override
								public void onSuccess( FacebookResultMessage _message ) {

								}
							});
						}

						@Override
						public void onError(FacebookResultMessage _message) {
							Toast.makeText(activity, _message.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			break;
		case KAKAOLINK:
			break;
		}
	}
	


	public boolean sendGift(final String username,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendGift - username : " + username);
		// Uses the server id stored by playerInfo.
		return sendGift(username, Settings.get_serverid(), responsehandler);
	}

	@Deprecated
	public boolean sendGift(final String username, final String serverid,
			final ILoveResponseHandler responsehandler) {
		// Needs init and a login, a non-empty username and server id, and the friend in the cached
		// list.
		logDebug("ILoveGameSDK_Debug", "sendGift - username : " + username
				+ ", serverid : " + serverid);
		if (startup(responsehandler) && Islogin(responsehandler)) {
			if (username.length() <= 0) {
				sendCritical(-1, "username is empty", responsehandler);
				return false;
			}
			if (serverid.length() <= 0) {
				sendCritical(-1, "serverid is empty", responsehandler);
				return false;
			}
			String userid = "";
			try {
				for (int i = 0; i < Settings.get_global_friendlists().length(); i++) {
					JSONObject friend = Settings.get_global_friendlists().getJSONObject(i);
					if (username.equals(friend.getString("username"))) {
						userid = friend.getString("id");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (userid.length() <= 0) {
				sendCritical(-1, "ID not found", responsehandler);
				return false;
			}

			// Kakao in debug mode records the gift directly; otherwise only after the Kakao
			// message is sent. Facebook records it directly; other types do nothing.
			switch (Settings.get_logintype()) {
			case LOGINTYPE.KAKAO: {
				if (Settings.is_debugable()) {
					sendGiftSuccess(username, serverid, responsehandler);
					break;
				}
				String templateId = Settings.get_kakao_templateid();
				String nickname = Settings.get_nickname();
				String executeUrl = Settings.get_kakao_executeurl();

				final HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
				linkMessageMetaInfo.put("message", "");
				linkMessageMetaInfo.put("sender_nick", nickname);
				linkMessageMetaInfo.put("executeurl", executeUrl);

				kakao.sendLinkMessage(
						getParent(),
						new KakaoResponseHandler(getApplicationContext()) {
							@Override
							public void onComplete(int httpStatus,
									int kakaoStatus, JSONObject result) {
								sendGiftSuccess(username, serverid,
										responsehandler);
							}

							@Override
							public void onError(int httpStatus,
									int kakaoStatus, JSONObject result) {
								String sErrorMessage;
								switch (kakaoStatus) {
								case -17:
								case -16:
								case -14:
									sErrorMessage = "메시지 수신을 차단한 사용자 입니다.";
									break;
								case -32:
									sErrorMessage = "1일 초대 횟수를 초과 하였습니다.";
									break;
								case -31:
									sErrorMessage = "이미 초대한 사용자 입니다.";
									break;
								case -10:
									sErrorMessage = "해당 사용자의 카카오 계정 정보를 찾을 수 없습니다.";
									break;
								case -13:
									sErrorMessage = "등록되지 않은 사용자 입니다.";
									break;
								case -11:
									sErrorMessage = "탈퇴한 사용자 입니다.";
									break;
								default:
									sErrorMessage = result
											.optString("message");
									break;
								}

								JSONObject responseData = new JSONObject();
								try {
									responseData.put("error", sErrorMessage);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (responsehandler != null) {
									responsehandler.SendErrorMessage(-1,
											responseData);
								}
							}
						}, userid, templateId, linkMessageMetaInfo);
			}
				break;

			case LOGINTYPE.FACEBOOK:
				sendGiftSuccess(username, serverid, responsehandler);
				break;
			}
		}
		return false;
	}

	private void sendGiftSuccess(final String username, final String serverid,
			final ILoveResponseHandler responsehandler) {
		// Result 1000 updates the gift counters and sets the friend's is_visible to 0 in the
		// cached list.
		logDebug("ILoveGameSDK_Debug", "sendGiftSuccess - username : "
				+ username + ", serverid : " + serverid);
		httpClient.doSendGift(username, serverid, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				JSONObject responseData = null;
				try {
					responseData = new JSONObject(result.toString());
					statusCode = result.getInt("result");
					if (statusCode == 1000) {
						if (result.has("giftcount")) {
							Settings.set_recv_gift_count(result
									.getInt("giftcount"));
						}
						if (result.has("send_giftcount")) {
							Settings.set_send_gift_count(result
									.getInt("send_giftcount"));
						}

						JSONArray newlist = new JSONArray(
								new ArrayList<JSONObject>());
						JSONObject friend;
						JSONArray list = Settings.get_global_friendlists();
						if (list.length() > 0) {
							try {
								for (int i = 0; i < list.length(); i++) {
									friend = list.getJSONObject(i);
									if (username.equals(friend.get("username"))) {
										friend.put("is_visible", "0");
									}
									newlist.put(friend);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Settings.set_global_friendlists(newlist);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (responsehandler != null) {
					responsehandler.sendSuccessMessage(statusCode, responseData);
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

	public void sendInvite(final String userid,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendInvite - userid : " + userid);
		// Uses the server id stored by playerInfo.
		sendInvite(userid, Settings.get_serverid(), responsehandler);
	}

	@Deprecated
	public void sendInvite(final String userid, final String serverid,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendInvite - userid : " + userid
				+ ", serverid : " + serverid);
		// Kakao in debug mode records the invite directly. Otherwise the Kakao message is sent,
		// the user added to the ignore-invite list so getInviteLists hides them, and the invite
		// recorded on the server.
		if (!startup(responsehandler) || !Islogin(responsehandler))
			return;

		switch (Settings.get_logintype()) {
		case LOGINTYPE.KAKAO: {
			if (Settings.is_debugable()) {
				sendInviteSuccess(userid, serverid, responsehandler);
				break;
			}

			String message = "고객님을 초대합니다.";
			String templateId = Settings.get_kakao_invite_templateid();
			String nickname = Settings.get_nickname();
			String executeUrl = Settings.get_kakao_executeurl();

			final HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
			linkMessageMetaInfo.put("message", message);
			linkMessageMetaInfo.put("sender_nick", nickname);
			linkMessageMetaInfo.put("executeurl", executeUrl);

			kakao.sendLinkMessage(getApplicationContext(),
					new KakaoResponseHandler(getParent()) {
						@Override
						public void onComplete(int httpStatus, int kakaoStatus,
								JSONObject result) {
							JSONObject ignoreObj = new JSONObject();
							try {
								ignoreObj.put("iv_username", userid);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Settings.get_global_ignoreinvitelists().put(ignoreObj);

							sendInviteSuccess(userid, serverid,
									responsehandler);
						}

						@Override
						public void onError(int httpStatus, int kakaoStatus,
								JSONObject result) {
							Log.d("ILoveGameSDK", "httpStatus=" + httpStatus
									+ " kakaoStatus=" + kakaoStatus
									+ " result=" + result.toString());
							String sErrorMessage;
							switch (kakaoStatus) {
							case -17:
							case -16:
							case -14:
								sErrorMessage = "초대메시지 수신을 차단한 사용자입니다.";
								break;
							case -32:
								sErrorMessage = "1일 초대 횟수 30회를 초과 하였습니다.";
								break;
							case -31:
								sErrorMessage = "이미 초대한 사용자 입니다.";
								break;
							case -10:
								sErrorMessage = "해당 사용자의 카카오 계정 정보를 찾을 수 없습니다.";
								break;
							case -13:
								sErrorMessage = "등록되지 않은 사용자 입니다.";
								break;
							case -11:
								sErrorMessage = "탈퇴한 사용자 입니다.";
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

							if (responsehandler != null) {
								responsehandler.SendErrorMessage(-1,
										responseData);
							}
						}
					}, userid, templateId, linkMessageMetaInfo);
		}
			break;
		case LOGINTYPE.FACEBOOK: {
			// The Facebook invite uses the title and content from the init message settings.
			JSONObject json = Settings.get_message_invite();
			mFacebookManager.invite(getParent(), userid,
					json.optString("title"), json.optString("content"),
					new FacebookManager.FacebookInviteSuccessListener() {
						@Override
						public void onError(FacebookResultMessage _message) {
							sendCritical(_message.getCode(),
									_message.getMessage(), responsehandler);
						}

						@Override
						public void onSuccess(int _code, String _userid) {
							sendInviteSuccess(_userid, serverid,
									responsehandler);
						}
					});
		}
			break;
		}
	}

	private void sendInviteSuccess(final String username,
			final String serverid, final ILoveResponseHandler responsehandler) {
		// A transport status other than 1000 is reported as an error with the raw result. On
		// success the user joins the ignore list and the invite count is updated.
		logDebug("ILoveGameSDK_Debug", "sendInviteSuccess - username : "
				+ username + ", serverid : " + serverid);
		httpClient.doSendInvite(username, serverid, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				if (statusCode != 1000) {

					if (responsehandler != null) {
						responsehandler.SendErrorMessage(statusCode, result);
					}

					return;
				}

				JSONObject ignoreObj = new JSONObject();
				try {
					ignoreObj.put("iv_username", username);

					Settings.get_global_ignoreinvitelists().put(ignoreObj);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				JSONObject responseData = null;
				try {
					responseData = new JSONObject(result.toString());
					statusCode = result.getInt("result");
					if (result.has("invitecount")) {
						Settings.set_invite_count(result.getInt("invitecount"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (responsehandler != null) {
					responsehandler.sendSuccessMessage(statusCode, responseData);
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

	public void receiveGift(final String id,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "receiveGift - id : " + id);
		// Uses the server id stored by playerInfo.
		receiveGift(id, Settings.get_serverid(), responsehandler);
	}

	@Deprecated
	public void receiveGift(final String id, final String serverid,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "receiveGift - id : " + id
				+ ", serverid : " + serverid);
		// startup and Islogin get null, so without a login the handler is never called.
		if (startup(null) && Islogin(null)) {
			httpClient.doReceiveGift(id, serverid, new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					JSONArray newlist = new JSONArray(
							new ArrayList<JSONObject>());
					JSONObject gift;

					try {
						if (result.has("giftcount")) {
							Settings.set_recv_gift_count(result
									.getInt("giftcount"));
						}
						if (result.has("send_giftcount")) {
							Settings.set_send_gift_count(result
									.getInt("send_giftcount"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					JSONArray list = Settings.get_global_giftlists();
					if (list.length() > 0) {
						try {
							for (int i = 0; i < list.length(); i++) {
								gift = list.getJSONObject(i);
								// The received gift is removed from the cached list by id.
								if (!id.equals(gift.get("id"))) {
									newlist.put(gift);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Settings.set_global_giftlists(newlist);
					}

					JSONObject responseData = null;
					try {
						responseData = new JSONObject(result.toString());
						statusCode = result.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (responsehandler != null) {
						responsehandler
								.sendSuccessMessage(statusCode, responseData);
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

	public JSONArray getGiftLists() {
		// Returns the cached list now and refreshes it in the background; the fresh list shows on
		// a later call. Null when not logged in.
		JSONArray array = null;
		logDebug("ILoveGameSDK_Debug", "getGiftLists");
		if (startup(null) && Islogin(null)) {
			array = Settings.get_global_giftlists();
			httpClient.doGiftLists(new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					try {
						if (result.has("lists")) {
							Settings.set_global_giftlists(result
									.getJSONArray("lists"));
						}
						if (result.has("giftcount"))
							Settings.set_recv_gift_count(result
									.getInt("giftcount"));
						if (result.has("send_giftcount"))
							Settings.set_send_gift_count(result
									.getInt("send_giftcount"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, JSONObject result) {
				}
			});
		}
		return array;
	}

	public JSONArray getFriendLists() {
		return getFriendLists(true);
	}

	@Deprecated
	public JSONArray getFriendLists(boolean appfriends) {
		// Returns the cached list now and refreshes it on the UI thread; null when not logged in.
		JSONArray array = null;
		logDebug("ILoveGameSDK_Debug", "getFriendLists - appfriends : "
				+ appfriends);
		if (startup(null) && Islogin(null)) {
			array = Settings.get_global_friendlists();
			getParent().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					putFriendLists(true, null);
				}
			});
		}
		return array;
	}

	public JSONArray getInviteLists() {
		return getInviteLists(true);
	}

	@Deprecated
	public JSONArray getInviteLists(boolean appfriends) {
		// Returns a new array holding the same friend objects, each given is_visible 1, or 0 when
		// its user_id matches an iv_username in the ignore list. Example: ignore entry 7 hides
		// user 7. Null when not logged in or the list is empty.
		logDebug("ILoveGameSDK_Debug", "getInviteLists - appfriends : "
				+ appfriends);
		JSONArray list, newlist = null;
		if (startup(null) && Islogin(null)
				&& Settings.get_global_invitelists().length() > 0) {
			newlist = new JSONArray(new ArrayList<JSONObject>());

			try {
				JSONObject friend;
				list = Settings.get_global_invitelists();
				for (int i = 0; i < list.length(); i++) {
					friend = list.optJSONObject(i);
					friend.put("is_visible", "1");
					for (int j = 0; j < Settings.get_global_ignoreinvitelists()
							.length(); j++) {
						if (Settings.get_global_ignoreinvitelists()
								.optJSONObject(j).getString("iv_username")
								.equals(friend.getString("user_id"))) {
							friend.put("is_visible", "0");
							break;
						}
					}

					newlist.put(friend);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return newlist;
	}

	public boolean isPossibleKakaoFriend() {
		logDebug("ILoveGameSDK_Debug", "isPossibleKakaoFriend");
		String hashedToken = Settings.get_hashedtoken();
		// Only Kakao logins need a hashed token to use friend features.
		return get_logintype() != LOGINTYPE.KAKAO
				|| !TextUtils.isEmpty(hashedToken);
	}

	private JSONObject putFriendLists(boolean appfriends, final ILoveResponseHandler responsehandler) {
		// Loads friends from the provider, stores the invitable list and uploads the ids of
		// friends who use the app through sendFriendInfo. For Facebook, an error reading invitable
		// friends is reported and app friends are still read.
		logDebug("ILoveGameSDK_Debug", "putFriendLists - appfriends : " + appfriends);
		if (startup(responsehandler)) {
			if (Islogin(responsehandler) == false)
				return null;
		} else {
			return null;
		}

		switch (Settings.get_logintype()) {
		case LOGINTYPE.FACEBOOK:
			mFacebookManager.getInviteFriends(getParent(), new FacebookManager.FacebookGetInviteListener() {

				@Override
				public void onSuccess(int _code, JSONArray _jsonArray) {
					
					try {
						// Each invitable friend is mapped to the cached invite format: name, id
						// and the picture url.
						JSONArray inviteArray = new JSONArray();
						for (int nIndex = 0; nIndex < _jsonArray.length(); nIndex++)
						{
							JSONObject item = new JSONObject();
							JSONObject json = (JSONObject)_jsonArray.opt(nIndex);
							JSONObject jsonData = json.optJSONObject("picture").optJSONObject("data");
							
							item.put("is_visible", 1);
							item.put("nickname", json.optString("name"));
							item.put("user_id", json.optString("id"));
							item.put("user_id_string", json.optString("id"));
							item.put("profile_image_url", jsonData.optString("url"));
							
							inviteArray.put(item);
						}
						
						Settings.set_global_invitelists(inviteArray);

						mFacebookManager.getFriends(getParent(), new FacebookManager.FacebookGetFriendListener() {
			
							@Override
							public void onSuccess(int _code, List<GraphUser> users) {
							JSONArray friendsArray = new JSONArray();
							for (int i = 0; i < users.size(); i++) {
							GraphUser info = users.get(i);
							JSONObject data = new JSONObject();
							try {
							data.put("id", info.getId());
							} catch (JSONException e) {
							e.printStackTrace();
							}
							friendsArray.put(data);
							}
							
							if(friendsArray.length() > 0) {
							sendFriendInfo(friendsArray.toString());
							} 
						}
			
							@Override
							public void onError(FacebookResultMessage _message) {
							sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
							}
			
							
						});
					} catch (JSONException e) {
					e.printStackTrace();
					}
			
			}
			
			@Override
			public void onError(FacebookResultMessage _message) {
			sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
			mFacebookManager.getFriends(getParent(), new FacebookManager.FacebookGetFriendListener() {
	
			@Override
			public void onSuccess(int _code, List<GraphUser> users) {
				JSONArray friendsArray = new JSONArray();
				for (int i = 0; i < users.size(); i++) {
				GraphUser info = users.get(i);
				JSONObject data = new JSONObject();
				try {
					data.put("id", info.getId());
				} catch (JSONException e) {
				e.printStackTrace();
				}
				
				friendsArray.put(data);
				}
				
				if(friendsArray.length() > 0) {
				sendFriendInfo(friendsArray.toString());
				} 
			}
			@Override
			public void onError(FacebookResultMessage _message) {
				sendCritical(_message.getCode(), _message.getMessage(), responsehandler);
				}
			});
			}
					
		});
		break;
		
		
		case LOGINTYPE.KAKAO:
			final String appFriendsKey = "app_friends_info"; // 카카오톡 친구 조회
			final String friendsKey = "friends_info"; // 카카오스토리 친구 조회
			kakao.friends(new KakaoResponseHandler(this) {
				
				@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				jResult = result;
				JSONArray friendAppArray = result.optJSONArray(appFriendsKey);
				JSONArray friendArray = result.optJSONArray(friendsKey);
				
				// Kakao's friends_info list becomes the invite list, and each entry gets
				// user_id_string with its numeric id as text.
				Settings.set_global_invitelists(friendArray);
				
				
				if (friendArray != null) {
				for ( int n = 0; n<friendArray.length(); n++ ) {
				JSONObject json = (JSONObject)friendArray.opt(n);
				try {
				json.put("user_id_string",String.valueOf(json.optLong("user_id")) );
				} catch (JSONException e) {
				e.printStackTrace();
				}
				
				}
				}
			
				// Rebuilt on each Kakao response: friends whose device is not supported are
				// collected to be ignored.
				jArrIgnoreinvitelists = new JSONArray(new ArrayList<JSONObject>());
				
				
				if (friendArray != null && friendArray.length() > 0) {
					for (int nIndex = 0; nIndex<friendArray.length(); nIndex++) {
						JSONObject friend = (JSONObject) friendArray.opt(nIndex);
						if (friend != null) {
							boolean bSupportDevice = friend.optBoolean("supported_device");
							String strUserId = friend.optString("user_id");
							if (!bSupportDevice && strUserId != null) {
								JSONObject ignoreObj = new JSONObject();
								try {
									ignoreObj.put("iv_username", strUserId);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								jArrIgnoreinvitelists.put(ignoreObj);
							}
						}
					}
				}
				
				ArrayList<JSONObject> sendfriend = new ArrayList<JSONObject>();
				
				if (friendAppArray != null) {
				int n = friendAppArray.length();
				for (int i = 0; i < n; i++) {
				JSONObject friend = friendAppArray.optJSONObject(i);
				JSONObject data = new JSONObject();
				try {
				data.put("id", friend.getString("user_id"));
				} catch (JSONException e) {
				e.printStackTrace();
				}
			
				sendfriend.add(data);
				}
				}
			
				// Only app friends' ids are uploaded.
				sendFriendInfo(sendfriend.toString());
				}
			
				@Override
				public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				sendCritical(-1, "친구 목록을 가져오는데 실패했습니다.", responsehandler);
				}
				});
				break;
				}
				return jResult;
				}
			
			private void sendFriendInfo(final String friendIds) {
				// Compares an MD5 of the id list with the last uploaded hash. The same list only
				// fetches the ranked friend list; a changed list is uploaded and the response
				// replaces the friend, ignore-invite and gift caches and counters.
				logDebug("ILoveGameSDK_Debug", "sendFriendInfo - friend : " + friendIds);
				String prevFriendData = Settings.get_gameFriend_data_md5();
				String friendData = MD5Hash.get(friendIds);
			
				logDebug("sendFriendInfo - prev : " + prevFriendData);
				logDebug("sendFriendInfo - new : " + friendData);
			
				if(friendData.equals(prevFriendData)){
					getFriendList(1);
				} else {
					// The new hash is stored before the request runs, so a later call with the same
					// list skips the upload; a failed upload puts the old hash back.
					Settings.set_gameFriend_data_md5(friendData);
					httpClient.doPutFriendList(friendIds, new ILoveResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject result) {
							JSONObject responseData;
							try {
								responseData = new JSONObject(result.toString());
								if (responseData.getInt("result") == 1000) {
									if (responseData.has("friendlists")) {
										Settings.set_global_friendlists(responseData.getJSONArray("friendlists"));
									}
									if (responseData.has("invitelists")) {
										Settings.set_global_ignoreinvitelists(responseData.getJSONArray("invitelists"));
									}
									
									if (responseData.has("giftlists")) {
										Settings.set_global_giftlists(responseData.getJSONArray("giftlists"));
									}
									if (responseData.has("invitecount")) {
										Settings.set_invite_count(responseData.getInt("invitecount"));
									}
									if (responseData.has("giftcount")) {
										Settings.set_recv_gift_count(responseData.getInt("giftcount"));
									}
									if(result.has("send_giftcount"))
									{
										Settings.set_send_gift_count(result.getInt("send_giftcount"));
									}
									
									// Kakao's unsupported-device entries are appended after the
									// server's ignore list replaces the cache.
									if (Settings.get_logintype() == LOGINTYPE.KAKAO) {
										if (jArrIgnoreinvitelists != null) {
											for (int nIndex = 0; nIndex < jArrIgnoreinvitelists.length(); nIndex++) {
												JSONObject ignoreObj = (JSONObject) jArrIgnoreinvitelists.opt(nIndex);
												if (ignoreObj != null) {
													Settings.get_global_ignoreinvitelists().put(ignoreObj);
												}
											}
										}
									}
									
									if (!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid()))
									{
										GameAnalytics.traceFriendCount(Settings.get_global_friendlists().length());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
	
						@Override
						public void onFailure(int statusCode, JSONObject result) {
							Ilovegame.logError("onFailure:"+result.toString());
							Settings.set_gameFriend_data_md5(prevFriendData);
						}
					});
				}
			}

			private void getFriendList(int sort) {
				// sort is passed to the server; sendFriendInfo uses 1.
				logDebug("ILoveGameSDK_Debug", "getFriendList - sort : " + sort);
				httpClient.doFriendList(sort, new ILoveResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						JSONObject responseData;
						try {
							responseData = new JSONObject(result.toString());
							if (responseData.getInt("result") == 1000) {
								if (responseData.has("friendlists")) {
									Settings.set_global_friendlists(responseData.getJSONArray("friendlists"));
									Ilovegame.logDebug("getFriendList onSuccess: " + Settings.get_global_friendlists().toString());
									if (!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid()))
									{
										GameAnalytics.traceFriendCount(Settings.get_global_friendlists().length());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	
					@Override
					public void onFailure(int statusCode, JSONObject result) {
						Ilovegame.logError("getFriendList onFailure: " + result.toString());
					}
				});
			}
	
		
		
		public void healthCheckServer(final int serverid, final ILoveResponseHandler responsehandler) {
			// Checks one game server without an init check; 1000 is a success and any other
			// status, or a failure, reports the response's error text.
			logDebug("ILoveGameSDK_Debug", "healthCheckServer");
		if (!Ilovegame.IsConnect()) {
			String message = languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS);
			sendCritical(-4, message, responsehandler);
		}else {
			httpClient.doHealthCheckServer(serverid + "", new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					super.onSuccess(statusCode, result);
					if (responsehandler != null)
					{
						if (statusCode == 1000) {
							responsehandler.sendSuccessMessage(statusCode, result);
						} else {
							Ilovegame.sendCritical(statusCode, Ilovegame.this.getMessage(result, "error"), responsehandler);
						}
					}
				}
	
				@Override
				public void onFailure(int statusCode, JSONObject result) {
					super.onFailure(statusCode, result);
					if (responsehandler != null)
					{
						Ilovegame.sendCritical(statusCode, Ilovegame.this.getMessage(result, "error"), responsehandler);
					}
				}
			});
		}
	}

		public void ServerListNonCaching(final ILoveResponseHandler responsehandler) {
			logDebug("ILoveGameSDK_Debug", "ServerList");
			// Always waits for the server's answer instead of using the cache.
			ServerList("1", true, responsehandler);
		}
		public void ServerList(final ILoveResponseHandler responsehandler) {
			logDebug("ILoveGameSDK_Debug", "ServerList");
			ServerList("1", false, responsehandler);
		}
		
		/**
		 * <pre>
		 * 게임서버 목록을 가져온다.
		 * SDK 초기화 전이면 초기화를 진행한다.
		 * 캐싱된 서버 목록이 있고 직접 읽기가 아니면 캐싱된 목록을 먼저 응답으로 돌려준다.
		 * </pre>
		 * 
		 * @param sort 로그에만 사용된다 (요청에는 항상 "1"을 사용)
		 * @param bDirectRead TRUE : 항상 응답 받은 것으로 세팅, FALSE : 캐싱 없는 경우만 응답 세팅
		 * @param responsehandler 응답 처리 핸들러
		 */
		@Deprecated
		public void ServerList(String sort, final boolean bDirectRead, final ILoveResponseHandler responsehandler) {
			logDebug("ILoveGameSDK_Debug", "ServerList - sort : " + sort);
			if (Ilovegame.IsConnect() == false) {
				String message = languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS); 
				sendCritical(-4, message, responsehandler); 
			}else if(Settings.is_sdkinit() == false) {
				startup(responsehandler);
			}else {
				String strServerList = Settings.get_serverlist();
				// Example: with a cache and bDirectRead false the handler gets the cache now and
				// nothing later; with no cache, or bDirectRead true, it gets the fresh result's
				// own code.
				if (TextUtils.isEmpty(strServerList) == false && bDirectRead == false)
				{
					JSONObject responseData = null;
					try {
						responseData = new JSONObject(strServerList);
						responsehandler.sendSuccessMessage(1000, responseData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// The request always uses sort 1.
				httpClient.doServerList("1", new ILoveResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						String _strServerList = Settings.get_serverlist();
						// The whole response replaces the cache, so a later cached answer carries
						// this result field.
						Settings.set_serverlist(result.toString());
						if ((bDirectRead == true || TextUtils.isEmpty(_strServerList) == true) && responsehandler != null)
						{
							JSONObject responseData;
							try {
								responseData = new JSONObject(result.toString());
								int i = responseData.getInt("result");
								responsehandler.sendSuccessMessage(i, responseData);
							} catch (JSONException e) {
								e.printStackTrace();
								Ilovegame.sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
							}
						}
					}
				
					@Override
					public void onFailure(int statusCode, JSONObject result) {
						String _strServerList = Settings.get_serverlist();
						// A failed fetch clears the cache, so the next call waits for the server.
						Settings.set_serverlist(null);
						if ((bDirectRead == true || TextUtils.isEmpty(_strServerList) == true) && responsehandler != null)
						{
							JSONObject responseData = null;
							try {
								responseData = new JSONObject(result.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							responsehandler.sendSuccessMessage(statusCode, responseData);
						}
					}
				});
			}
		}
		
		public boolean playerInfo(JSONObject jsonobj, final ILoveResponseHandler responsehandler) 
		{
			// Records level and server id, traces the level, checks the package offer, sets the
			// client's server id and sends the player info. The return value is false on every
			// path; results arrive through the handler.
			logDebug("ILoveGameSDK_Debug", "playerInfo = " + jsonobj.toString());
			final boolean returnValue = false;
			if (Ilovegame.IsConnect() == false) {
				String message = languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS); 
				sendCritical(-4, message, responsehandler); 
			}else if(Settings.is_sdkinit() == false) {
				startup(responsehandler);
			}else {
				if(this.Islogin(responsehandler) == false) 
					return false;
				
				int level = 0;
				try {
					// If level is missing, neither value is updated and level 0 is traced.
					level = jsonobj.getInt("level");
					nUserLevel = level;
					Settings.setUserLevel(level);
					Settings.set_serverid(jsonobj.getString("serverid"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
				
				traceLevel(level);
				getParent().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openPackageItemPurchase(jsonobj);
					}
				});
				
				if (httpClient != null) {
					try {
						// A non-numeric server id leaves the client's server id unchanged.
						httpClient.setServerId(Integer.parseInt(Settings.get_serverid()));
					} catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
	
				httpClient.doPlayerInfo(jsonobj, new ILoveResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
					// Cross promotions run after the server accepts the info, once per change of
					// server id.
					traceTNKCross(Settings.get_serverid());
					adbrixCross(Settings.get_serverid());
					
					JSONObject responseData;
					try {
							responseData = new JSONObject(result.toString());
							int i = responseData.getInt("result");
							if (responsehandler != null)
							responsehandler.sendSuccessMessage(i, responseData);
					} catch (JSONException e) {
							e.printStackTrace();
							Ilovegame.sendCritical(-999, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), responsehandler);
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
					if (responsehandler != null)
					responsehandler.sendSuccessMessage(statusCode, responseData);
				}
					
			});
		}
		
		return returnValue;
	}
		private boolean traceLevel(final int _level) {
			// Fires level events: Countly at level 1 and every ten from 10 to 80, Toast level-up
			// and promotion, Adbrix Level_n, TNK completion and a survey whose level matches.
			// Returns true only when a survey page opened.
			logDebug("ILoveGameSDK_Debug", "traceLevel - _level : " + _level);
			if (!TextUtils.isEmpty(Settings.get_countly())) {
				switch(_level) {
					case 1:
					setTracking("lv1");
					break;			
					case 10:
					setTracking("lv10");
					break;
					case 20:
					setTracking("lv20");
					break;
					case 30:
					setTracking("lv30");
					break;
					case 40:
					setTracking("lv40");
					break;
					case 50:
					setTracking("lv50");
					break;
					case 60:
					setTracking("lv60");
					break;
					case 70:
					setTracking("lv70");
					break;
					case 80:
					setTracking("lv80");
					break;
				}
			}
			
			if (!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid()))
			{
				GameAnalytics.traceLevelUp(_level);
				if (!TextUtils.isEmpty(Settings.get_toast_cross()))
				{
				try {
					JSONObject jsonData = new JSONObject(Settings.get_toast_cross());
					
					logDebug("ILoveGameSDK_Debug", "traceLevel - Toast promotion : " + jsonData.toString());
					if(jsonData != null && jsonData.has("level"))
					{
						int targetLevel = jsonData.optInt("level");
						// Example: target 10 and level 12 sends the promotion, and it is sent
						// again on each later call at or above 10.
						if (targetLevel <= _level)
						{
							httpClient.doPromotion(Settings.get_username(), Settings.get_serverid(), Settings.get_toast_appid(), "level", _level+"", null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
			
			if (!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y"))
			{
				logDebug("ILoveGameSDK_Debug", "traceLevel - Adbrix : " + "Level_" + _level);
				IgawAdbrix.firstTimeExperience("Level_" + _level);
				IgawAdbrix.retention("Level_" + _level);
			}
			
			boolean bReturnValue = false;
			if (!TextUtils.isEmpty(Settings.get_tnkad()) && Settings.get_tnkad().equals("Y"))
			{
				
				if (!TextUtils.isEmpty(Settings.get_tnk_cross())) {
					try {
						JSONObject jsonData = new JSONObject(Settings.get_tnk_cross());
						int targetLevel = 0;
						String strCheckMode = null;
						if (jsonData != null) {
							targetLevel = jsonData.optInt("level");
							strCheckMode = jsonData.optString("checkmode");
						}
						
						// An empty check mode or level completes the plain TNK action; both
						// completes the named level action.
						if (TextUtils.isEmpty(strCheckMode)) {
							if (targetLevel <= _level) {
								logDebug("ILoveGameSDK_Debug", "TNK - Level ActionComplete!!");
								TnkSession.actionCompleted(getParent()); 
							}
						} else if (strCheckMode.equals("level")) {
							if (targetLevel <= _level) {
								logDebug("ILoveGameSDK_Debug", "TNK - Level ActionComplete!!");
								TnkSession.actionCompleted(getParent()); 
							}
						} else if (strCheckMode.equals("both")) {
							if (targetLevel <= _level) {
								logDebug("ILoveGameSDK_Debug", "TNK - Level ActionComplete!!");
								TnkSession.actionCompleted(getParent() , "level");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			if (Settings.get_surveysite() != null && Settings.get_surveysite().length() > 0) 
			{
				JSONArray arrSurveySites = Settings.get_surveysite();
				if (arrSurveySites != null)
				{
					logDebug("ILoveGameSDK_Debug", "arrSurveySites - " + arrSurveySites.toString());
					for (int nCnt = 0; nCnt<arrSurveySites.length(); nCnt++)
					{
						try {
							JSONObject objSurveySite = arrSurveySites.optJSONObject(nCnt);
							if (objSurveySite != null)
							{
								if (objSurveySite.has("level"))
								{
									int nLevel = objSurveySite.getInt("level");
									// Only an exact level match opens a survey, and only the first
									// match is tried.
									if (nLevel == _level)
									{
										logDebug("ILoveGameSDK_Debug", "level same");
										if (objSurveySite.has("site"))
										{
											String strSite = objSurveySite.optString("site");
											bReturnValue = openSurveyURLWebView(strSite);
											break;
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			return bReturnValue;
		}
		
		public void sendTracking(TrackingType _type)
		{
			// Sent only when Adbrix is on.
			if (!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y"))
			{
				IgawAdbrix.firstTimeExperience(_type.getMessage());
				IgawAdbrix.retention(_type.getMessage());
			}
		}
		
		public void sendTracking(String _strTrackingType)
		{
			if (!TextUtils.isEmpty(Settings.getUseAdbrix()) && Settings.getUseAdbrix().equals("Y"))
			{
				IgawAdbrix.firstTimeExperience(_strTrackingType);
				IgawAdbrix.retention(_strTrackingType);
			}
		}

	// 크로스 출력
	private void traceTNKCross(String ServerID) {	
		// Runs when TNK is on, the cross JSON has a logic_id and the server id is non-empty and
		// new. The TNK user name becomes username_serverid.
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
		
		if(m_strPreviousServerID.equals(ServerID)) 
			return;
	
		// actual cross promotion
		TnkSession.setUserName(getParent(), Settings.get_username() + "_" + Settings.get_serverid());
		m_strPreviousServerID = ServerID;
		openCrossPromotion();	
	}
	
	// adbrix 크로스 출력
	private void adbrixCross(String _serverID) {
		// Shows the Adbrix promotion once per server change when Adbrix is on and a cross key
		// exists; the id is recorded even without a key.
		logDebug("ILoveGameSDK_Debug", "adbrixCross - " + Settings.getUseAdbrix());
		if(TextUtils.isEmpty(Settings.getUseAdbrix()))
			return;
		
		if(Settings.getUseAdbrix().equals("Y") == false) {
			return;
		}
		
		if(m_strAdbrixPreviousServerID.equals(_serverID)) {
			return;
		}

		logDebug("ILoveGameSDK_Debug", "ServerID - " + _serverID);
		
		m_strAdbrixPreviousServerID = _serverID;
		if(TextUtils.isEmpty(Settings.getAdbrixCrossKey()))
			return;
		
		logDebug("Adbrix UserName : " + Settings.get_username() + "_" + _serverID);
		logDebug("Adbrix Cross Key : " + Settings.getAdbrixCrossKey());
		logDebug("ILoveGameSDK_Debug", "showAD");
		IgawCommon.setUserId(Settings.get_username() + "_" + _serverID);
		IgawPromotion.showAD(Settings.getAdbrixCrossKey(), mainActivity);
	}
	
	public boolean isToastPromotionAvailable() {
		// True only when Toast ids are set, the promotion JSON has show true and the Toast SDK
		// reports a promotion; any parse error gives false.
		if(TextUtils.isEmpty(Settings.get_toast_appid()) || TextUtils.isEmpty(Settings.get_toast_companyid()))
			return false;
		
		try {
			JSONObject jsonData = new JSONObject(Settings.get_toast_cross());
			logDebug("ILoveGameSDK_Debug", "isToastPromotionAvailable - get_toast_cross : " + jsonData.toString());
			if(jsonData != null) {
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
		String buttonImagePath = "";
		// Empty when the Toast SDK reports no promotion.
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
		// Only available promotions launch; completed missions are reported to the server.
		if(isToastPromotionAvailable())
		{
			GameAnalytics.setCampaignListener(new GameAnalytics.CampaignListener() {
				@Override public void onMissionComplete(List<String> missionIds) {
					logDebug("ILoveGameSDK_Debug", "launchToastPromotion - onMissionComplete : " + missionIds.toString());
					logDebug("ILoveGameSDK_Debug", "launchToastPromotion - current serverid : " + Settings.get_serverid());
					// Missions completed before a server id is known are not sent.
					if(TextUtils.isEmpty(Settings.get_serverid()))
					{
		            	return;
					}
					
					// each mission id is "campaign|mission"
					for (int nCnt=0; nCnt<missionIds.size(); nCnt++)
					{
						try
						{
							// A mission id without a separator makes data[1] throw, which only
							// logs for that mission.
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
		// Uses the server id stored by playerInfo.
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
				
		Charge(in_serverid, in_productid, responsehandler);
		// The gift recipient is kept in Settings until consume reads it after the purchase
		// completes; Charge, which clears it, has only started the purchase by now.
		Settings.set_giftusername(in_username);
	}
	
	
	public void Charge(String in_productId, final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "Charge - productId : " + in_productId);
		// Two steps: CheckCharge asks the server whether the purchase may start, and on 1000 the
		// three-argument Charge starts it with the stored server id. Other results report the
		// response's error text.
		final String productId = in_productId;
		CheckCharge(Settings.get_serverid(), in_productId, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				super.onSuccess(statusCode, result);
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
		// MyCard asks the server for an auth code with the store product id, game id message 999
		// and the test flag, and keeps the code. Test mode needs inappkey Y and debug on. Other
		// stores send an empty check and pass the raw answer on.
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
			mMycardAuthcode = "";
			String prodid = Settings.get_productLists(in_productid);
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
			httpClient.doCheckPurchase("", "", "", "", responsehandler);
			break;
		}
	}
	
	@Deprecated
	public void Charge(String in_serverid, String in_productid, final ILoveResponseHandler responsehandler) {
		// Starts a purchase on the configured store. The handler is kept until a result arrives,
		// so one purchase can be pending and a second Charge replaces the first handler. Server
		// and product ids are stored for the callbacks.
		logDebug("ILoveGameSDK_Debug", "Charge - serverid : " + in_serverid + ", productId : " + in_productid);
		Settings.set_giftusername(null); // no gift unless ChargeGift names one
		if(startup(responsehandler) == false)
			return;

		// 로그인 확인
		if(Islogin(responsehandler) == false)
			return;
		
		if (TextUtils.isEmpty(in_serverid) || TextUtils.isEmpty(in_productid))
		{
			sendCritical(-1, languageManager.getMessage(34), responsehandler);
			iloveBillingResponseHandler = null;
			return;
		}
		
		setTracking("In App Purchase");
		// The billing handler is set only after the checks, so earlier errors go straight to
		// responsehandler.
		iloveBillingResponseHandler = responsehandler;
		Settings.set_serverid(in_serverid);
		Settings.set_productId(in_productid);
		
		// 결제
		switch (Settings.get_store()) {
		case 1:
			setTrackingEx("InAppPurchase", "PurchaseStart");
			try {
				// Google: owned items are consumed first, and 1000 means an earlier purchase was
				// just delivered, so no new flow starts. Otherwise the flow launches with request
				// 10001 and the payload below.
				getInventoryAsync(false, new InventoryCheckListener() {
					@Override
					public void onResult(int nResultCode, String strMessage) {
						if (nResultCode == 1000)
							return;
						
						// payload is "orderid#serverid"
						String payload = Settings.get_order_id() + "#" + Settings.get_serverid();
						String prod_id = Settings.get_productLists(Settings.get_productId());
						logError("productid-" + prod_id);
						try {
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
			// Naver app logins pay through NaverPaymentActivity instead of the Naver helper.
			if (Settings.get_logintype() == 3) {
				Intent intent = new Intent(getParent(), NaverPaymentActivity.class);
				Bundle myData = new Bundle();
				myData.putString("type", "inapp");
				intent.putExtras(myData);
				getParent().startActivityForResult(intent, PurchaseActivityResultCode);
				break;
			}
			setTrackingEx("InAppPurchase-Naver", "PurchaseStart");
			// When the helper is not ready it is set up first; a missing or old Naver store app
			// opens the install page and reports message 35.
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
				// MyCard uses the auth code from CheckCharge; onActivityResult handles the answer
				// in its MyCard branch.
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
		// Like Google: leftover purchases are consumed first and 1000 ends the call. Otherwise
		// payment is requested, and a paid purchase is consumed and reported through the billing
		// handler.
		naverInAppV2PurchaseAsync(false, new InventoryCheckListener() {
			@Override
			public void onResult(int nResultCode, String strMessage) {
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
							// A cancelled payment reports message 10 and clears the billing
							// handler.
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
		// Unregistering needs network; without it nothing happens.
		if (startup(null)) {
			GCMRegistrar.unregister(getApplicationContext());
		}
	}
	
	private String getDeviceVersion() {
		logDebug("ILoveGameSDK_Debug", "getDeviceVersion - Android" + Build.VERSION.RELEASE);	
		// Example: release 4.4 gives Android 4.4.
		return "Android " + Build.VERSION.RELEASE; 

	}
	
	private String getModelName() {
		logDebug("ILoveGameSDK_Debug", "getModelName -" + Build.MODEL);
		return Build.MODEL;
	}
	
	private boolean verifyDeveloperPayload(Purchase p) {
		logDebug("ILoveGameSDK_Debug", "verifyDeveloperPayload");
		// Stores the order id before the last # in the payload, tracks the check and sends the
		// original JSON and signature to the server without waiting. Example: payload 77#2 stores
		// order id 77.
		int serverIdIndex = p.getDeveloperPayload().lastIndexOf("#");
		String strOrderID = p.getDeveloperPayload().substring(0, serverIdIndex > 0 ? serverIdIndex : 0);
		Settings.set_order_id(strOrderID);
		logDebug("ILoveGameSDK_Debug", "serverIdIndex : " + serverIdIndex + ", payloadOrderId : " + strOrderID);
		setTrackingEx("InAppPurchase", "doVerifyPurchase");
		httpClient.doVerifyPurchase(p.getOriginalJson(), p.getSignature());
	    return true;
	}
	

	private void sendAdbrixTrackingMessage(String in_message) {
		if(TextUtils.isEmpty(Settings.getUseAdbrix())) 
			return;
		
		if(Settings.getUseAdbrix().equals("Y")) {
			// Spaces become underscores, so Login success is sent as Login_success.
			IgawAdbrix.retention(in_message.replace(" ", "_"));
		}
	}
	
	private static void sendCritical(final int in_status, final String in_message, final Object responsehandler) {
		// Reports an error to either handler type. A message that parses as JSON goes as that
		// object; other text is wrapped as an error field. A null handler drops the report.
		logDebug("ILoveGameSDK_Debug", "sendCritical - statusCode : " + in_status + ", message : " + in_message);
		if (responsehandler == null)
			return;
		LoginResponseListener loginResponseListener = null;
		JSONObject jsonResponse = null;

		
		try {
			jsonResponse = new JSONObject(in_message);
		} catch (JSONException e) {
			jsonResponse = new JSONObject();
			try {
				jsonResponse.put("error", in_message.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// Any handler that is not a LoginResponseListener must be an ILoveResponseHandler; other
		// types throw ClassCastException.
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
			// 3000, a required update, and 4000, a hack app, go to onFail; 1001, init done, goes
			// to onRetry; other codes go to onSuccess.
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
			// Only a successful consume reaches the server. The order and server id come from the
			// payload: 77#2 gives server 2 and order 77. A failed consume is only tracked and
			// nothing reaches the handler.
			setTrackingEx("InAppPurchase", "SuccessWhileConsuming");
			logDebug("Purchase success");
			String productid = item.getSku();
			String strServerID = "";
			String strOrderID = item.getDeveloperPayload();
			
			int serverIdIndex = strOrderID.lastIndexOf("#");
			strServerID = item.getDeveloperPayload().substring(serverIdIndex +1, item.getDeveloperPayload().length());
			strOrderID = item.getDeveloperPayload().substring(0, serverIdIndex > 0 ? serverIdIndex : 0);
			
			// A gift recipient from ChargeGift makes this a gift purchase.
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
	
    

	private void purcahseProc(final boolean bInit, final String serverid, final String productid, final String giftusername, final String receipt, final String signature, final String orderid){
		// Sends the receipt to the server. Purchases found at startup, bInit, are reported through
		// purchaseAlert; live ones go to the billing handler, which is then cleared. Result 1000
		// outside debug mode is recorded in Toast and Adbrix.
		logDebug("ILoveGameSDK_Debug", "purcahseProc - bInit : "+bInit+", serverid : "+serverid+", productid : "+productid+", giftusername : "+giftusername +", receipt : "+receipt+", signature : "+signature+", orderid : "+orderid);
		httpClient.doPurchase(serverid, productid, giftusername, receipt, signature, orderid, new ILoveResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject result){
				// The gift recipient is cleared on every answer so the next purchase is not a gift
				// by mistake.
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
					
					if(!TextUtils.isEmpty(Settings.get_toast_appid()) && !TextUtils.isEmpty(Settings.get_toast_companyid()) && (i == 1000) && !Settings.is_debugable()){
						String productid = Settings.get_productLists(Settings.get_productId());
						String price = Settings.get_priceLists(Settings.get_productId());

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
		// Must be set before store billing starts at login to catch startup results; without it a
		// dialog shows the message.
		m_consumeCheckListener = _consumeListener;
	}

	private void purchaseAlert(int nStatusCode, String message){
		if(m_consumeCheckListener != null){
		    // 1000 is success; any other status calls onFailure.
		    if(nStatusCode == 1000){
		    	m_consumeCheckListener.onSuccess(nStatusCode, message);
			}else{
				m_consumeCheckListener.onFailure(nStatusCode, message);
			}
		}else{
			try{
				new AlertDialog.Builder(getParent())
				.setMessage(message)
				.setPositiveButton(languageManager.getMessage(MultiLanguageMessage.MESSAGE_CONFIRM), new DialogInterface.OnClickListener() {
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
		// Logs only when debug is on. Frame 4 of the stack names the reported class and method,
		// which depends on the call arriving through exactly one shorter overload.
		if(Settings.is_debugable()){
			StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
			String[] className = ste.getClassName().split("\\.");
			int nLength = className.length;
			// Example: com.solmelin.api.Ilovegame$5 keeps Ilovegame$5 here.
			String strClassName = className[nLength <= 0 ? 0 : nLength-1];
			if(strClassName.contains("$")){
				// strip the inner class suffix
				strClassName = strClassName.subSequence(0, strClassName.indexOf("$")).toString();
			}
			StringBuilder sbTag = new StringBuilder();
			sbTag.append(tag);
			sbTag.append("::" + strClassName);
			// Only levels d and e print; others are silent.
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

	public void setWebViewExitHandler(onWebViewExitListener _listener) {
		webviewExitListener = _listener;
	}	
	private void showWebView(final Activity _activity, final int nType){
		logDebug("ILoveGameSDK_Debug", "showWebView - nType : "+nType);
		// Offline shows a toast. Without init it starts init and opens the page when init
		// succeeds, or toasts the init error.
		if(!IsConnect()){
			Toast.makeText(_activity, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS), Toast.LENGTH_LONG).show();
		}
		else if(!Settings.is_sdkinit()){
			startup(new ILoveResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject jsonResult) {
					iloveWeb = new ILoveGameWebView(_activity, nType, languageManager.getCurrentLanguageCode());
					iloveWeb.setWebViewExitHandler(webviewExitListener);
					iloveWeb.show();
				}

				@Override
				public void onFailure(int statusCode, JSONObject res) {
					Toast.makeText(_activity, languageManager.getMessage(MultiLanguageMessage.MESSAGE_INIT_FAILED_SDK), Toast.LENGTH_LONG).show();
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
		// No network or init check is made before opening the page.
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
		if(Settings.get_logintype() == LOGINTYPE.GOOGLE){
			if(Settings.get_isUseGooglePlayService()){
				// A session that cannot log in silently runs Login and opens the board on success.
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

	public void achievementIncrement(String strAchievementID, int nIncrement){
		// Ignored unless the login type is Google with Play Games enabled.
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
	public boolean onBackPressed(final Activity _activity, boolean _bUsePopup){
		// Returns true when it handled back: a visible web view is closed, or an exit dialog
		// shown. Without popups and no web view, false lets the host handle back.
		logDebug("ILoveGameSDK_Debug", "onBackPressed");

		boolean isNowVisibleWebView = isVisibleWebView();
		if(_bUsePopup){
			if(isNowVisibleWebView){
				if(iloveWeb != null)
					iloveWeb.Close();
				else
					return false;
			}else{
				// The game-more dialog needs game-more on, a saved list and one cached image per
				// entry; otherwise the plain dialog shows.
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

						if(jsonArray == null || jsonArray.length() != ExitDialog.bitmapHashMap.size()){
							showDefaultBackPopup(_activity);
						}else{
							m_ExitDialog = new ExitDialog(_activity, languageManager.getCurrentLanguageCode());
							// Analytics sessions pause while the exit dialog is open and resume
							// when it is dismissed or cancelled.
							trackingOnPause(_activity);
							m_ExitDialog.setOnExitListerner(new ExitDialog.ExitClickListener() {
								@Override
								public void onExit() {
									if(exitListener != null){
										exitListener.onExit();
									}else{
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
								public void onCancel(DialogInterface dialog) {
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
			if(isNowVisibleWebView){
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

	public void setExitHandler(onExitListener listener){
        this.exitListener = listener;
    }

	private void showDefaultBackPopup(final Activity _activity){
		logDebug("ILoveGameSDK_Debug", "showDefaultBackPopup");

		// The session pauses while this dialog is open.
		trackingOnPause(_activity);
		AlertDialog.Builder ad = new AlertDialog.Builder(_activity);
		ad.setTitle(languageManager.getMessage(MultiLanguageMessage.MESSAGE_EXIT));
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				trackingOnResume(_activity);
				if(exitListener != null){
					exitListener.onDismiss();
				}
			}
		});
		ad.setMessage(languageManager.getMessage(MultiLanguageMessage.MESSAGE_EXIT_MESSAGE));
		ad.setPositiveButton(languageManager.getMessage(MultiLanguageMessage.MESSAGE_YES), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes exits through the exit listener when set, otherwise finishes the activity
				// and ends the process.
				if(exitListener != null){
					exitListener.onExit();
				}else{
					getParent().finish();
					System.exit(0);
				}
			}
		});
        ad.setNegativeButton(languageManager.getMessage(MultiLanguageMessage.MESSAGE_NO), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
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
		// Messages are dropped unless the ticker exists and the activity is resumed.
		if(mTicker != null && mActivityState == ACTIVITY_STATE_RESUME){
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
		// A non-empty initial string is passed to the keyboard; otherwise it opens empty.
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
			// Each signing certificate's digest is logged under the tag Hash key; any failure is
			// only logged.
			for(Signature signature : info.signatures){
				// "SHA" is SHA-1 in the standard providers. Base64.DEFAULT wraps lines and appends a
				// newline to the logged hash.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.d("Hash key", keyHash);
			}
		}catch(Exception e){
			Log.e("name not found", e.toString());
		}
	}



	public void showErrorPopup(final Activity activity, int nStatusCode, JSONObject jsonResult)
	{
		// Turns a login status into UI: 3000 runs Update, 94959 shows a dialog to the homepage or
		// exit that ends the process, 4000 the hack dialog, 1001 nothing, and other codes toast
		// the error field.
		logDebug("ILoveGameSDK_Debug", "showErrorPopup - nStatusCode : " + nStatusCode + ", jsonResult : " + jsonResult.toString());
		String strMessage = null;

		switch(nStatusCode){
			case 3000:
				Update(activity);
				break;
			case 94959:
				strMessage = getMessage(jsonResult, "error");
				try{
					new android.app.AlertDialog.Builder(activity)
							.setCancelable(false)
							.setMessage(strMessage)
							.setPositiveButton(languageManager.getMessage(MultiLanguageMessage.MESSAGE_MOVE_TO_COMMUNITY), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.get_homepagesite()));
									activity.startActivity(intent);

									if(activity != null)
										activity.finish();

									System.exit(0);
								}
							})
							.setNegativeButton(languageManager.getMessage(MultiLanguageMessage.MESSAGE_EXIT), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									if(activity != null)
										activity.finish();

									System.exit(0);
								}
							})
							.create()
							.show();
				}catch(Exception e){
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
		// Opens the store search in a new task.
		Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);

	}



	/**
	 * Values of the init store field; this class compares against the literals 1, 2, 3, 11 and 12.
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
	 * Values of the init logintype and of the saved logintype key; GOOGLE is 11, SIMPLE 10 and
	 * GUEST 9.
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

}
