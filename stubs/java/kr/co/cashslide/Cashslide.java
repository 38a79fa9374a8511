/* Stand-in for the Cashslide SDK's kr.co.cashslide.Cashslide (outside code): logs each call with its app key. */
package kr.co.cashslide;

import android.content.Context;

public class Cashslide {
	private String mKey;

	public Cashslide(Context context, String key) {
		mKey = key;
	}

	public void appFirstLaunched() {
		System.out.println("ADS Cashslide.appFirstLaunched(" + mKey + ")");
	}

	public void missionCompleted() {
		System.out.println("ADS Cashslide.missionCompleted(" + mKey + ")");
	}
}
