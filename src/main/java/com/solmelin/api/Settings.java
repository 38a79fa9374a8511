/*
 * Holds every SDK value as a static field with get_ and set_ accessors, so any class reads the
 * same state without passing it around. clear() resets everything to empty strings, zeros, false,
 * and fresh empty JSON arrays or objects. The static block runs clear() so that no field is read
 * before it has a known value, while clean_friend_data() resets only the friend and gift caches.
 * The few helpers beyond plain accessors read list entries by a string index and treat link_info
 * as a set of linked-account types.
 */
package com.solmelin.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide store of the SDK configuration (from init) and the session state (from login,
 * friend and purchase calls). Every field starts at the value clear() gives it.
 */
public class Settings {

	// configuration from init and the device
	private static String token, language, sdkversion, packagename, version, devicename, deviceos, device_id, referrer;
	/**
	 * Zero stands for unset in every int here; clear() gives none of them another default.
	 */
	private static int version_code, store, group_id, logintype, introsite_count, icon, userLevel;
	private static boolean sdkinit, debugable, isUseGooglePlayService, isVisibleGameMore, isVisibleGameAd, isVisibleAgreePopup;
	/**
	 * Never null after clear(): each starts as an empty array, so get_productLists() can be
	 * iterated at once.
	 */
	private static JSONArray productLists, priceLists, surveysite;
	private static String inappkey, appcode, store_id, homepagesite, ticketsite, agreementsite, eventsite, introsite, helpsite, rulesite, privacysite;
	private static String sender_id, tnkad, tnk_cross, toast_cross, cashslide, cashslide_login, google_analytics, countly, moresite, imageurlsite;
	private static String useAdbrix, adbrixCrossKey, adbrixPopupKey, toast_appid, toast_companyid, raygunApiKey, hackAppPackageList;
	private static String OpenKakaoButton, OpenKakaoContent, OpenKakaoImageURL, serverlist, packageItemList, naver_signature_key, channelkey;
	private static String kakao_id, kakao_secret, kakao_privkey, kakao_redirect, kakao_executeurl, kakao_templateid, kakao_invite_templateid, kakao_attack_templateid;
	private static String client_id, namespace;
	/**
	 * Unlike the JSON fields, this is null after clear(), not an empty list.
	 */
	private static List<String> facebookPermission;
	/**
	 * Start as empty objects, so get_message_invite() returns null only if null was set.
	 */
	private static JSONObject message_invite, message_gift;

	// session
	private static boolean islogin, messageblocked;
	/**
	 * Empty strings mean logged out or not yet received; private_key and recommandGameList are the
	 * only session fields clear() sets otherwise.
	 */
	private static String username, email, nickname, profileimageurl, hashedtoken, user_id, private_key, app_public_key, appid, useragree;
	private static String updatecheck, releaseversion, simpleId, simplePassword, serverid, productId, order_id, giftusername, recommandGameList;
	/**
	 * Linked login types, changed in place by insert_link_info and remove_sso_info.
	 */
	private static JSONArray link_info;
	private static ILoveResponseHandler lastHandler;

	// friends
	private static JSONArray global_friendlists, global_invitelists, global_ignoreinvitelists, global_giftlists;
	/**
	 * Counts kept beside the friend and gift arrays and reset with them by clean_friend_data,
	 * without touching login state.
	 */
	private static int invite_count, recv_gift_count, send_gift_count;
	private static String gameFriend_data_md5;

	static {
		// Runs at class load, so the first read of any field sees the reset value rather than a
		// Java default such as null.
		clear();
	}

