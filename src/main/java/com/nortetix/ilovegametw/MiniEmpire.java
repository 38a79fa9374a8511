/*
 * Connects the native game engine with the iLoveGame platform SDK. Native code calls the static
 * methods here to log in, register, charge, post, and manage friends, invites and gifts. The SDK
 * answers each request asynchronously through ILoveResponseHandler callbacks, and these hand
 * results back to the engine through the static native methods declared at the top. The activity
 * creates the single Ilovegame instance in onCreate from a manifest token and forwards lifecycle
 * and activity-result events to it. Every bridge method reads that static instance and the
 * inherited shared activity, and many post their work onto the UI thread. Error text is usually
 * read from the response's "error" key and shown as a toast through showPopupMessage.
 */
package com.nortetix.ilovegametw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.solmelin.api.Base62;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.MessageUtil;
import com.solmelin.api.common.IloveApi;

import common.GameActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides exitListener, all state is static, so any bridge method works only after onCreate has
 * assigned iloveapi and while the inherited shared activity is usable.
 */
public class MiniEmpire extends GameActivity {

	/**
	 * Assigned once in onCreate; each static method below dereferences it without checking, so the
	 * engine must not call into this class before the activity is created.
	 */
	public static Ilovegame iloveapi = null;
	/**
	 * Credentials of the simple account currently being logged in or registered; the asynchronous
	 * handlers in quickLogin and quickRegister read them later, so a second call made before the
	 * first response arrives replaces the values the first handler will pass to the SDK.
	 */
	public static String simpleId = "";
	public static String password = "";
	private static final String TAG = ">> MiNiEmpire <<";
	/** Login type of simple (id/password) accounts */
	private static final int LOGIN_TYPE_SIMPLE = Ilovegame.LOGINTYPE.SIMPLE;
	/**
	 * Native methods implemented by the game engine; Java calls them to report SDK results. The
	 * logout callback fires after logout or unregister whether the server call succeeded or
	 * failed.
	 */
	public static native void ilgPlatFormLogoutCallback();

	public static native void ilgPlatFormLoginCallback();

	/**
	 * Called with true as soon as charge starts, before any request is made, and with false only
	 * from charge's failure handler.
	 */
	public static native void ilgPlatFormChargeStateCallback(boolean is_success);

	public static native void ilgPlatFormMessageBoxCallback(String title,
			String message);

	/**
	 * Receives the raw "serverlist" value, and only when the server-list response has status 1000.
	 */
	public static native void ilgPlatFormGetServerListCallback(String data);

	/**
	 * Carries no data; fired only when setMessageBlock succeeds.
	 */
	public static native void ilgPlatFormSetMessageBlockCallback();

	/**
	 * Gets the target user id, a success flag, and the response's "error" text, which is empty
	 * when that key is absent; sendGift uses its callback the same way.
	 */
	public static native void ilgPlatFormSendInviteCallback(String user_id,
			boolean is_success, String msg);

	public static native void ilgPlatFormSendGiftCallback(String user_id,
			boolean is_success, String msg);

	/**
	 * Receives the gift list as a JSON array string; it is not called when the list is null or
	 * empty.
	 */
	public static native void ilgPlatFormGetGiftListsCallback(
			String giftListString);

	public static native void ilgPlatFormReceiveGiftCallback(String gift_id,
			String serverid, boolean is_success, String msg);

	/**
	 * Called first thing in onCreate, before the SDK instance is created.
	 */
	public static native void PushTokenLocal();

	public static native void sendFacebookPostCallback(boolean is_success);

	/**
	 * Persists the simple-account id and password on the native side; clearCount passes two empty
	 * strings to wipe them.
	 */
	public static native void storeIDAndPassword(String id, String password);

	/**
	 * Like the invite-list callback below, it receives a serialized JSON array and is skipped for
	 * a null or empty list.
	 */
	public static native void ilgPlatFormGetFriendListsCallback(
			String friendListsString);

