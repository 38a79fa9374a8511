/* Stand-in for the IGAWorks promotion SDK's com.igaworks.promotion.IgawPromotion (outside code): logs the call, shows no ad. */
package com.igaworks.promotion;

import android.app.Activity;

public class IgawPromotion {
	public static void showAD(String crossKey, Activity activity) {
		System.out.println("ADS IgawPromotion.showAD(" + crossKey + ")");
	}
}
