/* Stand-in for the Tnk ad SDK's install-referrer receiver com.tnkfactory.ad.TnkReceiver (outside code): logs the referrer. */
package com.tnkfactory.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TnkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("ADS TnkReceiver.onReceive(" + intent.getStringExtra("referrer") + ")");
	}
}
