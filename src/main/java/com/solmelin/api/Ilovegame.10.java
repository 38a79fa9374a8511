package com.solmelin.api;

import android.app.Application;
import android.text.TextUtils;
import com.facebook.model.GraphUser;
import com.igaworks.adbrix.IgawAdbrix;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.tnkfactory.ad.TnkSession;
import com.toast.android.analytics.GameAnalytics;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ilovegame extends Application {
	private static HttpRequest httpClient = null;
	private Kakao kakao;
	private FacebookManager mFacebookManager;
	private MultiLanguageManager languageManager;
	private JSONArray jArrIgnoreinvitelists;
	private int nUserLevel;
	
	JSONObject jResult;
	/**
	 * Returns jResult, which is assigned only inside the Kakao callback below, so the caller gets
	 * whatever that callback has stored by the time this method returns: null before any Kakao
	 * response, and never set on the Facebook path.
	 */
	private JSONObject putFriendLists(boolean appfriends, final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "putFriendLists - appfriends : " + appfriends);
		if (startup(responsehandler)) {
			if (Islogin(responsehandler) == false)
				return null;
		} else {
			return null;
		}

		switch (Settings.get_logintype()) {
		case 4:
			// Facebook path: first builds the invite list, then uploads the friend ids. The invite
			// items use the same keys as the Kakao entries, so user_id_string simply repeats id.
			mFacebookManager.getInviteFriends(getParent(), new FacebookManager.FacebookGetInviteListener() {

				@Override
				public void onSuccess(int _code, JSONArray _jsonArray) {
					
					try {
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
							
							// Nothing is uploaded for an empty Facebook friend list, unlike the
							// Kakao path, which always uploads.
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
			// Even when the invite list fails, the error is reported and the friend upload still
			// runs.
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
		
		
		case 2:
			final String finalAppFriends = "app_friends_info"; // 카카오톡 친구 조회
			final String finalFriends = "friends_info"; // 카카오스토리 친구 조회
			kakao.friends(new KakaoResponseHandler(this) {
				
				@Override
				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				jResult = result;
				JSONArray friendAppArray = result.optJSONArray(finalAppFriends);
				JSONArray friendArray = result.optJSONArray(finalFriends);
				
				Settings.set_global_invitelists(friendArray);
				
				
				if (friendArray != null) {
				for ( int n = 0; n<friendArray.length(); n++ ) {
				JSONObject json = (JSONObject)friendArray.opt(n);
				try {
				// Adds a string copy of the numeric id, e.g. user_id 12345 becomes "12345". A
				// missing or non-numeric user_id becomes "0".
				json.put("user_id_string",String.valueOf(json.optLong("user_id")) );
				} catch (JSONException e) {
				e.printStackTrace();
				}
				
				}
				}
			
				// Rebuilt on every Kakao response. sendFriendInfo's success handler reads this
				// field, so it must be filled before sendFriendInfo is called below.
				jArrIgnoreinvitelists = new JSONArray(new ArrayList<JSONObject>());
				
				
				if (friendArray != null && friendArray.length() > 0) {
					for (int nIndex = 0; nIndex<friendArray.length(); nIndex++) {
						JSONObject obj = (JSONObject) friendArray.opt(nIndex);
						if (obj != null) {
							boolean bSupportDevice = obj.optBoolean("supported_device");
							String strUserId = obj.optString("user_id");
							// Friends on unsupported devices are kept as iv_username entries so
							// they can be added to the server's ignore-invite list later.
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
			
				// ArrayList.toString joins entries with ", ", so the text (and its MD5) differs
				// from a JSONArray of the same items. Friends in a different order also give a
				// different hash.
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
			
			/**
			 * Uploads the friend ids only when their MD5 differs from the last stored hash. An
			 * unchanged list just refreshes the friend list from the server, sorted by 1.
			 */
			private void sendFriendInfo(final String friend) {
				logDebug("ILoveGameSDK_Debug", "sendFriendInfo - friend : " + friend);
				String prevFriendData = Settings.get_gameFriend_data_md5();
				String friendData = MD5Hash.get(friend);
			
				logDebug("sendFriendInfo - prev : " + prevFriendData);
				logDebug("sendFriendInfo - new : " + friendData);
			
				if(friendData.equals(prevFriendData)){
					getFriendList(1);
				} else {
					// The new hash is stored before the request runs, whatever its outcome, so a
					// later call with the same list skips the upload.
					Settings.set_gameFriend_data_md5(friendData);
					httpClient.doPutFriendList(friend, new ILoveResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject result) {
							JSONObject responseData;
							try {
								responseData = new JSONObject(result.toString());
								// 1000 is the success code; any other result leaves the stored
								// lists unchanged.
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
									
									// Runs after invitelists has been stored, so the
									// unsupported-device entries are added on top of the server's
									// list rather than replaced by it.
									if (Settings.get_logintype() == 2) {
										if (jArrIgnoreinvitelists != null) {
											for (int nIndex = 0; nIndex < jArrIgnoreinvitelists.length(); nIndex++) {
												JSONObject obj = (JSONObject) jArrIgnoreinvitelists.opt(nIndex);
												if (obj != null) {
													Settings.get_global_ignoreinvitelists().put(obj);
												}
											}
										}
									}
									
									// Friend count goes to GameAnalytics only when both the Toast
									// app id and company id are set.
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
						}
					});
				}
			}

			private void getFriendList(int sort) {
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
			logDebug("ILoveGameSDK_Debug", "healthCheckServer");
		// -4 with message 4 is the no-network error used by all these calls.
		if (!Ilovegame.IsConnect()) {
			String message = languageManager.getMessage(4);
			sendCritical(-4, message, responsehandler);
		}else {
			httpClient.doHealthCheckServer(serverid + "", new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					super.onSuccess(statusCode, result);
					if (responsehandler != null)
					{
						// Only status 1000 counts as healthy. Any other status is passed on as a
						// critical error with the response's "error" text.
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
			// sort is only logged; the request always sends "1".
			logDebug("ILoveGameSDK_Debug", "ServerList - sort : " + sort);
			if (Ilovegame.IsConnect() == false) {
				String message = languageManager.getMessage(4); 
				sendCritical(-4, message, responsehandler); 
			}else if(Settings.is_sdkinit() == false) {
				// Before SDK init this only starts initialization; the handler receives no server
				// list from this call.
				startup(responsehandler);
			}else {
				String strServerList = Settings.get_serverlist();
				// With a cached list and no direct read, the cache is answered right away. The
				// network result then only refreshes the cache and does not call the handler
				// again.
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
				
				httpClient.doServerList("1", new ILoveResponseHandler() {
				
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
						// The previous value is read before it is overwritten, so "no cache" means
						// none existed when this response arrived.
						String _strServerList = Settings.get_serverlist();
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
								Ilovegame.sendCritical(-999, languageManager.getMessage(4), responsehandler);
							}
						}
					}
				
					@Override
					public void onFailure(int statusCode, JSONObject result) {
						String _strServerList = Settings.get_serverlist();
						// A failed request clears the cache, so the next call waits for the
						// network instead of answering the old list. The handler gets the failure
						// status through sendSuccessMessage, not sendCritical.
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
			logDebug("ILoveGameSDK_Debug", "playerInfo = " + jsonobj.toString());
			// Never changed, so this method always returns false. Results arrive only through
			// responsehandler.
			final boolean returnValue = false;
			if (Ilovegame.IsConnect() == false) {
				String message = languageManager.getMessage(4); 
				sendCritical(-4, message, responsehandler); 
			}else if(Settings.is_sdkinit() == false) {
				startup(responsehandler);
			}else {
				if(this.Islogin(responsehandler) == false) 
					return false;
				
				int level = 0;
				try {
					// If level is missing, level stays 0 and serverid is not read either;
					// traceLevel still runs with 0.
					level = jsonobj.getInt("level");
					nUserLevel = level;
					Settings.setUserLevel(level);
					Settings.set_serverid(jsonobj.getString("serverid"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
				
				traceLevel(level);
				
				if (httpClient != null) {
					try {
						// The server id is applied to the client only when it parses as an
						// integer; otherwise the previous id is kept.
						httpClient.setServerId(Integer.parseInt(Settings.get_serverid()));
					} catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
	
				httpClient.doPlayerInfo(jsonobj, new ILoveResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, JSONObject result) {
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
							Ilovegame.sendCritical(-999, languageManager.getMessage(4), responsehandler);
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
		/**
		 * Sends the level to each configured tracker. Returns true only if a survey page was
		 * opened for exactly this level.
		 */
		private boolean traceLevel(final int _level) {
			logDebug("ILoveGameSDK_Debug", "traceLevel - _level : " + _level);
			if (!TextUtils.isEmpty(Settings.get_countly())) {
				// Countly milestones exist only for levels 1, 10, 20 … 80; other levels send
				// nothing here.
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
						int strlevel = jsonData.optInt("level");
						// Fires on every report at or above the configured level, not just once. A
						// missing "level" reads as 0 and matches any non-negative level.
						if (strlevel <= _level)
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
						int strlevel = 0;
						String strCheckMode = null;
						if (jsonData != null) {
							// optInt gives 0 when "level" is missing, and optString gives "" when
							// "checkmode" is missing, which takes the first branch.
							strlevel = jsonData.optInt("level");
							strCheckMode = jsonData.optString("checkmode");
						}
						
						// An empty checkmode or "level" completes the default action, and "both"
						// completes the "level" action. Any other checkmode does nothing.
						if (TextUtils.isEmpty(strCheckMode)) {
							if (strlevel <= _level) {
								logDebug("ILoveGameSDK_Debug", "TNK - Level ActionComplete!!");
								TnkSession.actionCompleted(getParent()); 
							}
						} else if (strCheckMode.equals("level")) {
							if (strlevel <= _level) {
								logDebug("ILoveGameSDK_Debug", "TNK - Level ActionComplete!!");
								TnkSession.actionCompleted(getParent()); 
							}
						} else if (strCheckMode.equals("both")) {
							if (strlevel <= _level) {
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
					// Only the first entry whose level equals this level exactly and has a site is
					// opened; the loop stops there.
					for (int nCnt = 0; nCnt<arrSurveySites.length(); nCnt++)
					{
						try {
							JSONObject objSurveySite = arrSurveySites.optJSONObject(nCnt);
							if (objSurveySite != null)
							{
								if (objSurveySite.has("level"))
								{
									int nLevel = objSurveySite.getInt("level");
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
			// Adbrix events are sent only when the flag is exactly "Y".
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
}