	public static native void ilgPlatFormGetInviteListsCallback(
			String friendListsString);

	public static boolean isCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushTokenLocal();
		// The SDK token is read from the application's manifest meta-data under ILOVEGAME_TOKEN,
		// which needs the GET_META_DATA flag.
		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			String korea_token = ai.metaData.getString("ILOVEGAME_TOKEN");
			/** 初始化iLoveGame */
			iloveapi = IloveApi.getInstance(korea_token, this,
					getApplicationContext());
			System.out.println("iloveapi init done!");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Must follow getInstance above: the web-view exit handler, toast view and ticker view are
		// all registered on the instance just created.
		iloveapi.setWebViewExitHandler(new Ilovegame.onWebViewExitListener() {

			@Override
			public void onExit() {
				// give focus back to the game view after the web view closes
				Cocos2dxGLSurfaceView.getInstance().requestFocus();
			}
		});
		// The SDK's in-game toasts and ticker show over this activity.
		iloveapi.setToastView(this);
		iloveapi.setTickerView(this);
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		// The SDK is notified before the superclass call in onResume, onPause and onStop, and
		// after it in onStart and onRestart.
		IloveApi.getInstance().onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		IloveApi.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IloveApi.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		IloveApi.getInstance().onRestart();
	}

	@Override
	protected void onStop() {
		IloveApi.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		IloveApi.getInstance().onDestory();
		super.onDestroy();
	}

	/**
	 * Installed on the SDK only when the back key is pressed. On exit it finishes the activity and
	 * then ends the whole process with System.exit(0).
	 */
	private Ilovegame.onExitListener exitListener = new Ilovegame.onExitListener() {
		@Override
		public void onExit() {
			System.out.println(">>>>>into Listener's onExit");
			MiniEmpire.this.finish();
			System.exit(0);
		}

		// Dismissing the SDK's exit prompt needs no action; the game simply keeps running.
		@Override
		public void onDismiss() {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key down event goes to the SDK; every other key goes straight to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The exit listener is set again on each back press, so it is in place before
			// onBackPressed can start the exit flow.
			iloveapi.setExitHandler(exitListener);
			System.out.println(">>>>>>>>>>> back <<<<<<<<<");
			// When the SDK consumes the back press, false is returned and the superclass never
			// sees the key.
			if (iloveapi.onBackPressed(shared, false))
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static boolean isLogin() {
		return iloveapi.IsValidLogin();
	}
/**
 * 最后登入或者是注册成功后完成    这个是登入接口
 */
	static void finalLogin() {
		// The SDK cover view stays up while Login runs; every branch of both handlers removes it
		// again.
		iloveapi.getCoverView().show();
		iloveapi.Login(new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Log.e(TAG, "onSuccess() - statusCode: " + statusCode
						+ ", result: " + response);
				// Only status 1000 completes login: the SDK is resumed with the shared activity
				// and the engine is told through ilgPlatFormLoginCallback. Status 3000 starts the
				// SDK Update flow with no native callback. Any other status clears the multi token
				// and toasts the error.
				if (statusCode == 1000) {
					iloveapi.getCoverView().remove();
					iloveapi.onResume(shared);
					ilgPlatFormLoginCallback();
				} else if (statusCode == 3000) {
					iloveapi.getCoverView().remove();
					iloveapi.Update(shared);
				} else {
					iloveapi.getCoverView().remove();
					iloveapi.clearMultiToken();
					String message = "";
					try {
						// getString throws when "error" is missing, so message stays the empty
						// string and that is what gets toasted.
						message = response.getString("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showPopupMessage(shared, message);
				}
			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				Log.e(TAG, "onFailure() - statusCode: " + statusCode
						+ ", result: " + response);
				// Any failure removes the cover view, shows the error text and clears the multi
				// token, and no native callback is fired.
				iloveapi.getCoverView().remove();
				String message = "";
				try {
					message = response.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showPopupMessage(shared, message);
				iloveapi.clearMultiToken();
			}
		});
	}

	public static String getSocialName() {
		return iloveapi.get_nickname();
	}

	/**
	 * First step of token login; the SDK Login itself happens in finalLogin once the token step
	 * succeeds.
	 */
	public static void login() {
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The token string is passed to the SDK unchanged. Unlike quickLogin, a failure
				// here shows the error without clearing the multi token.
				iloveapi.loginWithToken("GOOGLE_EMPIREMOBILETK",
						new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								super.onSuccess(statusCode, response);
								finalLogin();
							}

							@Override
							public void onFailure(int statusCode,
									JSONObject response) {
								super.onFailure(statusCode, response);
								String message = "";
								try {
									message = response.getString("error");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								showPopupMessage(shared, message);
							}
						});

			}
		});
	}
	
