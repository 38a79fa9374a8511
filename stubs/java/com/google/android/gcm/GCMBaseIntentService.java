/* Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (outside code): turns the
   intents GCMBroadcastReceiver passes on into onRegistered/onUnregistered/onError/onMessage/onDeletedMessages. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * This stub ignores the sender ids, which the library keeps for retries.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) return;
		if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (id != null) {
				onRegistered(this, id);
			} else if (intent.hasExtra("unregistered")) {
				onUnregistered(this, intent.getStringExtra("unregistered"));
			} else if (error != null) {
				// This stub sends every error to onError, while the library first offers
				// SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
				onError(this, error);
			}
		} else if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				int total = 0;
				try {
					total = Integer.parseInt(intent.getStringExtra("total_deleted"));
				} catch (NumberFormatException e) {
				}
				onDeletedMessages(this, total);
			} else {
				onMessage(this, intent);
			}
		}
	}
}
