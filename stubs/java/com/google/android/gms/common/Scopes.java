/* Stand-in for Google Play services' com.google.android.gms.common.Scopes (outside code). */
package com.google.android.gms.common;

public final class Scopes {
	public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	private Scopes() {
	}
}
