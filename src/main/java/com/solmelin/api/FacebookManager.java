/*
 * Adapts a Facebook Session to the SDK's listener interfaces. Each public call gets the one shared
 * Session, or creates it on first use, and hands it a callback. The callback's (result, error)
 * pair becomes onSuccess with LISTENER_RESULT_OK or onError with a localized message. Login and
 * logout also pass the session to the optional status listener, which initSession also does once
 * on the main looper. Session error text never reaches a listener: error() logs it and substitutes
 * the try-again message, while an offline login answers with the network code and the
 * check-network text.
 */
package com.solmelin.api;

import static com.solmelin.api.Ilovegame.logDebug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Wraps the Facebook Session: login opens it, logout closes it, the rest asks it for the user, the
 * friends, invites and posts. Every answer reaches the listener on the main looper.
 */
public class FacebookManager {
	private final static String LOG_TAG = "ILoveGameSDK_Debug";

	/**
	 * Result codes carried in FacebookResultMessage and passed as _code: 0 on success, -1 for any
	 * Session error reported through error(), and -4 only when login finds no connection.
	 */
	public static final int LISTENER_RESULT_OK = 0;
	public static final int LISTENER_RESULT_ERROR = -1;
	public static final int LISTENER_RESULT_ERROR_NETWORK = -4;

	public interface FacebookResultListener {
		public void onSuccess(FacebookResultMessage _message);

		public void onError(FacebookResultMessage _message);
	}

	public interface FacebookLocalUserListener {
		public void onSuccess(int _code, GraphUser _user);

		public void onError(FacebookResultMessage _message);
	}

	public interface FacebookGetFriendListener {
		public void onSuccess(int _code, List<GraphUser> _users);

		public void onError(FacebookResultMessage _message);
	}

	public interface FacebookGetInviteListener {
		/** _friends: [{id, name, picture:{data:{url}}}] */
		public void onSuccess(int _code, JSONArray _friends);

		public void onError(FacebookResultMessage _message);
	}

	public interface FacebookInviteSuccessListener {
		public void onSuccess(int _code, String _userid);

		public void onError(FacebookResultMessage _message);
	}

	/**
	 * Told of the shared Session after initSession, a finished login and a finished logout.
	 */
	public interface FacebookSessionStatusListener {
		public void onSessionStatus(Session _session);
	}

	/**
	 * Chosen once from the constructor's language code; it supplies every user-facing text placed
	 * in the result messages.
	 */
	private MultiLanguageManager languageManager;
	/**
	 * The one Session behind every call; session() creates it lazily and only initSession replaces
	 * it.
	 */
	private Session mSession;
	private FacebookSessionStatusListener mStatusListener;

	/**
	 * The language is fixed here for all later result messages; nothing changes it afterwards.
	 */
	public FacebookManager(int nLanguageCode) {
		logDebug(LOG_TAG, "FacebookManager - nLanguageCode : " + nLanguageCode);
		languageManager = new MultiLanguageManager(nLanguageCode);
	}

