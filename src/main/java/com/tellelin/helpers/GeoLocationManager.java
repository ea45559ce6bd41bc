/*
 * Keeps the device's latest location in a shared instance. startListening seeds location from the
 * last known fix and registers for GPS updates, or for network updates when the device lacks a GPS
 * provider. It then sets the static mListening flag and starts a timer loop, while
 * onLocationChanged overwrites location on each update. Each half-second check calls stopListening
 * when ApplicationManager reports the app hidden. The loop re-arms only while mListening is true.
 */
package com.tellelin.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import java.util.List;

public class GeoLocationManager implements LocationListener {
    private static GeoLocationManager instance;
    /**
     * Static and set to false only in getInstance; startListening and stopListening unbox it, so
     * getInstance must have run first.
     */
    private static Boolean mListening;
    CountDownTimer timer;
    LocationManager lm;
    private Context context;
    private Location location;

    /**
     * Only the first call's context is kept; contexts passed later are ignored.
     */
    public static GeoLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GeoLocationManager(context);
            mListening = false;
        }

        return instance;
    }

    public GeoLocationManager(Context context) {
        this.context = context;
    }

    public Location getCurrentLocation() {
        return location;
    }

    private void startListeningEx() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders also lists disabled providers, so GPS is chosen whenever the device has
        // it; 0 ms and 0 m ask for every update.
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        else if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    private void startToListen() {
        Location l = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        // Walks enabled providers from last to first and keeps the first non-null fix; with none,
        // location becomes null.
        for (int i = providers.size() - 1; i >= 0; i--) {
            l = locationManager.getLastKnownLocation(providers.get(i));
            if (l != null) break;
        }

        location = l;
    }

    public void startListening() {
        if (!mListening) {
            startToListen();
            startListeningEx();
            // Set before runTimer because the timer's onFinish re-arms only while mListening is
            // true.
            mListening = true;
            runTimer();
        }
    }

    public void stopListening() {
        if (mListening) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(this);
        }
        // Cleared even when not listening, which ends the timer chain at its next onFinish.
        mListening = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public String getLatitude() {
        if (this.location == null) return C.kNoneAvailable;

        return Double.toString(this.location.getLatitude());
    }

    public String getLongitude() {
        if (this.location == null) return C.kNoneAvailable;

        return Double.toString(this.location.getLongitude());
    }

    // Polls every half second and stops listening once the app is no longer visible
    public void runTimer() {
        // 500 ms in total with a 1 ms interval and an empty onTick, so only onFinish matters, and
        // each pass starts a fresh timer.
        timer = new CountDownTimer(500, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                boolean isVisible = ApplicationManager.getInstance().getIsVisible();
                if (!isVisible)
                    GeoLocationManager.this.stopListening();
                if (GeoLocationManager.mListening)
                    GeoLocationManager.this.runTimer();
            }
        }.start();
    }
}
