/* Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver (outside code): passes each
   REGISTRATION/RECEIVE broadcast on to the service this app declares for the RECEIVE action (falling back to
   <package>.GCMIntentService). */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = context.getPackageName();
		ResolveInfo r = context.getPackageManager().resolveService(new Intent(GCMRegistrar.RECEIVE).setPackage(pkg), 0);
		String service = r != null && r.serviceInfo != null ? r.serviceInfo.name : pkg + ".GCMIntentService";
		Log.d(GCMRegistrar.TAG, intent.getAction() + " -> " + service);
		// This stub starts the service without a wake lock, unlike the library's receiver, which
		// holds one until the service finishes.
		context.startService(new Intent(intent).setClassName(pkg, service));
	}
}
