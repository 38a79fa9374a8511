/* Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (outside code): its answer reaches the callback
   on the main looper. */
package com.google.android.gms.common.api;

/**
 * Only setResultCallback is declared, whereas Play services' PendingResult also has await, cancel
 * and isCanceled.
 */
public interface PendingResult<R extends Result> {
	void setResultCallback(ResultCallback<R> callback);
}
