/* Stand-in for Google Play services' com.google.android.gms.common.api.Api (outside code): names an API a client asks for. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