	/**
	 * Resets configuration and session together; clean_friend_data alone drops only the friend
	 * caches.
	 */
	public static void clear() {
		token = language = sdkversion = packagename = version = devicename = deviceos = device_id = referrer = "";
		version_code = store = group_id = logintype = introsite_count = icon = userLevel = 0;
		sdkinit = debugable = isUseGooglePlayService = isVisibleGameMore = isVisibleGameAd = isVisibleAgreePopup = false;
		// Assigns new arrays instead of emptying the old ones, so a caller still holding an
		// earlier array keeps its contents.
		productLists = new JSONArray();
		priceLists = new JSONArray();
		surveysite = new JSONArray();
		inappkey = appcode = store_id = homepagesite = ticketsite = agreementsite = eventsite = introsite = helpsite = rulesite = privacysite = "";
		sender_id = tnkad = tnk_cross = toast_cross = cashslide = cashslide_login = google_analytics = countly = moresite = imageurlsite = "";
		useAdbrix = adbrixCrossKey = adbrixPopupKey = toast_appid = toast_companyid = raygunApiKey = hackAppPackageList = "";
		OpenKakaoButton = OpenKakaoContent = OpenKakaoImageURL = serverlist = packageItemList = naver_signature_key = channelkey = "";
		kakao_id = kakao_secret = kakao_privkey = kakao_redirect = kakao_executeurl = kakao_templateid = kakao_invite_templateid = kakao_attack_templateid = "";
		client_id = namespace = "";
		facebookPermission = null;
		message_invite = new JSONObject();
		message_gift = new JSONObject();

		islogin = messageblocked = false;
		username = email = nickname = profileimageurl = hashedtoken = user_id = app_public_key = appid = useragree = "";
		// logged-out value, as Login/Logout set it
		private_key = "none";
		updatecheck = releaseversion = simpleId = simplePassword = serverid = productId = order_id = giftusername = "";
		// null = no recommended-game list fetched yet (the back popup checks for null)
		recommandGameList = null;
		link_info = new JSONArray();
		lastHandler = null;

		// Friend caches are reset last, through the same method that callers may use on its own.
		clean_friend_data();
	}

	public static void clean_friend_data() {
		global_friendlists = new JSONArray();
		global_invitelists = new JSONArray();
		global_ignoreinvitelists = new JSONArray();
		global_giftlists = new JSONArray();
		invite_count = recv_gift_count = send_gift_count = 0;
		gameFriend_data_md5 = "";
	}

	// element n (a decimal index) of the list, or "" when n is no index of it
	private static String at(JSONArray list, String n) {
		try {
			// optString(index, "") returns the fallback for any index outside the array, so
			// ["a","b"] gives "b" for "1" and "" for "2" or "-1".
			return list.optString(Integer.parseInt(n), "");
		} catch (NumberFormatException e) {
			// Non-numeric input such as "x" or "" ends up here.
			return "";
		}
	}

	// position of an SSO type ("facebook", "google") in link_info; entries are the type text or an object with "type"
	private static int linkIndex(String type) {
		for (int i = 0; i < link_info.length(); i++) {
			Object o = link_info.opt(i);
			// Objects match by their "type" field and anything else by its string form; e.g. in
			// ["facebook", {"type":"google"}], "google" is found at 1, and an absent type gives -1
			// after a full scan.
			if (type.equals(o instanceof JSONObject ? ((JSONObject) o).optString("type") : String.valueOf(o)))
				return i;
		}
		return -1;
	}

	/**
	 * Stores the caller's array itself, so the insert and remove calls below change that same
	 * array.
	 */
	public static void set_link_info(JSONArray v) { link_info = v; }
	public static boolean get_link_info(String type) { return linkIndex(type) >= 0; }
	/**
	 * Adds the plain type string only when it is absent, so this method never creates a duplicate
	 * entry.
	 */
	public static void insert_link_info(String type) { if (linkIndex(type) < 0) link_info.put(type); }
	/**
	 * Searches again from the start after each removal, because remove shifts later entries down;
	 * every matching entry goes, duplicates included.
	 */
	public static void remove_sso_info(String type) {
		for (int i; (i = linkIndex(type)) >= 0; )
			link_info.remove(i);
	}

	public static void set_productLists(JSONArray v) { productLists = v; }
	public static JSONArray get_productLists() { return productLists; }
	/**
	 * Overload: with no argument the array itself, with a decimal index one element as text, using
	 * at()'s "" fallback.
	 */
	public static String get_productLists(String n) { return at(productLists, n); }
	public static void set_priceLists(JSONArray v) { priceLists = v; }
	public static String get_priceLists(String n) { return at(priceLists, n); }

