/* Stand-in for Google Play services' com.google.android.gms.common.api.Scope (outside code): an OAuth scope. */
package com.google.android.gms.common.api;

/**
 * Scopes with the same URI are not equal here, since equals and hashCode are not overridden,
 * unlike Play services, where both compare the URI.
 */
public final class Scope {
	private final String mUri;

	public Scope(String uri) {
		mUri = uri;
	}

	@Override
	public String toString() {
		return mUri;
	}
}
