/* Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (outside code): connecting always succeeds
   for the device's local account; onConnected arrives on the main looper. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import standin.LocalAccount;

public interface GoogleApiClient {
	void connect();

	boolean isConnected();

	boolean isConnecting();

	void reconnect();

	/** The context the client was built with. */
	Context getContext();

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api<? extends Object> api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		/** Connecting never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient() {
				private volatile int mState; // 0 disconnected, 1 connecting, 2 connected

				public void connect() {
					if (mState != 0) return;
					mState = 1;
					LocalAccount.post(() -> {
						if (mState != 1) return;
						mState = 2;
						for (ConnectionCallbacks c : mCallbacks) c.onConnected(null);
					});
				}

				public boolean isConnected() {
					return mState == 2;
				}

				public boolean isConnecting() {
					return mState == 1;
				}

				public void reconnect() {
					mState = 0;
					connect();
				}

				public Context getContext() {
					return mContext;
				}
			};
		}
	}
}
