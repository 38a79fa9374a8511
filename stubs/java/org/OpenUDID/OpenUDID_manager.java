/* Stand-in for the OpenUDID library's org.OpenUDID.OpenUDID_manager (outside code): the UDID is a hash of the
   device's ANDROID_ID (of the package name when the device has none). */
package org.OpenUDID;

import android.content.Context;
import android.provider.Settings.Secure;

import java.security.MessageDigest;

public class OpenUDID_manager {
	private static String mOpenUDID;

	/**
	 * Synchronous here; OpenUDID syncs in the background with other apps and keeps the id in
	 * preferences.
	 */
	public static void sync(Context context) {
		String id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		if (id == null)
			id = context.getPackageName();
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(id.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++)
				sb.append(String.format("%02x", hash[i]));
			mOpenUDID = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("UDID OpenUDID_manager.sync() " + mOpenUDID);
	}

	public static String getOpenUDID() {
		return mOpenUDID;
	}
}