	/**
	 * HttpRequest reads the token only in its constructor; later changes reach the network client
	 * only through HttpRequest.changeToken.
	 */
	public static void set_token(String v) { token = v; }
	public static String get_token() { return token; }
	/**
	 * Also read only by the HttpRequest constructor, as are the device, version and package fields
	 * it passes to Init.
	 */
	public static void set_language(String v) { language = v; }
	public static String get_language() { return language; }
	public static void set_sdkversion(String v) { sdkversion = v; }
	public static String get_sdkversion() { return sdkversion; }
	public static void set_packagename(String v) { packagename = v; }
	public static String get_packagename() { return packagename; }
	public static void set_version(String v) { version = v; }
	public static String get_version() { return version; }
	public static void set_version_code(int v) { version_code = v; }
	public static int get_version_code() { return version_code; }
	public static void set_devicename(String v) { devicename = v; }
	public static String get_devicename() { return devicename; }
	public static void set_deviceos(String v) { deviceos = v; }
	public static String get_deviceos() { return deviceos; }
	public static void set_device_id(String v) { device_id = v; }
	public static String get_device_id() { return device_id; }
	public static void set_referrer(String v) { referrer = v; }
	public static String get_referrer() { return referrer; }

	/**
	 * A plain flag; setting it performs no initialization itself.
	 */
	public static void set_sdkinit(boolean v) { sdkinit = v; }
	public static boolean is_sdkinit() { return sdkinit; }
	public static void set_debugable(boolean v) { debugable = v; }
	public static boolean is_debugable() { return debugable; }
	public static void setUseGooglePlayService(boolean v) { isUseGooglePlayService = v; }
	public static boolean get_isUseGooglePlayService() { return isUseGooglePlayService; }
	public static void set_isVisibleGameMore(boolean v) { isVisibleGameMore = v; }
	public static boolean get_isVisibleGameMore() { return isVisibleGameMore; }
	public static void set_isVisibleGameAd(boolean v) { isVisibleGameAd = v; }
	public static void set_isVisibleAgreePopup(boolean v) { isVisibleAgreePopup = v; }
	public static boolean get_isVisibleAgreePopup() { return isVisibleAgreePopup; }

	public static void set_store(int v) { store = v; }
	public static int get_store() { return store; }
	public static void set_group_id(int v) { group_id = v; }
	public static int get_group_id() { return group_id; }
	/**
	 * Stored here only; it does not call MultiLanguageManager.setLoginType, so the two are set
	 * separately.
	 */
	public static void set_logintype(int v) { logintype = v; }
	public static int get_logintype() { return logintype; }
	public static void set_icon(int v) { icon = v; }
	public static void setUserLevel(int v) { userLevel = v; }

	public static void set_inappkey(String v) { inappkey = v; }
	public static String get_inappkey() { return inappkey; }
	public static void set_appcode(String v) { appcode = v; }
	public static String get_appcode() { return appcode; }
	public static void set_store_id(String v) { store_id = v; }
	public static String get_store_id() { return store_id; }
	public static void set_homepagesite(String v) { homepagesite = v; }
	public static String get_homepagesite() { return homepagesite; }
	public static void set_ticketsite(String v) { ticketsite = v; }
	public static String get_ticketsite() { return ticketsite; }
	public static void set_agreementsite(String v) { agreementsite = v; }
	public static String get_agreementsite() { return agreementsite; }
	/**
	 * surveysite is an array, unlike the other site fields, and is never null after clear().
	 */
	public static void set_surveysite(JSONArray v) { surveysite = v; }
	public static JSONArray get_surveysite() { return surveysite; }
	public static void set_eventsite(String v) { eventsite = v; }
	public static String get_eventsite() { return eventsite; }
	public static void set_introsite(String v) { introsite = v; }
	public static String get_introsite() { return introsite; }
	public static void set_introsite_count(int v) { introsite_count = v; }
	public static int get_introsite_count() { return introsite_count; }
	public static void set_helpsite(String v) { helpsite = v; }
	public static String get_helpsite() { return helpsite; }
	public static void set_rulesite(String v) { rulesite = v; }
	public static void set_privacysite(String v) { privacysite = v; }
	public static void set_moresite(String v) { moresite = v; }
	public static void set_imageurlsite(String v) { imageurlsite = v; }

