/* Stand-in for Google Play services' com.google.android.gms.common.api.CommonStatusCodes (outside code). */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int SUCCESS = 0;
}
