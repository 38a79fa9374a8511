/* Stand-in for the IGAWorks LiveOps SDK's com.igaworks.liveops.IgawLiveOps (outside code): logs each call. */
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Context;

public class IgawLiveOps {
	public static void initialize(Activity activity) {
		System.out.println("ANALYTICS IgawLiveOps.initialize()");
	}

	public static void resume(Activity activity) {
		System.out.println("ANALYTICS IgawLiveOps.resume()");
	}

	public static void setNotificationIconStyle(Context context, String smallIcon, String largeIcon, int color) {
		System.out.println("ANALYTICS IgawLiveOps.setNotificationIconStyle(" + smallIcon + ", " + largeIcon
				+ ", #" + Integer.toHexString(color) + ")");
	}
}
