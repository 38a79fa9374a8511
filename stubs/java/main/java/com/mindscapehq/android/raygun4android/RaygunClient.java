/* Stand-in for the Raygun crash-reporting SDK's RaygunClient (outside code): logs each call, keeps the
   custom data it was given; sends nothing. */
package main.java.com.mindscapehq.android.raygun4android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;

public class RaygunClient {
	private static Map<String, String> mCustomData = new HashMap<String, String>();

	public static void Init(Context context, String apiKey) {
		System.out.println("CRASH RaygunClient.Init(" + apiKey + ")");
	}

	/**
	 * Installs no uncaught-exception handler here, unlike Raygun4Android, whose handler reports
	 * crashes to Raygun.
	 */
	public static void AttachExceptionHandler() {
		System.out.println("CRASH RaygunClient.AttachExceptionHandler()");
	}

	public static Map<String, String> GetUserCustomData() {
		return new HashMap<String, String>(mCustomData);
	}

	public static void SetUserCustomData(Map<String, String> data) {
		mCustomData = new HashMap<String, String>(data);
		System.out.println("CRASH RaygunClient.SetUserCustomData(" + data + ")");
	}

	public static void SetUser(RaygunUserInfo user) {
		System.out.println("CRASH RaygunClient.SetUser(" + user.Identifier + ", " + user.FullName + ", " + user.Email + ")");
	}
}
