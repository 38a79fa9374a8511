/* Stand-in for the Tnk ad SDK's com.tnkfactory.ad.TnkSession (outside code): logs each call, shows no ad. */
package com.tnkfactory.ad;

import android.app.Activity;

public class TnkSession {
	public static void enableLogging(boolean enable) {
		System.out.println("ADS TnkSession.enableLogging(" + enable + ")");
	}

	public static void applicationStarted(Activity activity) {
		System.out.println("ADS TnkSession.applicationStarted()");
	}

	public static void actionCompleted(Activity activity) {
		System.out.println("ADS TnkSession.actionCompleted()");
	}

	public static void actionCompleted(Activity activity, String action) {
		System.out.println("ADS TnkSession.actionCompleted(" + action + ")");
	}

	public static void setUserName(Activity activity, String name) {
		System.out.println("ADS TnkSession.setUserName(" + name + ")");
	}

	/**
	 * Fetches nothing here; the Tnk SDK loads an interstitial ad for this logic id in advance.
	 */
	public static void prepareInterstitialAd(Activity activity, String logicId) {
		System.out.println("ADS TnkSession.prepareInterstitialAd(" + logicId + ")");
	}

	public static void showInterstitialAd(Activity activity) {
		System.out.println("ADS TnkSession.showInterstitialAd()");
	}
}
