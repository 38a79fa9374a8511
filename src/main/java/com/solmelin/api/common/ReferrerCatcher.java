/*
 * Handles the install-referrer broadcast. It caches the referrer in a static field and in the
 * IloveGameSDK preferences under InstallReferral, then hands the same intent to two other SDK
 * receivers.
 */
package com.solmelin.api.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.tnkfactory.ad.TnkReceiver;

import kr.co.cashslide.ReferrerReceiver;

public class ReferrerCatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reset on each broadcast so an earlier value is not kept. It stays empty when the intent
        // has no extras, and becomes null when the extras lack a referrer key.
        referrer = "";
        
        Bundle extras = intent.getExtras();

        if (extras != null) {
            referrer = extras.getString("referrer");

            SharedPreferences settings = context.getSharedPreferences(INSTALL_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(REFERRAL_URL, referrer);
            editor.commit();
        }
        
        // Each forward has its own try block, so a failure in one receiver does not stop the
        // other.
        try {
            ReferrerReceiver rcv = new ReferrerReceiver();
            if(rcv !=null)
                rcv.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            TnkReceiver rcv = new TnkReceiver();
            if(rcv !=null)
                rcv.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Log.i("installReferralTracker", "Cached Referral URI: " + referrer);
    }

    /**
     * Returns what this process last received. After a restart it is empty until another broadcast
     * arrives, while the preference copy persists.
     */
    public static String getferrer() {
        return referrer;
    } 

    private static String referrer = "";

    final String INSTALL_PREFERENCE = "IloveGameSDK";
    final String REFERRAL_URL = "InstallReferral";
}
