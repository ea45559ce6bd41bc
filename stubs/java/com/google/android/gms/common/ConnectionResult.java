// Stand-in for Google Play services' ConnectionResult: only used as the parameter type of
// GoogleApiClient.OnConnectionFailedListener.onConnectionFailed.
package com.google.android.gms.common;

public final class ConnectionResult {
}
