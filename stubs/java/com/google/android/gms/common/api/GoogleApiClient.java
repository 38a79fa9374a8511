/* Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (outside code): connecting succeeds for
   the device's local account once it is chosen for this app (ConnectionResult's resolution), else fails with SIGN_IN_REQUIRED;
   the answer arrives on the main looper. */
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
		private final List<OnConnectionFailedListener> mFailed = new ArrayList<>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api<? extends Object> api) {
			// This stub ignores APIs and scopes, so only the chosen-account flag decides whether
			// connecting succeeds.
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailed.add(listener);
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
						if (!LocalAccount.prefs(mContext).getBoolean("google.chosen", false)) {
							mState = 0;
							for (OnConnectionFailedListener l : mFailed) l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
							return;
						}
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
