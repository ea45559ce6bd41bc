// Stand-in for Google Play services' LocationRequest: keeps the requested priority, interval and
// expiration. Nothing here delivers locations.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    private long intervalMillis;
    private long expirationDurationMillis;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.intervalMillis = millis;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDurationMillis = millis;
        return this;
    }
}