/**
 * 快速登入
 */

	public static void quickLogin(String id, String passwd) {
		// Kept in statics so the handler below, which runs after the response arrives, can hand
		// them to the SDK.
		simpleId = id;
		password = passwd;
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Same token step as quickRegister; the two differ only in what follows a
				// successful token step.
				iloveapi.loginWithToken("SIMPLE_EMPIREMOBILETK",
						new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								// Credentials reach the SDK only after the token step succeeds,
								// and finalLogin then logs in with them.
								iloveapi.set_simpleId(simpleId);
								iloveapi.set_simplePassword(password);
								finalLogin();
							}

							@Override
							public void onFailure(int statusCode,
									JSONObject response) {
								Log.e(TAG, "Login onFailure() - statusCode: "
										+ statusCode + ", result: " + response);
								iloveapi.clearMultiToken();
								String message = "";
								try {
									message = response.getString("error");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								showPopupMessage(shared, message);
							}
						});
			}
		});
	}
/**
 * 快速注册
 */
	public static void quickRegister(String id, String passwd) {
		// Same as quickLogin up to the token step; the account is then registered before
		// finalLogin runs.
		simpleId = id;
		password = passwd;
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				iloveapi.loginWithToken("SIMPLE_EMPIREMOBILETK",
						new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								iloveapi.set_simpleId(simpleId);
								iloveapi.set_simplePassword(password);

								// Register is chained inside the token success handler, so it runs
								// with the credentials just set on the SDK.
								iloveapi.Register(new ILoveResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											JSONObject result) {
										Log.e(TAG,
												"Register onSuccess() - statusCode: "
														+ statusCode
														+ ", result: " + result);
										// Only status 1000 goes on to finalLogin. Any other
										// status, like onFailure, wipes the natively stored
										// credentials through clearCount, clears the multi token
										// and toasts the error, so the game does not keep a failed
										// account.
										if (statusCode != 1000) {
											clearCount();
											iloveapi.clearMultiToken();
											String message = "";
											try {
												message = result
														.getString("error");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											showPopupMessage(shared, message);
										} else
											finalLogin();
									}

									@Override
									public void onFailure(int statusCode,
											JSONObject result) {
										Log.e(TAG,
												"Register onFailure() - statusCode: "
														+ statusCode
														+ ", result: " + result);
										clearCount();
										iloveapi.clearMultiToken();
										String message = "";
										try {
											message = result.getString("error");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										showPopupMessage(shared, message);
									}
								});
							}

							@Override
							public void onFailure(int statusCode,
									JSONObject response) {
								Log.e(TAG, "Login onFailure() - statusCode: "
										+ statusCode + ", result: " + response);
								iloveapi.clearMultiToken();
								String message = "";
								try {
									message = response.getString("error");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								showPopupMessage(shared, message);
							}
						});
			}
		});
	}

	private static void generateAccount() {
		// Base62.generate is called with 8 for the id and 6 for the password; nothing is sent to
		// the server here.
		simpleId = Base62.generate(8);
		password = Base62.generate(6);
	}

	/**
	 * Produces fresh credentials and stores them natively; to use them, the engine later passes
	 * them back through quickRegister or quickLogin.
	 */
	public static void generateCount() {
		generateAccount();
		storeIDAndPassword(simpleId, password);
	}

	public static void unRegister() {
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Success and failure run identical cleanup, so the game ends up logged out either
				// way: native credentials are wiped for simple accounts, SDK tokens and settings
				// are cleared, then the logout callback fires.
				iloveapi.Unregister(new ILoveResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						super.onSuccess(statusCode, result);
						String error = "";
						try {
							error = result.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println(">>>>>unRegister onSuccess:" + error);
						// Natively stored credentials are cleared only when the SDK reports the
						// simple login type.
						if (iloveapi.get_logintype() == LOGIN_TYPE_SIMPLE) {
							clearCount();
						}
						iloveapi.clearMultiToken();
						iloveapi.clearSettings();
						ilgPlatFormLogoutCallback();
					}

					@Override
					public void onFailure(int statusCode, JSONObject result) {
						super.onFailure(statusCode, result);
						String error = "";
						try {
							error = result.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println(">>>>>unRegister onFailure:" + error);
						if (iloveapi.get_logintype() == LOGIN_TYPE_SIMPLE) {
							clearCount();
						}
						iloveapi.clearMultiToken();
						iloveapi.clearSettings();
						ilgPlatFormLogoutCallback();
					}
				});
			}
		});
	}

	public static String getILGUserId() {
		return iloveapi.get_user_id();
	}

	public static String getILGUserName() {
		return iloveapi.get_username();
	}

	public static String getILGNickName() {
		return iloveapi.get_nickname();
	}

	/**
	 * True for every login type except simple; for example, a simple-account session hides
	 * friends.
	 */
	public static boolean isVisibleFriend() {
		return iloveapi.get_logintype() != LOGIN_TYPE_SIMPLE;
	}

	/**
	 * Gives true under exactly the same condition as isVisibleFriend.
	 */
	public static boolean isOpenSocial() {
		return iloveapi.get_logintype() != LOGIN_TYPE_SIMPLE
				&& isVisibleFriend();
	}

	public static void playerInfo(String name, short level, int exp, int vip,
			int gold,int cup, int serverid) {
		System.out.println(">>>>>into playerInfo@@@user_Id:" + getILGUserName()+"username:"
				+ name + "@level:" + level + "@exp:" + exp + "@vip:" + vip 
				+ "@gem:" + gold + "@cup" + cup + "@server_id:" + serverid);
		// Sends the player's state to the SDK under the keys serverid, name, vip, exp, level, gold
		// and cup; the gold argument is the value logged as "gem" above.
		JSONObject userInfo = new JSONObject();
		try {
			userInfo.put("serverid", serverid);
			userInfo.put("name", name);
			userInfo.put("vip", vip);
			userInfo.put("exp", exp);
			userInfo.put("level", level);
			userInfo.put("gold", gold);
			userInfo.put("cup", cup);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The result is only logged, in both handlers; nothing is reported back to native code.
		iloveapi.playerInfo(userInfo, new ILoveResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				super.onSuccess(statusCode, result);
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(">>>>>invoke ilovegame.playerInfo Success!!!");
				System.out.println(">>>>>" + error);
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {
				super.onFailure(statusCode, result);
				System.out.println(">>>>>invoke ilovegame.playerInfo Failure!!!");
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(">>>>>playerInfo onFailure:" + error);
			}
		});
	}

	public static void charge(final String serverid, final String product_id) {
		// The engine is told a charge is in progress before the request is even posted to the UI
		// thread; the success handler only logs and sends no second state update.
		ilgPlatFormChargeStateCallback(true);
		System.out.println(">>>>>into charge@@@serverid:" + serverid
				+ "@productID:" + product_id);
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				iloveapi.Charge(serverid, product_id,
						new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject result) {
								super.onSuccess(statusCode, result);
								String error = "";
								try {
									error = result.getString("error");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								System.out.println(">>>>>error:" + error);
							}

							@Override
							public void onFailure(int statusCode,
									JSONObject result) {
								super.onFailure(statusCode, result);
								String error = "";
								try {
									// On failure, "message" is preferred over "error"; if neither
									// key exists, the toast gets an empty string.
									if (result.has("message")) {
										error = result.getString("message");
									} else if (result.has("error")) {
										error = result.getString("error");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								showPopupMessage(shared, error);
								ilgPlatFormChargeStateCallback(false);
							}
						});
			}
		});
	}

	public static void chargeGift(String to_user_id, String serverid,
			String product_id) {
		System.out.println(">>>>>into chargeGift@@@username" + to_user_id
				+ "serverid:" + serverid + "@productID:" + product_id);
		// Unlike charge, this runs on the caller's thread and fires no charge-state callback.
		iloveapi.ChargeGift(to_user_id, serverid, product_id,
				new ILoveResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						super.onSuccess(statusCode, result);
						String error = "";
						try {
							error = result.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println(">>>>>error:" + error);
					}

					@Override
					public void onFailure(int statusCode, JSONObject result) {
						super.onFailure(statusCode, result);
						String error = "";
						try {
							if (result.has("message")) {
								error = result.getString("message");
							} else if (result.has("error")) {
								error = result.getString("error");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showPopupMessage(shared, error);
					}
				});
	}

	public static void openWebPage(final int code) {
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Codes 1 to 4 open the intro, event, help and home pages in that order; any other
				// code does nothing.
				switch (code) {
				case 1:
					iloveapi.openIntro();
					break;
				case 2:
					iloveapi.openEvent();
					break;
				case 3:
					iloveapi.openHelp();
					break;
				case 4:
					iloveapi.openHomePage();
					break;
				default:
					break;
				}

			}
		});
	}

	public static void coupon(String code) {
		System.out.println(">>>>>into coupon@@@   " + code);
		// Runs on the caller's thread; both handlers toast the response's "error" text, which is
		// empty when the key is missing.
		iloveapi.Coupon(code, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				super.onSuccess(statusCode, result);
				System.out.println(">>>>>coupon result:" + result.toString());
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(">>>>>error:" + error);
				showPopupMessage(shared, error);
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {
				super.onFailure(statusCode, result);
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showPopupMessage(shared, error);

			}
		});
	}

	public static void logout() {
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both handlers clear the multi token and settings and fire the native logout
				// callback, so a failed logout still logs the game out locally.
				iloveapi.Logout(new ILoveResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						super.onSuccess(statusCode, result);
						String error = "";
						try {
							error = result.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println(">>>>>logout onSuccess:" + error);

						iloveapi.clearMultiToken();
						iloveapi.clearSettings();
						ilgPlatFormLogoutCallback();
					}

					@Override
					public void onFailure(int statusCode, JSONObject result) {
						super.onFailure(statusCode, result);
						String error = "";
						try {
							error = result.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println(">>>>>logout onFailure:" + error);

						iloveapi.clearMultiToken();
						iloveapi.clearSettings();
						ilgPlatFormLogoutCallback();
					}
				});
			}
		});
	}

	public static void getFriendLists() {

		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.out.println(">>>>>invoke getFriendLists start");
				// getFriendLists returns synchronously on the UI thread. A null or empty array
				// means the engine gets no callback at all, so native code must not wait on one.
				JSONArray friendList = iloveapi.getFriendLists(true);
				System.out.println(">>>>>invoke end");
				if (friendList != null && friendList.length() != 0) {
					System.out.println(">>>>>into if");
					String strFriendList = friendList.toString();
					System.out.println(">>>>>>>FriendLists: " + strFriendList);
					ilgPlatFormGetFriendListsCallback(strFriendList);
				}
				System.out.println(">>>>>invoke getFriendLists function end");
			}
		});
	}

	public static int getFreeGiftCount() {
		// Read directly from the SDK on the caller's thread; getInviteCount below works the same
		// way.
		int cnt = iloveapi.get_gift_count();
		System.out.println(">>>>>ilovegame.get_gift_count return:" + cnt);
		return cnt;
	}

	public static void getInviteLists() {
		System.out
				.println("-----------------invoked getInviteLists-----------------");
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.out.println(">>>>>invoke getInviteLists start");
				// Same pattern as getFriendLists: only a non-empty list is handed to the engine.
				JSONArray inviteList = iloveapi.getInviteLists(true);
				if (inviteList != null && inviteList.length() != 0) {
					System.out.println(">>>>>into if");
					String strInviteList = inviteList.toString();
					System.out.println(">>>>>>>InviteLists: " + strInviteList);
					ilgPlatFormGetInviteListsCallback(strInviteList);
				}
				System.out.println(">>>>>invoke getInviteLists function end");
			}
		});
	}

	public static int getInviteCount() {
		int cnt = iloveapi.get_invite_count();
		System.out.println(">>>>>ilovegame.get_invite_count return:" + cnt);
		return cnt;
	}

	public static void sendInvite(final String user_id, final String serverid) {
		System.out.println(">>>>>into sendInvite@@@user_id" + user_id + "@"
				+ serverid);
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// user_id and serverid are final because the handlers capture them; the engine
				// gets user_id back so it can match the reply to its request.
				iloveapi.sendInvite(user_id, serverid,
						new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject result) {
								super.onSuccess(statusCode, result);
								String error = "";
								try {
									error = result.getString("error");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								System.out.println(">>>>>sendInvite success error:"
										+ result.toString());
								// On success the "error" text is passed along as well, and it is
								// empty when the key is missing.
								ilgPlatFormSendInviteCallback(user_id, true,
										error);
							}

							@Override
							public void onFailure(int statusCode,
									JSONObject result) {
								super.onFailure(statusCode, result);
								String error = "";
								try {
									error = result.getString("error");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								System.out.println(">>>>>sendInvite failure error:"
										+ result.toString());
								ilgPlatFormSendInviteCallback(user_id, false,
										error);
							}
						});
			}
		});
	}

	static void clearCount() {
		// Overwrites the natively stored simple-account id and password with empty strings.
		storeIDAndPassword("", "");
		System.out.println(">>>>>>>>>> cleanCount <<<<<<<<<<<<<<<");
	}

	public static void sendGift(final String user_id, final String serverid) {
		System.out.println(">>>>>into sendGift@@@   " + user_id + "@"
				+ serverid);
		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.out.println(">>>>>sendGift in java");
				// Same contract as sendInvite: the engine gets user_id, a success flag and the
				// "error" text.
				iloveapi.sendGift(user_id, serverid, new ILoveResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						super.onSuccess(statusCode, result);
						String error = "";
						try {
							error = result.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println(">>>>>sendGift success error:"
								+ result.toString());
						ilgPlatFormSendGiftCallback(user_id, true, error);
					}

					@Override
					public void onFailure(int statusCode, JSONObject result) {
						super.onFailure(statusCode, result);
						System.out.println(">>>>>sendGift onFailure");
						String error = "";
						try {
							error = result.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						System.out.println(">>>>>sendGift failure error:"
								+ result.toString());
						ilgPlatFormSendGiftCallback(user_id, false, error);
					}
				});
			}
		});
	}

	public static void getGiftLists() {

		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Read synchronously on the UI thread; nothing is reported to native code when the
				// list is null or empty.
				JSONArray giftList = iloveapi.getGiftLists();
				if (giftList != null && giftList.length() != 0) {
					String strGiftList = giftList.toString();
					System.out.println(">>>>>>>GiftLists: " + strGiftList);
					ilgPlatFormGetGiftListsCallback(strGiftList);
				}
			}
		});

	}

	public static void receiveGift(final String gift_id, final String serverid) {
		System.out.println(">>>>> receiveGift begin <<<<<");

		// Runs on the caller's thread; both handlers echo gift_id and serverid back so the engine
		// can match the reply.
		iloveapi.receiveGift(gift_id, serverid, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				super.onSuccess(statusCode, result);
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ilgPlatFormReceiveGiftCallback(gift_id, serverid, true, error);
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {
				super.onFailure(statusCode, result);
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ilgPlatFormReceiveGiftCallback(gift_id, serverid, false, error);
			}
		});
	}

	public static void attackKakaoFriend(String user_id, boolean is_win) {
		System.out.println(">>>>>into attackKakaoFriend@@@   " + user_id);
		// The is_win flag is forwarded to the SDK. Success is only logged; a failure is toasted.
		iloveapi.attack(user_id, is_win, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				super.onSuccess(statusCode, result);
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(">>>>>error:" + error);
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {
				super.onFailure(statusCode, result);
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showPopupMessage(shared, error);
			}
		});
	}

	public static void getServerList() {
		System.out.println(">>>>>into getServerList@@@");
		// Runs on the caller's thread and reads fields with the SDK's getMessage rather than
		// JSONObject.getString.
		iloveapi.ServerList(new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				// Only status 1000 passes the serverlist to native code; any other status shows
				// the error field as a toast and sends no callback.
				if (statusCode == 1000) {
					String serverList = iloveapi.getMessage(result, "serverlist");
					System.out.println(">>>>>serverlist:" + serverList);
					ilgPlatFormGetServerListCallback(serverList);
				} else {
					String error = iloveapi.getMessage(result, "error");
					showPopupMessage(shared, error);
				}
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {
				System.out.println(">>>>>result:" + result.toString());
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showPopupMessage(shared, error);
			}
		});
	}

	public static void setMessageBlock(boolean is_receive) {
		System.out.println(">>>>>into setMessageBlock@@@   " + is_receive);
		// is_receive is forwarded unchanged; only success notifies native code, and a failure is
		// toasted.
		iloveapi.setMessageBlock(is_receive, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				super.onSuccess(statusCode, result);
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println(">>>>>error:" + error);
				ilgPlatFormSetMessageBlockCallback();
			}

			@Override
			public void onFailure(int statusCode, JSONObject result) {
				super.onFailure(statusCode, result);
				String error = "";
				try {
					error = result.getString("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showPopupMessage(shared, error);
			}
		});
	}

	public static void ilgSetAgreement(boolean is_agree) {
		System.out.println(">>>>>into ilgSetAgreement@@@   " + is_agree);

	}

	public static void ilgOpenAgreement() {

		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The SDK call that opens the agreement page is posted to the UI thread.
				iloveapi.openAgreement();
			}
		});
	}

	/**
	 * Posts the toast to the UI thread through the shared activity, so it can be called from any
	 * thread; context is captured by the Runnable and must be effectively final.
	 */
	public static void showPopupMessage(Activity context, String message) {
		shared.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MessageUtil.toast(context, message);
			}
		});
	}

	/*
	 * Facebook功能
	 */
	public static void sendFacebookPost(String name, String caption,
			String description, String link, String picture) {
		System.out
				.println(">>>>>>>>>>>>>>> sendFacebookPost begin<<<<<<<<<<<<<<<");

		shared.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// All five post fields plus the fixed id "pst0001" go to the SDK. Only a success
				// flag reaches native code, and the response is logged only on success.
				iloveapi.sendFacebookPost(name, caption, description, link,
						picture, "pst0001", new ILoveResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject result) {
								System.out.println(result.toString()
										+ "    statusCode:" + statusCode);
								sendFacebookPostCallback(true);
							}

							@Override
							public void onFailure(int statusCode,
									JSONObject result) {
								sendFacebookPostCallback(false);
							}
						});

			}
		});

		// Logged as soon as the post is queued, before the request has actually run.
		System.out
				.println(">>>>>>>>>>>>>>> sendFacebookPost end<<<<<<<<<<<<<<<");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data + ")");
		// The SDK gets the result first; only results it does not handle (it returns false) reach
		// the superclass.
		if (!iloveapi.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

}
