package com.solmelin.api;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.solmelin.layout.NaverPaymentV2;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.ilovegame.OAuthLogin;
import com.kakao.api.Kakao;
import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.auth.listener.TokenCheckEventListener;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.tnkfactory.ad.TnkSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.cashslide.Cashslide;

import ly.count.android.api.Countly;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK entry point that keeps its state in static fields (context, activity, HTTP client, prefs,
 * login flags), so every instance shares one init state.
 */
public class Ilovegame extends Application {
	private static Context mainContext = null;
	private static Activity mainActivity = null;
	private static HttpRequest httpClient = null;
	private static SharedPreferences prefs = null;
	private static boolean is_loginvalid = false;
	private static boolean is_disintro = true;
	private static int g_lastlogintype = 0;
	private static int g_lastgrouptype = 0;
	IabHelper mHelper = null;
	private AuthManager authManager;
	private Kakao kakao;
	private FacebookManager mFacebookManager;
	private GoogleManager mGoogleManager;
	private MultiLanguageManager languageManager;
	private boolean mIsInitReferral;
	private NaverPaymentV2 mNaverPaymentV2;

	/**
	 * Returns true as soon as the network is up, even though init finishes later in the async
	 * callback. Callers get 1001 or an error through responsehandler, and only when the init
	 * request is actually sent. When the SDK is already initialised no request is made and no
	 * callback fires.
	 */
	private boolean startup(Object responsehandler) {
		logDebug("ILoveGameSDK_Debug", "startup");
		boolean ret = false;
		boolean is_connected = IsConnect();
		if (!is_connected) {
			sendCritical(-4, languageManager.getMessage(4), responsehandler);
			ret = false;
		} else {
			if (httpClient == null) {
				httpClient = new HttpRequest();
			}

			if (!Settings.is_sdkinit()) {
				// Settings.set_sdkinit(true) runs only at the end of a successful onSuccess, so
				// any failure below leaves the SDK uninitialised and the next startup sends the
				// request again.
				httpClient.doInit(
						new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject result) {
								try {
									// These three keys are required: getInt throws JSONException
									// if one is missing or not numeric. That jumps to the outer
									// catch and reports -1, with Settings only partly filled.
									Settings.set_store(result.getInt("store"));
									Settings.set_group_id(result.getInt("group_id"));
									Settings.set_logintype(result.getInt("logintype"));

									// The language manager gets the server's login type, set
									// before the saved-preference override below.
									languageManager.setLoginType(Settings.get_logintype());
									
									// The server values are captured first so they act as defaults
									// when nothing is saved in prefs.
									g_lastgrouptype = Settings.get_group_id();
									g_lastlogintype = Settings.get_logintype();
									// The saved login type replaces the server's group and login
									// type only when it is 1. Any other saved value, or no saved
									// value, keeps the server's choice.
									switch (prefs.getInt("logintype", g_lastlogintype)) {
									case 1:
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
                                        // Any case of "1" turns debugging on; every other value
                                        // turns it off.
                                        Settings.set_debugable(result.getString("debugable").equalsIgnoreCase("1"));
                                    }
                                    if (result.has("use_googleplayservice")) {
                                        // Only an exact uppercase "Y" enables Google Play services
                                        // here, while the is_visible_* flags below accept "y" as
                                        // well.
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
										// getJSONObject throws if "message" is not an object,
										// which fails the whole init with -1.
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

                                    // An empty tracking id skips crash reporting entirely. Raygun
                                    // is given getParent()'s context, so mainActivity must already
                                    // be set when init responds.
                                    if (result.has("crash_tracking_id") && !TextUtils.isEmpty(result.getString("crash_tracking_id"))) {
                                        Settings.setRaygunApiKey(result.getString("crash_tracking_id"));

                                        RaygunClient.Init(Ilovegame.getParent().getApplicationContext(), Settings.getRaygunApiKey());
                                        RaygunClient.AttachExceptionHandler();

                                        Map<String, String> userdata = new HashMap<String, String>();
                                        // The token recorded is the one held at init time. A later
                                        // login does not update this custom data here.
                                        userdata.put("ILOVEGAMETOKEN", Settings.get_token());
                                        userdata.put("versioncode", "" + Settings.get_version_code());
                                        RaygunClient.SetUserCustomData(userdata);
                                    }

                                    // optString stores "" when a key is absent, so these three
                                    // settings are always written.
                                    Settings.set_OpenKakaoButton(result.optString("invite_button"));
                                    Settings.set_OpenKakaoContent(result.optString("invite_content"));
                                    Settings.set_OpenKakaoImageURL(result.optString("invite_imageurl"));

                                    if (Settings.get_tnkad().equals("Y")) {
                                        TnkSession.enableLogging(Settings.is_debugable());
                                        TnkSession.applicationStarted(Ilovegame.getParent());
                                        logDebug("TNK - applicationStarted");
                                    }
                                    // A cashslide value of 5 characters or fewer is treated as not
                                    // configured. For example, "" or "N" skip it.
                                    if(Settings.get_cashslide().length() > 5) {
                                        logDebug("Cashslide-"+Settings.get_cashslide());
                                        Cashslide cashslide = new Cashslide(Ilovegame.this.getApplicationContext(), Settings.get_cashslide());
                                        cashslide.appFirstLaunched();
                                    }

                                    if (result.has("serverlist")) {
                                        // The array is stored wrapped as {"serverlist":[...]} in
                                        // string form, not as the bare array.
                                        JSONObject jsonServerList = new JSONObject();
                                        jsonServerList.put("serverlist", result.getJSONArray("serverlist"));
                                        Settings.set_serverlist(jsonServerList.toString());
                                    }

                                    if (result.has("packageslist")) {
                                        JSONObject jsonPackageList = new JSONObject();
                                        jsonPackageList.put("packageslist", result.getJSONArray("packageslist"));
                                        Settings.set_pacakgeItemList(jsonPackageList.toString());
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

									// Each login type block reads only its own keys. The objects
									// created here (authManager, kakao, mFacebookManager,
									// OAuthLogin, mGoogleManager) are what initManager relies on.
									if (Settings.get_logintype() == 3) {
										if (result.has("naver_channelkey")) {
											Settings.set_channelkey(result.getString("naver_channelkey"));
										}

										AuthManager.initialize(Settings.get_channelkey(), Ilovegame.this.getApplicationContext());
										authManager = AuthManager.getInstance();

										// The token check is asynchronous, so is_loginvalid may
										// still be false when success is reported below. onError
										// only logs and leaves the flag as it was.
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
											public void onError(ErrorResult arg0) {
												logError(arg0.getMessage());
											}
										});
									}

									if (Settings.get_logintype() == 2) {
										if (result.has("kakao_id")) {
											Settings.set_kakao_id(result.getString("kakao_id"));
										}
										if (result.has("kakao_secret")) {
											Settings.set_kakao_secret(result.getString("kakao_secret"));
										}
										if (result.has("kakao_privkey")) {
											Settings.set_kakao_prevkey(result.getString("kakao_privkey"));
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

										// initManager dereferences kakao for login type 2, so this
										// assignment must stay before the initManager call.
										kakao = KakaoManager.getKakao(Ilovegame.this.getApplicationContext());
									}

									if (Settings.get_logintype() == 4) {
										if (result.has("client_id")) {
											Settings.set_client_id(result.getString("client_id"));
										}
										if (result.has("namespace")) {
											Settings.set_namespace(result.getString("namespace"));
										}

										// Facebook permission
										List<String> listFacebookPermission = new ArrayList<>();
										if (result.has("facebook_permission")) {
											// optJSONArray yields null when the value is not an
											// array. In that case no permission list is stored at
											// all, not even an empty one.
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

									if (Settings.get_logintype() == 1) {
										OAuthLogin.getInstance().setActivity(Ilovegame.getParent());
										OAuthLogin.getInstance().setContext(Ilovegame.this.getApplicationContext());
									}

									// Created only once. The third argument mirrors the
									// use_googleplayservice setting.
									if (Settings.get_logintype() == 11 && mGoogleManager == null) {
                                        if(!Settings.get_isUseGooglePlayService()) {
                                            mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), false);
                                        } else {
                                            mGoogleManager = new GoogleManager(getParent(), languageManager.getCurrentLanguageCode(), true);
                                        }
                                    }

									// Must run after the login-specific setup above and before the
									// init flag is set.
									initManager();
									Settings.set_sdkinit(true);
									mIsInitReferral = true;

									setTracking("init");

									try {
										// The response is re-serialised and handed back with code
										// 1001. A parse failure here is reported as -999.
										sendSuccess(1001, new JSONObject(result.toString()).toString(), responsehandler);
									} catch (JSONException e) {
										e.printStackTrace();
										sendCritical(-999, languageManager.getMessage(4), responsehandler);
									}

								} catch (JSONException e1) {
									e1.printStackTrace();
									sendCritical(-1, languageManager.getMessage(1), responsehandler);
								}
							}

							@Override
							public void onFailure(int statusCode, JSONObject result) {
								sendCritical(-1, languageManager.getMessage(1), responsehandler);
							}
						});
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Derives is_loginvalid from the current login type's stored token or session. Types without a
	 * case leave the flag untouched.
	 */
	private void initManager() {
        logDebug("ILoveGameSDK_Debug", "initManager");

		switch (Settings.get_logintype()) {
		// Type 9 wipes the saved login and group type, so the next startup falls back to the
		// server's values.
		case 9:
			is_loginvalid = false;
			SharedPreferences.Editor Editor1 = prefs.edit();
			Editor1.remove("logintype");
			Editor1.remove("grouptype");
			Editor1.commit();
			break;
		case 2:
			is_loginvalid = false;
			// kakao is assigned only in the login-type-2 branch of startup, so this case needs
			// that branch to have run first.
			if (kakao.hasTokens()) {
				is_loginvalid = true;
			}
			break;

		case 4:
			if(mFacebookManager == null) {
				mFacebookManager = new FacebookManager(languageManager.getCurrentLanguageCode());
			}

			mFacebookManager.initSession(getParent());
			// Validity is set later by the listener. A null session leaves the flag unchanged.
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

		case 1:
			if (OAuthLogin.getInstance().hasToken()) {
				is_loginvalid = true;
			} else {
				is_loginvalid = false;
			}
			break;

		case 11:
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
	
	/**
	 * The intro shows only when the server sent a positive introsite_count and is_disintro is
	 * still true, its initial value.
	 */
	private boolean isIntro() {
		logDebug("ILoveGameSDK_Debug", "isIntro");
		return Settings.get_introsite_count() > 0 && is_disintro;
	}
	
	private boolean checkHackApp() {
		logDebug("ILoveGameSDK_Debug", "checkHackApp");
		PackageManager pm = getParent().getPackageManager();
		boolean isDetect = false;
		
		// The server list is semicolon-separated package names. An empty or unset list means no
		// detection.
		if (!TextUtils.isEmpty(Settings.getHackAppPackageList())) {
			try {
				String[] arrHackAppList = Settings.getHackAppPackageList().split(";");

				if(arrHackAppList.length > 0) {
					for(int nCnt = 0; nCnt < arrHackAppList.length; nCnt++) {
						try {
							// getApplicationInfo throws NameNotFoundException for packages that
							// are not installed. The loop stops at the first one that is found.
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
				e.printStackTrace();
				// Any other failure is treated as "not detected".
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
            // The dialog cannot be cancelled. Its only button finishes the activity and exits the
            // process, and only when the activity is non-null.
            new AlertDialog.Builder(activity).setCancelable(false).setMessage(languageManager.getMessage(998)).setPositiveButton(languageManager.getMessage(7), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (activity != null) {
                        activity.finish();
                        System.exit(0);
                    }
                }
            }).create().show();
        } catch (Exception e2) {
            // If the dialog cannot be shown, only a toast appears and the app keeps running.
            Toast.makeText(activity, languageManager.getMessage(998), Toast.LENGTH_LONG).show();
        }
	}

	public void onStart() {
		logDebug("ILoveGameSDK_Debug", "onStart");
		
		if (Settings.get_logintype() == 4 && mFacebookManager != null) {
			mFacebookManager.onStart();
		}

        if (Settings.get_logintype() == 11 && mGoogleManager != null) {
            mGoogleManager.onStart();
        }

	}

	public void onStop() {
		logDebug("ILoveGameSDK_Debug", "onStop");

		if (Settings.get_logintype() == 4 && mFacebookManager != null) {
			mFacebookManager.onStop();
		}

        if (Settings.get_logintype() == 11 && mGoogleManager != null) {
            mGoogleManager.onStop();
        }
	}
	
	/**
	 * Forwards to Close so both names tear down the same resources.
	 */
	public void onDestory() {
		Close();
	}

    @Deprecated
    public void Close() {
        logDebug("ILoveGameSDK_Debug", "Close");

        // Each teardown step is guarded separately, so a failure in one does not stop the later
        // ones.
        try {
            GCMRegistrar.onDestroy(getParent());
        } catch (Exception e) {
            logDebug("GCM unregistration error");
        }

		// Countly is stopped only when a countly key was configured during init.
		if(Settings.get_countly().length() > 0) {
			Countly.sharedInstance().onStop();
		}

		try {
            if(mHelper != null) {
                mHelper.dispose();
            }

			mHelper = null;
		} catch (IllegalArgumentException e) {
            logDebug("Error: " + e.getMessage());
            // The helper is cleared even when dispose throws, so a later Close never disposes it
            // twice.
            mHelper = null;
        }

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
        logDebug("ILoveGameSDK_Debug", "getApplicationContext");
		return Ilovegame.mainContext;
	}

	/**
	 * Static, so callbacks and other classes read the shared mainActivity. Raygun, TNK,
	 * OAuthLogin, GoogleManager and the hack check all use it.
	 */
	public static Activity getParent() {
        logDebug("ILoveGameSDK_Debug", "getParent");
		return Ilovegame.mainActivity;
	}
}
