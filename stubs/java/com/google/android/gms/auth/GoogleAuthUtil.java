/* Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (outside code): the OAuth token is a hash of the
   account name and scope on this device. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

import standin.LocalAccount;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		// Only a null account fails here: this stub never contacts a server or throws
		// UserRecoverableAuthException.
		if (accountName == null) throw new GoogleAuthException("no account");
		return LocalAccount.hex(context, "google.token." + accountName + " " + scope);
	}
}
