/* Stand-in for the Facebook SDK's com.facebook.Session (outside code): the session of the device's one local
   account; its open state is kept in SharedPreferences (survives restarts), friends come from the run's data
   (system property signin.friends), every answer arrives on the main looper. */
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.LocalAccount;

public class Session {

	public interface Callback<T> {
		/** error is null on success. */
		void onDone(T result, String error);
	}

	private interface Work<T> {
		T run() throws Exception;
	}

	private static final String KEY = "facebook";
	private final Context mContext;

	public Session(Context context) {
		mContext = LocalAccount.context(context);
	}

	public boolean isOpened() {
		return LocalAccount.prefs(mContext).contains(KEY);
	}

	public void open(final Callback<Session> cb) {
		LocalAccount.post(() -> {
			LocalAccount.prefs(mContext).edit().putString(KEY, LocalAccount.token(mContext, KEY)).commit();
			cb.onDone(this, null);
		});
	}

	public void close(final Callback<Session> cb) {
		LocalAccount.post(() -> {
			LocalAccount.prefs(mContext).edit().remove(KEY).commit();
			cb.onDone(this, null);
		});
	}

	private <T> void call(final Callback<T> cb, final Work<T> w) {
		LocalAccount.post(() -> {
			T r = null;
			String err = null;
			try {
				if (!isOpened()) throw new IllegalStateException("session not opened");
				r = w.run();
			} catch (Exception e) {
				err = e.getMessage();
			}
			cb.onDone(r, err);
		});
	}

	private static GraphUser user(String id, String name, String picture) throws Exception {
		final JSONObject o = new JSONObject().put("id", id).put("name", name).put("link", "https://www.facebook.com/" + id)
				.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
		return new GraphUser() {
			public String getId() { return o.optString("id"); }
			public String getName() { return o.optString("name"); }
			public String getLink() { return o.optString("link"); }
			public JSONObject getInnerJSONObject() { return o; }
		};
	}

	public void getUser(Callback<GraphUser> cb) {
		// This stub gives the user an empty picture URL.
		call(cb, () -> user(LocalAccount.id(mContext, KEY), LocalAccount.nickname(mContext, KEY), ""));
	}

	/** installed: the friends who play ("app" not false); otherwise the invitable ones; never the user itself. */
	public void getFriends(final boolean installed, Callback<List<GraphUser>> cb) {
		call(cb, () -> {
			List<GraphUser> list = new ArrayList<>();
			JSONArray all = LocalAccount.friends();
			for (int i = 0; i < all.length(); i++) {
				JSONObject f = all.getJSONObject(i);
				if (f.optBoolean("app", true) == installed && !f.optString("id").equals(LocalAccount.id(mContext, KEY))) list.add(user(f.optString("id"), f.optString("name"), f.optString("picture")));
			}
			return list;
		});
	}

	/** An app request to one of the supplied friends; answers the request id. */
	public void invite(final String to, final String title, final String message, Callback<String> cb) {
		call(cb, () -> {
			JSONArray all = LocalAccount.friends();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("id").equals(to)) {
					// This stub sends no request: it only logs it and answers a time-based id.
					Log.i("Session", "invite " + to + " " + title + " " + message);
					return Long.toString(System.currentTimeMillis());
				}
			}
			throw new IllegalArgumentException("unknown user " + to);
		});
	}

	/** A wall post of the local user; answers the post id. */
	public void publish(final Bundle params, Callback<String> cb) {
		call(cb, () -> {
			// This stub publishes nothing: it only logs the parameters.
			Log.i("Session", "publish " + params);
			return LocalAccount.id(mContext, KEY) + "_" + System.currentTimeMillis();
		});
	}
}
