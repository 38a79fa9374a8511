/* Stand-in for Google Play services' com.google.android.gms.common.api.Result (outside code): the answer of a pending call. */
package com.google.android.gms.common.api;

/**
 * Declares no getStatus, unlike Play services' Result, which requires it of every result.
 */
public interface Result {
}
