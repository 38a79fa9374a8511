/* Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (outside code): services are present. */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// This stub always gives SUCCESS, whatever the device has.
		return ConnectionResult.SUCCESS;
	}
}
