// Stand-in for Google Play services' Api: the type of LocationServices.API, which is passed to
// GoogleApiClient.Builder.addApi. It carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
