/* Stand-in for Google Play services' com.google.android.gms.plus.Plus (outside code): the account and person are the device's one
   local account; the visible people are the friends the run supplies (system property signin.friends), answered
   on the main looper. */
package com.google.android.gms.plus;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.LocalAccount;

/**
 * loadVisible ignores pageToken and answers every supplied friend at once, whereas Play services
 * pages the results. The current person's image URL is always empty, and getAccountName builds an
 * address from the local nickname rather than returning the device's Google account.
 */
public final class Plus {
	public static final class PlusOptions {
	}

	public static final Api<PlusOptions> API = new Api<>();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);

	private Plus() {
	}

	private static Person person(final String id, final String name, final String url) {
		return new Person() {
			public String getDisplayName() { return name; }
			public String getId() { return id; }
			public Image getImage() { return () -> url; }
		};
	}

	public static final Account AccountApi = new Account() {
		/** The next connect needs the account chosen again. */
		public void clearDefaultAccount(GoogleApiClient c) {
			LocalAccount.prefs(c.getContext()).edit().remove("google.chosen").commit();
		}

		/** null while not connected. */
		public String getAccountName(GoogleApiClient c) {
			return c.isConnected() ? LocalAccount.nickname(c.getContext(), "google").toLowerCase() + "@example.com" : null;
		}
	};

	public static final People PeopleApi = new People() {
		/** null while not connected. */
		public Person getCurrentPerson(GoogleApiClient c) {
			return c.isConnected() ? person(LocalAccount.id(c.getContext(), "google"), LocalAccount.nickname(c.getContext(), "google"), "") : null;
		}

		public PendingResult<LoadPeopleResult> loadVisible(final GoogleApiClient c, String pageToken) {
			return cb -> LocalAccount.post(() -> {
				final List<Person> list = new ArrayList<>();
				JSONArray all = LocalAccount.friends();
				for (int i = 0; i < all.length(); i++) {
					JSONObject f = all.optJSONObject(i);
					if (f != null) list.add(person(f.optString("id"), f.optString("name"), f.optString("picture")));
				}
				final Status status = new Status(c.isConnected() ? CommonStatusCodes.SUCCESS : 4); // 4: not signed in
				cb.onResult(new LoadPeopleResult() {
					public PersonBuffer getPersonBuffer() { return new PersonBuffer(list); }
					public Status getStatus() { return status; }
				});
			});
		}
	};
}