	public static void set_sender_id(String v) { sender_id = v; }
	public static String get_sender_id() { return sender_id; }
	public static void set_tnkad(String v) { tnkad = v; }
	public static String get_tnkad() { return tnkad; }
	public static void set_tnk_cross(String v) { tnk_cross = v; }
	public static String get_tnk_cross() { return tnk_cross; }
	public static void set_toast_cross(String v) { toast_cross = v; }
	public static String get_toast_cross() { return toast_cross; }
	public static void set_toast_appid(String v) { toast_appid = v; }
	public static String get_toast_appid() { return toast_appid; }
	public static void set_toast_companyid(String v) { toast_companyid = v; }
	public static String get_toast_companyid() { return toast_companyid; }
	public static void set_cashslide(String v) { cashslide = v; }
	public static String get_cashslide() { return cashslide; }
	public static void set_cashslide_login(String v) { cashslide_login = v; }
	public static String get_cashslide_login() { return cashslide_login; }
	public static void set_google_analytics(String v) { google_analytics = v; }
	public static void set_countly(String v) { countly = v; }
	public static String get_countly() { return countly; }
	public static void setUseAdbrix(String v) { useAdbrix = v; }
	public static String getUseAdbrix() { return useAdbrix; }
	public static void setAdbrixCrossKey(String v) { adbrixCrossKey = v; }
	public static String getAdbrixCrossKey() { return adbrixCrossKey; }
	public static void setAdbrixPopupKey(String v) { adbrixPopupKey = v; }
	public static void setRaygunApiKey(String v) { raygunApiKey = v; }
	public static String getRaygunApiKey() { return raygunApiKey; }
	public static void setHackAppPackageList(String v) { hackAppPackageList = v; }
	public static String getHackAppPackageList() { return hackAppPackageList; }
	public static void set_OpenKakaoButton(String v) { OpenKakaoButton = v; }
	public static void set_OpenKakaoContent(String v) { OpenKakaoContent = v; }
	public static void set_OpenKakaoImageURL(String v) { OpenKakaoImageURL = v; }
	/**
	 * Kept by reference, so later edits to the caller's object show through get_message_invite.
	 */
	public static void set_message_invite(JSONObject v) { message_invite = v; }
	public static JSONObject get_message_invite() { return message_invite; }
	public static void set_message_gift(JSONObject v) { message_gift = v; }
	public static void set_serverlist(String v) { serverlist = v; }
	public static String get_serverlist() { return serverlist; }
	// init stores it under the misspelt name, the package-item page reads it under the right one
	public static void set_packageItemList(String v) { packageItemList = v; }
	public static String get_packageItemList() { return packageItemList; }
	public static void set_naver_signature_key(String v) { naver_signature_key = v; }
	public static String get_naver_signature_key() { return naver_signature_key; }
	public static void set_channelkey(String v) { channelkey = v; }
	public static String get_channelkey() { return channelkey; }

	public static void set_kakao_id(String v) { kakao_id = v; }
	public static String get_kakao_id() { return kakao_id; }
	public static void set_kakao_secret(String v) { kakao_secret = v; }
	public static String get_kakao_secret() { return kakao_secret; }
	public static void set_kakao_privkey(String v) { kakao_privkey = v; }
	public static String get_kakao_privkey() { return kakao_privkey; }
	public static void set_kakao_redirect(String v) { kakao_redirect = v; }
	public static String get_kakao_redirect() { return kakao_redirect; }
	public static void set_kakao_executeurl(String v) { kakao_executeurl = v; }
	public static String get_kakao_executeurl() { return kakao_executeurl; }
	public static void set_kakao_templateid(String v) { kakao_templateid = v; }
	public static String get_kakao_templateid() { return kakao_templateid; }
	public static void set_kakao_invite_templateid(String v) { kakao_invite_templateid = v; }
	public static String get_kakao_invite_templateid() { return kakao_invite_templateid; }
	public static void set_kakao_attack_templateid(String v) { kakao_attack_templateid = v; }
	public static void set_client_id(String v) { client_id = v; }
	public static void set_namespace(String v) { namespace = v; }
	public static void set_facebookPermission(List<String> v) { facebookPermission = v; }

