/* Stand-in for the Cashslide SDK's install-referrer receiver kr.co.cashslide.ReferrerReceiver (outside code): logs the referrer. */
package kr.co.cashslide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("ADS ReferrerReceiver.onReceive(" + intent.getStringExtra("referrer") + ")");
	}
}
