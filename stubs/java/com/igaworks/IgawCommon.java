/* Stand-in for the IGAWorks SDK's com.igaworks.IgawCommon (outside code): logs each call. */
package com.igaworks;

import android.app.Activity;

public class IgawCommon {
	public static void startApplication(Activity activity) {
		System.out.println("ANALYTICS IgawCommon.startApplication()");
	}

	public static void startSession(Activity activity) {
		System.out.println("ANALYTICS IgawCommon.startSession()");
	}

	public static void endSession() {
		System.out.println("ANALYTICS IgawCommon.endSession()");
	}

	public static void setUserId(String userId) {
		System.out.println("ANALYTICS IgawCommon.setUserId(" + userId + ")");
	}
}
