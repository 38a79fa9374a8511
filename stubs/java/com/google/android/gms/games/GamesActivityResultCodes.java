/* Stand-in for Google Play services' com.google.android.gms.games.GamesActivityResultCodes (outside code). */
package com.google.android.gms.games;

/**
 * Holds just this one of the result codes that Play services defines in this class.
 */
public final class GamesActivityResultCodes {
	/** Outside the Activity RESULT_* codes. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes() {
	}
}
