// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: a checked exception
// thrown when Play services are missing from the device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error code " + errorCode);
    }
}