	/**
	 * Restores the saved session. Its status reaches the status listener after this call returns,
	 * so a listener set right after it still hears it.
	 */
	public void initSession(Activity _activity) {
		logDebug(LOG_TAG, "initSession");
		// Replaces any earlier Session, so one opened before this call is no longer the one the
		// other methods query.
		mSession = new Session(_activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyStatus();
			}
		});
	}

	/** The session, made on first use; it answers "not opened" until login opens it. */
	private Session session(Activity _activity) {
		// With no activity, the SDK's parent activity is used; once made, the session keeps the
		// activity it was built with, so later activity arguments are ignored.
		if (mSession == null) mSession = new Session(_activity != null ? _activity : Ilovegame.getParent());
		return mSession;
	}

	public void setSessionStatusListener(FacebookSessionStatusListener _listener) {
		mStatusListener = _listener;
	}

	/**
	 * Passes the field rather than a callback's session, so the listener sees whatever mSession is
	 * at that moment.
	 */
	private void notifyStatus() {
		if (mStatusListener != null) mStatusListener.onSessionStatus(mSession);
	}

	/**
	 * Returns false when no session exists yet and never creates one, unlike session().
	 */
	public boolean isOpened() {
		return mSession != null && mSession.isOpened();
	}

	public void onStart() {
		logDebug(LOG_TAG, "FacebookManager - onStart");
	}

	public void onStop() {
		logDebug(LOG_TAG, "FacebookManager - onStop");
	}

	/** The session signs in without an activity of its own, so no result is waited for here. */
	public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data) {
		logDebug(LOG_TAG, "FacebookManager - onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
	}

	/**
	 * The Session's error text only goes to the debug log; the listener always gets -1 with the
	 * localized try-again message.
	 */
	private FacebookResultMessage error(String _error) {
		logDebug(LOG_TAG, "FacebookManager - error : " + _error);
		return new FacebookResultMessage(LISTENER_RESULT_ERROR, languageManager.getMessage(MultiLanguageMessage.MESSAGE_TRY_AGAIN));
	}

	public void login(Activity _activity, final FacebookResultListener _listener) {
		logDebug(LOG_TAG, "FacebookManager - login");
		// Checked before the session is touched, so an offline login neither creates a Session nor
		// notifies the status listener.
		if (!Ilovegame.IsConnect()) {
			if (_listener != null) _listener.onError(new FacebookResultMessage(LISTENER_RESULT_ERROR_NETWORK, languageManager.getMessage(MultiLanguageMessage.MESSAGE_CHECK_NETWORK_STATUS)));
			return;
		}
		session(_activity).open(new Session.Callback<Session>() {
			@Override
			public void onDone(Session _session, String _error) {
				// Status goes out before the result, so a status listener has seen the opened
				// session before the caller's onSuccess runs.
				notifyStatus();
				if (_listener != null) _listener.onSuccess(new FacebookResultMessage(LISTENER_RESULT_OK, ""));
			}
		});
	}

	/** Both arguments may be null. Without a session there is nothing to close. */
	public void logout(Activity _activity, final FacebookResultListener _listener) {
		logDebug(LOG_TAG, "FacebookManager - logout");
		if (mSession == null) {
			if (_listener != null) _listener.onSuccess(new FacebookResultMessage(LISTENER_RESULT_OK, ""));
			return;
		}
		// Closing leaves the object in mSession, so isOpened turns false and a later login calls
		// open on this same Session.
		mSession.close(new Session.Callback<Session>() {
			@Override
			public void onDone(Session _session, String _error) {
				notifyStatus();
				if (_listener != null) _listener.onSuccess(new FacebookResultMessage(LISTENER_RESULT_OK, ""));
			}
		});
	}

	/**
	 * Uses the shared session, or makes one from the parent activity; the listener is called
	 * without a null check, so one must be given.
	 */
	public void localUser(final FacebookLocalUserListener _listener) {
		session(null).getUser(new Session.Callback<GraphUser>() {
			@Override
			public void onDone(GraphUser _user, String _error) {
				if (_error != null) _listener.onError(error(_error));
				else _listener.onSuccess(LISTENER_RESULT_OK, _user);
			}
		});
	}

	public void getFriends(Activity _activity, final FacebookGetFriendListener _listener) {
		// The true flag selects this list; getInviteFriends makes the same call with false and the
		// same error mapping.
		session(_activity).getFriends(true, new Session.Callback<List<GraphUser>>() {
			@Override
			public void onDone(List<GraphUser> _users, String _error) {
				if (_error != null) _listener.onError(error(_error));
				else _listener.onSuccess(LISTENER_RESULT_OK, _users);
			}
		});
	}

	/** The friends who do not play yet. */
	public void getInviteFriends(Activity _activity, final FacebookGetInviteListener _listener) {
		session(_activity).getFriends(false, new Session.Callback<List<GraphUser>>() {
			@Override
			public void onDone(List<GraphUser> _users, String _error) {
				if (_error != null) {
					_listener.onError(error(_error));
					return;
				}
				// Each GraphUser is flattened to {id, name, picture}, with picture copied as the
				// raw object from the user's JSON; a missing picture puts no key.
				JSONArray friends = new JSONArray();
				try {
					for (GraphUser user : _users) {
						friends.put(new JSONObject().put("id", user.getId()).put("name", user.getName())
								.put("picture", user.getInnerJSONObject().optJSONObject("picture")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				_listener.onSuccess(LISTENER_RESULT_OK, friends);
			}
		});
	}

	public void invite(Activity _activity, final String _userid, String _title, String _message, final FacebookInviteSuccessListener _listener) {
		logDebug(LOG_TAG, "FacebookManager - invite : " + _userid);
		// Reports the invited user id back to the listener, not the request id the session
		// returns.
		session(_activity).invite(_userid, _title, _message, new Session.Callback<String>() {
			@Override
			public void onDone(String _requestId, String _error) {
				if (_error != null) _listener.onError(error(_error));
				else _listener.onSuccess(LISTENER_RESULT_OK, _userid);
			}
		});
	}

	/** Answers the post id as the message. */
	public void post(Activity _activity, String _name, String _message, String _caption, String _description, String _link,
			String _picture, final FacebookResultListener _listener) {
		logDebug(LOG_TAG, "FacebookManager - post : " + _name);
		Bundle params = new Bundle();
		params.putString("name", _name);
		params.putString("message", _message);
		params.putString("caption", _caption);
		params.putString("description", _description);
		params.putString("link", _link);
		params.putString("picture", _picture);
		// All six values go into the Bundle under these keys even when an argument is null.
		session(_activity).publish(params, new Session.Callback<String>() {
			@Override
			public void onDone(String _postId, String _error) {
				if (_error != null) _listener.onError(error(_error));
				else _listener.onSuccess(new FacebookResultMessage(LISTENER_RESULT_OK, _postId));
			}
		});
	}

	public String getProfileImageUrl(String _id) {
		// Only builds the URL from the id as given and fetches nothing; ImageDownloader.download
		// can load it into a view.
		return "https://graph.facebook.com/" + _id + "/picture?type=large";
	}
}
