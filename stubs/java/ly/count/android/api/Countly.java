/* Stand-in for the Countly SDK's ly.count.android.api.Countly (outside code): one shared instance, logs each call. */
package ly.count.android.api;

import android.app.Activity;

public class Countly {
	private static final Countly sInstance = new Countly();

	public static Countly sharedInstance() {
		return sInstance;
	}

	/**
	 * Checks nothing; Countly throws IllegalArgumentException for an invalid server URL or an
	 * empty app key.
	 */
	public void init(Activity activity, String serverUrl, String appKey) {
		System.out.println("ANALYTICS Countly.init(" + serverUrl + ", " + appKey + ")");
	}

	public void onStart() {
		System.out.println("ANALYTICS Countly.onStart()");
	}

	public void onStop() {
		System.out.println("ANALYTICS Countly.onStop()");
	}

	public void recordEvent(String key, int count) {
		System.out.println("ANALYTICS Countly.recordEvent(" + key + ", " + count + ")");
	}
}
