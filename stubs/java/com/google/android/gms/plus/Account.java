/* Stand-in for Google Play services' com.google.android.gms.plus.Account (outside code). */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * revokeAccessAndDisconnect, which Play services' Plus.Account also declares, is absent.
 */
public interface Account {
	void clearDefaultAccount(GoogleApiClient client);

	String getAccountName(GoogleApiClient client);
}
