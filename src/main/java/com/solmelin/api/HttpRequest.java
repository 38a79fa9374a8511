/*
 * Each call packs its arguments into a JSON body on the caller's thread, then queues the network
 * round trip on one daemon worker. Requests and token or server-id changes therefore apply
 * strictly in call order, and the caller never blocks. After construction only the worker touches
 * the native client. Handler methods are invoked from that worker thread, not from the main
 * looper.
 */
package com.solmelin.api;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the game-server API. Each doXxx posts a JSON object (its parameters by name, plus the
 * session's "privatekey") to "/api/xxx" through HttpClientJNI. Requests run in call order on one
 * background thread and answer through the handler (null: nobody waits):
 * HTTP 200 -> sendSuccessMessage(body "result", body), other HTTP status -> SendErrorMessage(status, body),
 * no connection -> SendErrorMessage(-1, {"error"}), unreadable body -> SendErrorMessage(-999, {"error"}).
 */
public class HttpRequest {
	/**
	 * Stateful native client: the token, the server id and the last response all live in it, which
	 * is why only the executor thread uses it after Init.
	 */
	private final HttpClientJNI mClient = new HttpClientJNI();
	/**
	 * One worker keeps requests in order; as a daemon thread it does not keep the JVM alive while
	 * requests are still queued.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "HttpRequest");
		t.setDaemon(true);
		return t;
	});

	public HttpRequest() {
		// Settings is read once here; later token changes must go through changeToken, and
		// language and device values stay as they are at this moment.
		mClient.Init(Settings.get_token(), Settings.get_devicename(), Settings.get_deviceos(), Settings.get_device_id(), Settings.get_version(), Settings.get_sdkversion(), Settings.get_packagename(), Settings.get_version_code());
		mClient.setLanguage(Settings.get_language());
	}

	public void changeToken(final String token) {
		// Queued rather than applied directly, so requests already queued still go out with the
		// old token and later ones with the new.
		mExecutor.execute(() -> mClient.setToken(token));
	}

	public void setServerId(final int serverid) {
		mExecutor.execute(() -> mClient.setServerId(serverid));
	}

	/**
	 * Builds an object from alternating key and value arguments: data("a", 1, "b", null) gives
	 * {"a":1}, since a null value puts no key; a JSONException ends the loop and keeps the pairs
	 * put so far.
	 */
	private static JSONObject data(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	private void post(String name, JSONObject data, final ILoveResponseHandler h) {
		final String uri = "/api/" + name;
		try {
			// Added on the caller's thread, so a request carries the private key in force when it
			// was issued, "none" while logged out per Settings.clear.
			data.put("privatekey", Settings.get_private_key());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Serialised now, so later changes to data or to Settings cannot alter a request that is
		// already queued.
		final String body = data.toString();
		mExecutor.execute(() -> {
			int ret = mClient.Post(uri, body);
			// A nonzero return is treated as a transport failure: the client's error text is
			// logged and passed as {"error": text} with code -1.
			if (ret != 0) {
				String error = text(mClient.getError());
				Ilovegame.logError(uri + " failed: " + error);
				if (h != null) h.SendErrorMessage(-1, data("error", error));
				return;
			}
			int status = mClient.getResponseCode();
			String answer = text(mClient.getData());
			Ilovegame.logDebug("ILoveGameSDK_Debug", uri + " -> " + status + " " + answer);
			// Stays null when the body is not JSON, which is fatal only with status 200 (code
			// -999); other statuses fall through with a synthesized error object.
			JSONObject json = null;
			try {
				json = new JSONObject(answer);
			} catch (JSONException e) {
				if (status == HttpURLConnection.HTTP_OK) {
					if (h != null) h.SendErrorMessage(-999, data("error", e.getMessage()));
					return;
				}
			}
			// Logging has already happened, so calls with no handler still appear in the debug
			// log.
			if (h == null) return;
			// A 200 body without "result" reports 1000; e.g. {"ok":true} gives
			// sendSuccessMessage(1000, {"ok":true}).
			if (status == HttpURLConnection.HTTP_OK) h.sendSuccessMessage(json.optInt("result", 1000), json);
			else h.SendErrorMessage(status, json != null ? json : data("error", "HTTP " + status + " " + answer));
		});
	}

	private static String text(byte[] b) {
		// Null data becomes "", which then fails JSON parsing like any other non-JSON body.
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * Endpoints with no arguments still send {"privatekey": ...}.
	 */
	public void doInit(ILoveResponseHandler h) { post("init", data(), h); }

	/**
	 * message_blocked is sent as a JSON boolean, while flags such as test_mode go as strings.
	 */
	public void doLogin(String username, String password, String email, String nickname, String realname, String image, String hash, boolean message_blocked, ILoveResponseHandler h) {
		post("login", data("username", username, "password", password, "email", email, "nickname", nickname, "realname", realname, "image", image, "hash", hash, "message_blocked", message_blocked), h);
	}

	public void doRegister(String username, String password, String email, String nickname, String realname, ILoveResponseHandler h) {
		post("register", data("username", username, "password", password, "email", email, "nickname", nickname, "realname", realname), h);
	}

	public void doLogout(ILoveResponseHandler h) { post("logout", data(), h); }

	public void doUnregister(ILoveResponseHandler h) { post("unregister", data(), h); }

	public void doBind(String id, ILoveResponseHandler h) { post("bind", data("id", id), h); }

	public void doConnectLink(String provider, String provider_id, String username, ILoveResponseHandler h) {
		post("connectlink", data("provider", provider, "provider_id", provider_id, "username", username), h);
	}

	public void doDisconnectLink(String provider, String provider_id, String username, ILoveResponseHandler h) {
		post("disconnectlink", data("provider", provider, "provider_id", provider_id, "username", username), h);
	}

	public void doServerList(String sort, ILoveResponseHandler h) { post("serverlist", data("sort", sort), h); }

	public void doHealthCheckServer(String serverid, ILoveResponseHandler h) { post("healthcheckserver", data("serverid", serverid), h); }

	/**
	 * Copies every key of info beside privatekey; post then puts privatekey, so a key of that name
	 * in info is overwritten.
	 */
	public void doPlayerInfo(JSONObject info, ILoveResponseHandler h) {
		JSONObject d = data();
		try {
			for (Iterator<String> i = info.keys(); i.hasNext();) {
				String k = i.next();
				d.put(k, info.get(k));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post("playerinfo", d, h);
	}

	public void doCoupon(String number, String serverid, ILoveResponseHandler h) { post("coupon", data("number", number, "serverid", serverid), h); }

	public void doCheckPurchase(String serverid, String productid, String game_id, String test_mode, ILoveResponseHandler h) {
		post("checkpurchase", data("serverid", serverid, "productid", productid, "game_id", game_id, "test_mode", test_mode), h);
	}

	public void doPurchase(String serverid, String productid, String giftusername, String receipt, String signature, String orderid, ILoveResponseHandler h) {
		post("purchase", data("serverid", serverid, "productid", productid, "giftusername", giftusername, "receipt", receipt, "signature", signature, "orderid", orderid), h);
	}

	public void doPurchaseMycard(String authcode, String testmode, ILoveResponseHandler h) { post("purchasemycard", data("authcode", authcode, "testmode", testmode), h); }

	/**
	 * With a null handler the server's answer is only logged; doTracking works the same way.
	 */
	public void doVerifyPurchase(String receipt, String signature) { post("verifypurchase", data("receipt", receipt, "signature", signature), null); }

	public void doSendGift(String username, String serverid, ILoveResponseHandler h) { post("sendgift", data("username", username, "serverid", serverid), h); }

	public void doReceiveGift(String id, String serverid, ILoveResponseHandler h) { post("receivegift", data("id", id, "serverid", serverid), h); }

	public void doGiftLists(ILoveResponseHandler h) { post("giftlists", data(), h); }

	public void doSendInvite(String username, String serverid, ILoveResponseHandler h) { post("sendinvite", data("username", username, "serverid", serverid), h); }

	public void doPutFriendList(String friends, ILoveResponseHandler h) { post("putfriendlist", data("friends", friends), h); }

	/**
	 * sort is sent as a JSON number here but as a string in doServerList.
	 */
	public void doFriendList(int sort, ILoveResponseHandler h) { post("friendlist", data("sort", sort), h); }

	public void doAttack(String username, int iswin, ILoveResponseHandler h) { post("attack", data("username", username, "iswin", iswin), h); }

	public void doMessageBlock(int block, ILoveResponseHandler h) { post("messageblock", data("block", block), h); }

	public void doSendPush(String username, String message, ILoveResponseHandler h) { post("sendpush", data("username", username, "message", message), h); }

	public void doSendPosting(String serverid, String post_type, ILoveResponseHandler h) { post("sendposting", data("serverid", serverid, "post_type", post_type), h); }

	public void doRecommendGame(ILoveResponseHandler h) { post("recommendgame", data(), h); }

	public void doPromotion(String username, String serverid, String toast_appid, String campaign, String mission, ILoveResponseHandler h) {
		post("promotion", data("username", username, "serverid", serverid, "toast_appid", toast_appid, "campaign", campaign, "mission", mission), h);
	}

	public void doTracking(String code, String level, String body) { post("tracking", data("code", code, "level", level, "body", body), null); }

	public void doReferrer(String referrer, int type, ILoveResponseHandler h) { post("referrer", data("referrer", referrer, "type", type), h); }

	public void doGCMRegister(String regid, ILoveResponseHandler h) { post("gcmregister", data("regid", regid), h); }

	public void doGCMUnRegister(String regid, ILoveResponseHandler h) { post("gcmunregister", data("regid", regid), h); }

	public void doAgree(ILoveResponseHandler h) { post("agree", data(), h); }
}
