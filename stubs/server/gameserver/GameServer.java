/* Stand-in for the SDK's game server (outside service) that com.solmelin.api.HttpRequest posts to:
 * one handler per API call under /api/, in-memory accounts, sessions, friends, gifts, invites,
 * purchases and coupons, answers computed from what was sent. The app configuration answered by
 * /api/init comes per HTTP header "token" from apps.json. Every answer is a JSON object with a
 * numeric "result" (1000 = OK) and an "error" text ("" on success unless the call has its own). Pages under /site/ are plain HTML, images under /img/ a plain PNG. */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	static final int OK = 1000, BAD_REQUEST = 2000, NOT_LOGGED_IN = 2001, ID_TAKEN = 2101, WRONG_LOGIN = 2102,
			NO_USER = 2103, NOT_FRIEND = 2104, BAD_COUPON = 2201, COUPON_USED = 2202, BAD_RECEIPT = 2301,
			RECEIPT_USED = 2302, BAD_AUTHCODE = 2303, NO_GIFT = 2401, BLOCKED = 2402, INVITED = 2403,
			GIFT_PENDING = 2404, NO_SERVER = 2501;

	static class Account {
		String sid, key, password = "", nickname = "", image = "", email = "";
		boolean blocked, agreed;
		int sentGifts;
		JSONObject player = new JSONObject();
		Set<String> friends = new HashSet<>(), invites = new HashSet<>(), coupons = new HashSet<>(),
				links = new HashSet<>(), attacked = new HashSet<>();
		List<JSONObject> gifts = new ArrayList<>(), purchases = new ArrayList<>();
	}

	private final HttpServer mServer;
	private final JSONObject mConfig;
	private final String mPublicKey;
	private final SecureRandom mRandom = new SecureRandom();
	// "s:<id>" simple accounts, "p:<provider id>" provider accounts (and linked ids)
	private final Map<String, Account> mAccounts = new HashMap<>();
	private final Map<String, Account> mBySid = new HashMap<>();
	// "<token> <privatekey>" -> account
	private final Map<String, Account> mSessions = new HashMap<>();
	private final Map<String, Account> mGuests = new HashMap<>(); // deviceid -> its guest account
	private String mDevice;
	private final Map<String, JSONObject> mAuthCodes = new HashMap<>();
	private final Set<String> mReceipts = new HashSet<>();
	private final List<String> mEvents = new ArrayList<>();
	private final List<String> mRequests = new ArrayList<>();
	private int mSeq = 100000;

	private GameServer(String configPath) throws Exception {
		mConfig = new JSONObject(new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8));
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		mPublicKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPublic().getEncoded());
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/api/", this::api);
		mServer.createContext("/site/", this::site);
		mServer.createContext("/img/", this::image);
		mServer.start();
	}

	public static GameServer start(String configPath) {
		try {
			return new GameServer(configPath);
		} catch (Exception e) {
			throw new RuntimeException("game server: " + e, e);
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The paths of the requests received so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(mRequests);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		JSONObject req = null, ans;
		int status = 200;
		synchronized (this) {
			mRequests.add(path);
			mDevice = ex.getRequestHeaders().getFirst("deviceid");
			try {
				req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				ans = call(path.substring(5), ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("version"), req);
				if (ans == null) {
					status = 404;
					ans = err(404, "Unknown API " + path);
				}
				if (!ans.has("error")) ans.put("error", "");
			} catch (JSONException e) {
				ans = err(BAD_REQUEST, "Bad request: " + e.getMessage());
			}
		}
		String log = req == null ? "-" : req.toString().replaceAll("\"(password|privatekey)\":\"[^\"]*\"", "\"$1\":\"***\"");
		System.out.println("SERVER " + path + " " + log + " -> " + ans.optInt("result") + (ans.optString("error").isEmpty() ? "" : " " + ans.optString("error")));
		send(ex, status, "application/json; charset=utf-8", ans.toString());
	}

	private void site(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(6).replaceAll("[^A-Za-z0-9_]", "");
		send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + name + "</title><script>function onClose(){HybridApp.closeWindow();}</script></head>"
				+ "<body><h1>" + name + "</h1><button onclick=\"onClose()\">Close</button></body></html>");
	}

	/** Images under /img/ (push popups): a plain PNG. */
	private void image(HttpExchange ex) throws IOException {
		synchronized (this) {
			mRequests.add(ex.getRequestURI().getPath());
		}
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		System.out.println("SERVER " + ex.getRequestURI().getPath() + " -> image/png " + png.size() + " bytes");
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream os = ex.getResponseBody()) {
			png.writeTo(os);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static JSONObject err(int code, String text) {
		return new JSONObject(Map.of("result", code, "error", text));
	}

	static JSONObject ok() {
		return new JSONObject(Map.of("result", OK));
	}

	/** The app configuration for a token: "base" overlaid with apps[token] (or apps.default). */
	private JSONObject app(String token) throws JSONException {
		JSONObject apps = mConfig.getJSONObject("apps"), app = new JSONObject(mConfig.getJSONObject("base").toString());
		JSONObject own = apps.optJSONObject(token == null ? "" : token);
		own = own != null ? own : apps.getJSONObject("default");
		for (Iterator<String> i = own.keys(); i.hasNext();) {
			String k = i.next();
			app.put(k, own.get(k));
		}
		return new JSONObject(app.toString().replace("$SERVER", "http://127.0.0.1:" + getPort()));
	}

	private String newKey() {
		byte[] b = new byte[16];
		mRandom.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String hash(String pw) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(pw.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Account newAccount(String key) {
		Account a = new Account();
		a.key = key;
		a.sid = String.valueOf(++mSeq);
		mAccounts.put(key, a);
		mBySid.put(a.sid, a);
		return a;
	}

	private static boolean contains(JSONArray list, String value) {
		for (int i = 0; list != null && i < list.length(); i++)
			if (list.optString(i).equals(value)) return true;
		return false;
	}

	private JSONObject counts(JSONObject ans, Account me) throws JSONException {
		return ans.put("giftcount", me.gifts.size()).put("send_giftcount", me.sentGifts).put("invitecount", me.invites.size());
	}

	private JSONArray friendLists(Account me) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : me.friends) {
			Account f = mAccounts.get("p:" + id);
			if (f == null) continue;
			boolean pending = false;
			for (JSONObject g : f.gifts) pending |= g.optString("username").equals(me.sid);
			list.put(new JSONObject().put("username", f.sid).put("id", id).put("nickname", f.nickname)
					.put("profile_image_url", f.image).put("is_visible", f.blocked || pending ? "0" : "1")
					.put("attack", me.attacked.contains(f.sid) ? "0" : "1"));
		}
		return list;
	}

	private JSONObject call(String name, String token, String version, JSONObject req) throws JSONException {
		JSONObject app = app(token);
		String session = token + " " + req.optString("privatekey");
		// bind comes without a session (the SDK drops it before the new login): it binds this device's guest
		Account me = name.equals("bind") && !mSessions.containsKey(session) ? mGuests.get(mDevice) : mSessions.get(session);
		switch (name) {
		case "init":
			app.remove("recommendgame");
			return app.put("result", OK);
		case "register": {
			String id = req.optString("username"), pw = req.optString("password");
			if (id.isEmpty() || pw.isEmpty()) return err(BAD_REQUEST, "ID and password are required.");
			if (mAccounts.containsKey("s:" + id)) return err(ID_TAKEN, "This ID is already in use.");
			Account a = newAccount("s:" + id);
			a.password = hash(pw);
			a.nickname = req.optString("nickname").isEmpty() ? id : req.optString("nickname");
			a.email = req.optString("email");
			return ok().put("mb_sid", a.sid);
		}
		case "login": {
			String id = req.optString("username");
			if (id.isEmpty()) return err(BAD_REQUEST, "username is empty.");
			Account a;
			if (app.optInt("logintype") == 10) {
				a = mAccounts.get("s:" + id);
				if (a == null || !a.password.equals(hash(req.optString("password")))) return err(WRONG_LOGIN, "Wrong ID or password.");
			} else {
				a = mAccounts.get("p:" + id);
				if (a == null) a = newAccount("p:" + id);
				if (!req.optString("nickname").isEmpty()) a.nickname = req.optString("nickname");
				if (!req.optString("image").isEmpty()) a.image = req.optString("image");
				if (!req.optString("email").isEmpty()) a.email = req.optString("email");
				if (req.optBoolean("message_blocked")) a.blocked = true;
			}
			String key = newKey();
			mSessions.put(token + " " + key, a);
			if (id.startsWith("guest")) mGuests.put(mDevice, a);
			return ok().put("tokeninfo", new JSONObject().put("app_public_key", mPublicKey).put("privatekey", key)
					.put("introsite", app.optString("introsite")).put("introsite_count", app.optInt("introsite_count")))
				.put("userinfo", new JSONObject().put("mb_sid", a.sid).put("rules", a.agreed ? "Y" : "N")
					.put("mb_nickname", a.nickname).put("mb_profile_image", a.image))
				.put("updateinfo", new JSONObject().put("updatechk", app.optString("updatechk", "N")).put("version", app.optString("releaseversion", version == null ? "" : version)).put("appid", token))
				.put("linkinfo", new JSONArray(a.links)).put("serverlist", app.optJSONArray("serverlist"));
		}
		case "logout":
			mSessions.remove(session);
			return ok();
		case "serverlist":
			return ok().put("serverlist", app.optJSONArray("serverlist"));
		case "healthcheckserver": {
			JSONArray list = app.optJSONArray("serverlist");
			for (int i = 0; list != null && i < list.length(); i++)
				if (list.getJSONObject(i).optString("serverid").equals(req.optString("serverid"))) return ok().put("status", "1");
			return err(NO_SERVER, "Unknown server " + req.optString("serverid") + ".");
		}
		case "recommendgame":
			return ok().put("lists", app.optJSONArray("recommendgame"));
		case "tracking": case "referrer": case "gcmregister": case "gcmunregister": case "sendposting":
		case "promotion": case "verifypurchase":
			mEvents.add(name + " " + (me == null ? "-" : me.sid) + " " + req);
			return ok();
		}
		if (me == null) {
			switch (name) {
			case "unregister": case "bind": case "connectlink": case "disconnectlink": case "playerinfo": case "coupon":
			case "checkpurchase": case "purchase": case "purchasemycard": case "sendgift": case "receivegift":
			case "giftlists": case "sendinvite": case "putfriendlist": case "friendlist": case "attack":
			case "messageblock": case "sendpush": case "agree":
				return err(NOT_LOGGED_IN, "Please login.");
			default:
				return null;
			}
		}
		Account to;
		switch (name) {
		case "unregister":
			mAccounts.values().removeIf(a -> a == me);
			mSessions.values().removeIf(a -> a == me);
			mGuests.values().removeIf(a -> a == me);
			mBySid.remove(me.sid);
			return ok();
		case "bind":
		case "connectlink": {
			String id = req.optString(name.equals("bind") ? "id" : "provider_id");
			if (id.isEmpty()) return err(BAD_REQUEST, "id is empty.");
			Account a = mAccounts.get("p:" + id);
			if (a != null && a != me) return err(ID_TAKEN, "This account is already linked to another user.");
			mAccounts.put("p:" + id, me);
			if (name.equals("connectlink")) me.links.add(req.optString("provider"));
			return ok();
		}
		case "disconnectlink": {
			String key = "p:" + req.optString("provider_id");
			if (mAccounts.get(key) == me && !key.equals(me.key)) mAccounts.remove(key);
			me.links.remove(req.optString("provider"));
			return ok();
		}
		case "playerinfo":
			req.remove("privatekey");
			me.player = req;
			return ok();
		case "agree":
			me.agreed = true;
			return ok();
		case "coupon": {
			String code = req.optString("number").trim();
			JSONObject coupons = mConfig.getJSONObject("coupons");
			if (!coupons.has(code)) return err(BAD_COUPON, "Invalid coupon number.");
			if (!me.coupons.add(code)) return err(COUPON_USED, "This coupon has already been used.");
			return ok().put("error", "Coupon used: " + coupons.getString(code));
		}
		case "checkpurchase": {
			String product = req.optString("productid");
			if (product.isEmpty()) return ok();
			if (!contains(app.optJSONArray("productid"), product)) return err(BAD_RECEIPT, "Unknown product " + product + ".");
			String code = newKey();
			mAuthCodes.put(code, new JSONObject().put("sid", me.sid).put("productid", product).put("serverid", req.optString("serverid")));
			return ok().put("AuthCode", code);
		}
		case "purchasemycard": {
			JSONObject auth = mAuthCodes.get(req.optString("authcode"));
			if (auth == null || !auth.getString("sid").equals(me.sid)) return err(BAD_AUTHCODE, "Unknown AuthCode.");
			mAuthCodes.remove(req.optString("authcode"));
			me.purchases.add(auth.put("authcode", req.optString("authcode")));
			return ok().put("message", "Purchase completed.");
		}
		case "purchase": {
			String product = req.optString("productid"), receipt = req.optString("receipt"), gift = req.optString("giftusername");
			JSONArray ids = app.optJSONArray("productid");
			// the payment activities send the game's product number, the other stores the store's product id
			if (product.matches("\\d{1,4}") && ids != null) product = ids.optString(Integer.parseInt(product), product);
			JSONObject r = null;
			try {
				r = new JSONObject(receipt);
				if (r.optJSONObject("receipt") != null) r = r.getJSONObject("receipt");
			} catch (JSONException e) {
				// not a JSON receipt: rejected below
			}
			String bought = r == null ? "" : r.optString("productId", r.optString("productid", r.optString("productCode")));
			if (!contains(app.optJSONArray("productid"), product) || !product.equals(bought))
				return err(BAD_RECEIPT, "Invalid receipt.").put("message", "Invalid receipt.");
			to = gift.isEmpty() ? me : mBySid.get(gift);
			if (to == null) return err(NO_USER, "User not found.");
			if (!mReceipts.add(receipt)) return err(RECEIPT_USED, "This receipt has already been used.").put("message", "This receipt has already been used.");
			to.purchases.add(new JSONObject().put("productid", product).put("serverid", req.optString("serverid"))
					.put("orderid", req.optString("orderid")).put("from", me.sid));
			return ok().put("message", "Purchase completed.");
		}
		case "giftlists":
			return counts(ok().put("lists", new JSONArray(me.gifts)), me);
		case "receivegift":
			for (JSONObject g : me.gifts)
				if (g.getString("id").equals(req.optString("id"))) {
					me.gifts.remove(g);
					return counts(ok(), me);
				}
			return err(NO_GIFT, "Gift not found.");
		case "sendinvite":
			if (req.optString("username").isEmpty()) return err(BAD_REQUEST, "username is empty.");
			if (!me.invites.add(req.optString("username"))) return err(INVITED, "This user has already been invited.");
			return counts(ok(), me);
		case "putfriendlist": {
			JSONArray ids = new JSONArray(req.optString("friends", "[]"));
			me.friends.clear();
			for (int i = 0; i < ids.length(); i++) me.friends.add(ids.getJSONObject(i).optString("id"));
			JSONArray invites = new JSONArray();
			for (String id : me.invites) invites.put(new JSONObject().put("iv_username", id));
			return counts(ok().put("friendlists", friendLists(me)).put("invitelists", invites).put("giftlists", new JSONArray(me.gifts)), me);
		}
		case "friendlist":
			return ok().put("friendlists", friendLists(me));
		case "messageblock":
			me.blocked = req.optInt("block") == 1;
			return ok();
		}
		if (!name.equals("attack") && !name.equals("sendpush") && !name.equals("sendgift")) return null;
		// calls aimed at another user, by username (mb_sid)
		to = mBySid.get(req.optString("username"));
		if (to == null) return err(NO_USER, "User not found.");
		switch (name) {
		case "attack":
			me.attacked.add(to.sid);
			return ok();
		case "sendpush":
			mEvents.add(name + " " + me.sid + " " + req);
			return ok();
		default: // sendgift
			boolean friend = false;
			for (String id : me.friends) friend |= mAccounts.get("p:" + id) == to;
			if (!friend) return err(NOT_FRIEND, "This user is not your friend.");
			if (to.blocked) return err(BLOCKED, "This user does not accept gifts.");
			for (JSONObject g : to.gifts)
				if (g.optString("username").equals(me.sid)) return err(GIFT_PENDING, "A gift to this user is still waiting.");
			to.gifts.add(new JSONObject().put("id", String.valueOf(++mSeq)).put("username", me.sid).put("nickname", me.nickname)
					.put("profile_image_url", me.image).put("serverid", req.optString("serverid")));
			me.sentGifts++;
			return counts(ok(), me);
		}
	}
}
