/* Stand-in for the Google Play billing sample's com.android.vending.billing.util.Base64 (outside code): a plain base64 encoder. */
package com.android.vending.billing.util;

public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