	/**
	 * Independent of username and private_key; changing only this flag leaves the other session
	 * fields as they were.
	 */
	public static void set_islogin(boolean v) { islogin = v; }
	public static boolean get_islogin() { return islogin; }
	public static void set_messageblocked(boolean v) { messageblocked = v; }
	public static boolean is_messageblocked() { return messageblocked; }
	public static void set_username(String v) { username = v; }
	public static String get_username() { return username; }
	public static void set_email(String v) { email = v; }
	public static String get_email() { return email; }
	public static void set_nickname(String v) { nickname = v; }
	public static String get_nickname() { return nickname; }
	public static void set_profileimageurl(String v) { profileimageurl = v; }
	public static String get_profileimageurl() { return profileimageurl; }
	public static void set_hashedtoken(String v) { hashedtoken = v; }
	public static String get_hashedtoken() { return hashedtoken; }
	public static void set_user_id(String v) { user_id = v; }
	public static String get_user_id() { return user_id; }
	/**
	 * Sent as "privatekey" in every HttpRequest body and read when the request is issued, not when
	 * the worker sends it.
	 */
	public static void set_private_key(String v) { private_key = v; }
	public static String get_private_key() { return private_key; }
	public static void set_app_public_key(String v) { app_public_key = v; }
	public static void set_appid(String v) { appid = v; }
	public static void set_useragree(String v) { useragree = v; }
	public static void set_updatecheck(String v) { updatecheck = v; }
	public static String get_updatecheck() { return updatecheck; }
	public static void set_releaseversion(String v) { releaseversion = v; }
	public static String get_releaseversion() { return releaseversion; }
	public static void set_simpleId(String v) { simpleId = v; }
	public static String get_simpleId() { return simpleId; }
	public static void set_simplePassword(String v) { simplePassword = v; }
	public static String get_simplePassword() { return simplePassword; }
	public static void set_serverid(String v) { serverid = v; }
	public static String get_serverid() { return serverid; }
	public static void set_productId(String v) { productId = v; }
	public static String get_productId() { return productId; }
	public static void set_order_id(String v) { order_id = v; }
	public static String get_order_id() { return order_id; }
	public static void set_giftusername(String v) { giftusername = v; }
	public static String get_giftusername() { return giftusername; }
	public static void set_recommandGameList(String v) { recommandGameList = v; }
	public static String get_recommandGameList() { return recommandGameList; }
	// no code sets a handler here; the web view's closeWindow answers it when one is set
	public static ILoveResponseHandler get_lastHandler() { return lastHandler; }

	/**
	 * These setters replace whole lists; clean_friend_data later swaps in new empty arrays, so
	 * arrays obtained earlier keep their contents.
	 */
	public static void set_global_friendlists(JSONArray v) { global_friendlists = v; }
	public static JSONArray get_global_friendlists() { return global_friendlists; }
	public static void set_global_invitelists(JSONArray v) { global_invitelists = v; }
	public static JSONArray get_global_invitelists() { return global_invitelists; }
	public static void set_global_ignoreinvitelists(JSONArray v) { global_ignoreinvitelists = v; }
	public static JSONArray get_global_ignoreinvitelists() { return global_ignoreinvitelists; }
	public static void set_global_giftlists(JSONArray v) { global_giftlists = v; }
	public static JSONArray get_global_giftlists() { return global_giftlists; }
	/**
	 * Counts are stored independently of the list lengths; nothing here derives one from the
	 * other.
	 */
	public static void set_invite_count(int v) { invite_count = v; }
	public static int get_invite_count() { return invite_count; }
	public static void set_recv_gift_count(int v) { recv_gift_count = v; }
	public static int get_recv_gift_count() { return recv_gift_count; }
	public static void set_send_gift_count(int v) { send_gift_count = v; }
	public static int get_send_gift_count() { return send_gift_count; }
	public static void set_gameFriend_data_md5(String v) { gameFriend_data_md5 = v; }
	public static String get_gameFriend_data_md5() { return gameFriend_data_md5; }
}
