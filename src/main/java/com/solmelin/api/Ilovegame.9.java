package com.solmelin.api;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass that sends gifts and invites through Kakao or Facebook, depending on the
 * login type, and records them through one static HttpRequest shared by every instance.
 */
public class Ilovegame extends Application {
	private static HttpRequest httpClient = null;
	private FacebookManager mFacebookManager;
	private Kakao kakao;

	public boolean sendGift(final String username,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendGift - username : " + username);
		return sendGift(username, Settings.get_serverid(), responsehandler);
	}

	@Deprecated
	public boolean sendGift(final String username, final String serverid,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendGift - username : " + username
				+ ", serverid : " + serverid);
		if (startup(responsehandler) && Islogin(responsehandler)) {
			// username and serverid must be non-null. An empty value is reported as critical with
			// code -1.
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
				// The first friend whose username matches supplies the id. A JSON error during the
				// scan leaves userid empty, so the call ends in "ID not found".
				for (int i = 0; i < Settings.get_global_friendlists().length(); i++) {
					JSONObject obj = Settings.get_global_friendlists().getJSONObject(i);
					if (username.equals(obj.getString("username"))) {
						userid = obj.getString("id");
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

			// Only login types 2 and 4 send anything. For any other type no request is made and
			// responsehandler is never called.
			switch (Settings.get_logintype()) {
			case 2: {
				// In debug mode the Kakao link message is skipped and the gift is recorded on the
				// server directly.
				if (Settings.is_debugable()) {
					sendGiftSuccess(username, serverid, responsehandler);
					break;
				}
				String templateId = Settings.get_kakao_templateid();
				String nickname = Settings.get_nickname();
				String excuteurl = Settings.get_kakao_executeurl();

				final HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
				linkMessageMetaInfo.put("message", "");
				linkMessageMetaInfo.put("sender_nick", nickname);
				linkMessageMetaInfo.put("executeurl", excuteurl);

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
								// Known negative Kakao statuses map to fixed user-facing messages,
								// and any other status uses the result's own message. The caller
								// always sees code -1.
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

			case 4:
				sendGiftSuccess(username, serverid, responsehandler);
				break;
			}
		}
		// Returns false on every path, even after a request has gone out; the caller learns the
		// outcome only through responsehandler.
		return false;
	}

	/**
	 * Records a sent gift on the server. On result 1000 it updates the counters and hides the
	 * recipient in the cached friend list.
	 */
	private void sendGiftSuccess(final String username, final String serverid,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendGiftSuccess - username : "
				+ username + ", serverid : " + serverid);
		httpClient.doSendGift(username, serverid, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				JSONObject responseData = null;
				try {
					responseData = new JSONObject(result.toString());
					// The code passed on is the body's "result" field, which replaces the
					// HTTP-level status. If parsing fails, the original status and a possibly null
					// responseData go out instead. Codes other than 1000 still go through
					// sendSuccessMessage.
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
						JSONObject obj;
						JSONArray list = Settings.get_global_friendlists();
						if (list.length() > 0) {
							try {
								for (int i = 0; i < list.length(); i++) {
									obj = list.getJSONObject(i);
									// Entries are changed in place, so the "0" flag also shows
									// through any earlier reference to the cached list.
									if (username.equals(obj.get("username"))) {
										obj.put("is_visible", "0");
									}
									newlist.put(obj);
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
		sendInvite(userid, Settings.get_serverid(), responsehandler);
	}

	@Deprecated
	public void sendInvite(final String userid, final String serverid,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendInvite - userid : " + userid
				+ ", serverid : " + serverid);
		if (!startup(responsehandler) || !Islogin(responsehandler))
			return;

		switch (Settings.get_logintype()) {
		case 2: {
			if (Settings.is_debugable()) {
				sendInviteSuccess(userid, serverid, responsehandler);
				break;
			}

			String message = "고객님을 초대합니다.";
			String templateId = Settings.get_kakao_invite_templateid();
			String nickname = Settings.get_nickname();
			String excuteurl = Settings.get_kakao_executeurl();

			final HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
			linkMessageMetaInfo.put("message", message);
			linkMessageMetaInfo.put("sender_nick", nickname);
			linkMessageMetaInfo.put("executeurl", excuteurl);

			kakao.sendLinkMessage(getApplicationContext(),
					new KakaoResponseHandler(getParent()) {
						@Override
						public void onComplete(int httpStatus, int kakaoStatus,
								JSONObject result) {
							JSONObject obj = new JSONObject();
							try {
								obj.put("iv_username", userid);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// sendInviteSuccess adds the invitee again on server success, so one
							// Kakao invite can leave two entries. getInviteLists stops at the
							// first match, so duplicates only lengthen the scan.
							Settings.get_global_ignoreinvitelists().put(obj);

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
		case 4: {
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
							// Uses the user id reported by the Facebook listener, not the userid
							// argument.
							sendInviteSuccess(_userid, serverid,
									responsehandler);
						}
					});
		}
			break;
		}
	}

	/**
	 * Records an invite on the server. On success it adds the invitee to the ignore list and
	 * updates invitecount.
	 */
	private void sendInviteSuccess(final String username,
			final String serverid, final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "sendInviteSuccess - username : "
				+ username + ", serverid : " + serverid);
		httpClient.doSendInvite(username, serverid, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				// Unlike sendGiftSuccess, success here is judged on the statusCode argument before
				// the body's "result" field is read.
				if (statusCode != 1000) {

					if (responsehandler != null) {
						responsehandler.SendErrorMessage(statusCode, result);
					}

					return;
				}

				JSONObject obj = new JSONObject();
				try {
					obj.put("iv_username", username);

					Settings.get_global_ignoreinvitelists().put(obj);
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
		receiveGift(id, Settings.get_serverid(), responsehandler);
	}

	@Deprecated
	public void receiveGift(final String id, final String serverid,
			final ILoveResponseHandler responsehandler) {
		logDebug("ILoveGameSDK_Debug", "receiveGift - id : " + id
				+ ", serverid : " + serverid);
		// Passing null makes a not-started or logged-out state return silently, without notifying
		// responsehandler.
		if (startup(null) && Islogin(null)) {
			httpClient.doReceiveGift(id, serverid, new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					JSONArray newlist = new JSONArray(
							new ArrayList<JSONObject>());
					JSONObject obj;

					try {
						// Counters are updated whenever the fields are present, before the result
						// code is read.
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

					// The received gift is removed from the cached list by id. The list is
					// replaced only when it had entries.
					JSONArray list = Settings.get_global_giftlists();
					if (list.length() > 0) {
						try {
							for (int i = 0; i < list.length(); i++) {
								obj = list.getJSONObject(i);
								if (!id.equals(obj.get("id"))) {
									newlist.put(obj);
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
		JSONArray array = null;
		logDebug("ILoveGameSDK_Debug", "getGiftLists");
		// Returns the cached list at once. The refresh below only updates the cache for a later
		// call, and a failed refresh is ignored. The result is null when not started or not logged
		// in.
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
		JSONArray array = null;
		logDebug("ILoveGameSDK_Debug", "getFriendLists - appfriends : "
				+ appfriends);
		if (startup(null) && Islogin(null)) {
			array = Settings.get_global_friendlists();
			// The refresh runs on the parent activity's UI thread and always passes true, whatever
			// appfriends is.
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
		logDebug("ILoveGameSDK_Debug", "getInviteLists - appfriends : "
				+ appfriends);
		JSONArray list, newlist = null;
		// The result is null, not an empty array, when not ready or when the cached invite list is
		// empty.
		if (startup(null) && Islogin(null)
				&& Settings.get_global_invitelists().length() > 0) {
			newlist = new JSONArray(new ArrayList<JSONObject>());

			try {
				JSONObject obj;
				list = Settings.get_global_invitelists();
				for (int i = 0; i < list.length(); i++) {
					obj = list.optJSONObject(i);
					// Cached entries are changed in place: "1" by default, "0" when user_id
					// matches an iv_username in the ignore list.
					obj.put("is_visible", "1");
					for (int j = 0; j < Settings.get_global_ignoreinvitelists()
							.length(); j++) {
						if (Settings.get_global_ignoreinvitelists()
								.optJSONObject(j).getString("iv_username")
								.equals(obj.getString("user_id"))) {
							obj.put("is_visible", "0");
							break;
						}
					}

					newlist.put(obj);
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
		// Only Kakao login (type 2) needs a hashed token; every other login type reports true.
		return get_logintype() != 2
				|| !TextUtils.isEmpty(hashedToken);
	}
}
