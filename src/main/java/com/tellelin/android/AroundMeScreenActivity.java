/*
 * Finds the device's location, asks the server for nearby venues and lists them; tapping one opens
 * its offer screen. onCreate checks permission and providers, then buildGoogleApiClient connects
 * to Play services and registers a platform location listener that also reads the last known fix.
 * Once connected, a settings check answers in onResult; when settings must change, the answer
 * arrives in onActivityResult, which starts a once-a-second poll. The listener, the poll and
 * onResult share the latitude and longitude fields, and whichever first finds both set calls
 * continueWithActivity, which loads page 1 once and stops the poll.
 */
package com.tellelin.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.tellelin.android_v2.models.VenueData;
import com.tellelin.android_v2.ui.AroundMeListAdapter;
import com.tellelin.apicalls.API_AroundMeScreen;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AroundMeScreenActivity extends GenericScreen implements IAPICall, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

    private ArrayAdapter<VenueData> mListAdapter;
    private List<VenueData> mVenues = new ArrayList<VenueData>();
    private ListView mListView;
    /**
     * Coordinates as text; null until a fix is read, and loadData needs both.
     */
    private String longitude;
    private String latitude;
    /**
     * Set once the first load starts, so later fixes, polls and settings results load nothing
     * more.
     */
    private Boolean loadAlready;
    protected LocationRequest locationRequest;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the location-settings dialog, matched in onActivityResult.
     */
    int REQUEST_CHECK_SETTINGS = 100;

    /**
     * Created with the activity on the main thread, so the poll runs there too.
     */
    private Handler handler = new Handler();
    private LocationListener mLocationListener;

    /**
     * Polls the last network fix once a second until continueWithActivity or onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run () {

            // Reposting before the check matters: if startLocationUpdates reaches
            // continueWithActivity, its removeCallbacks cancels this just-posted run and the poll
            // ends; otherwise it repeats a second later.
            handler.postDelayed(runnable, 1000);

            startLocationUpdates();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_me_screen);
        loadAlready = false;

        UIHelpers.initImageLoader(this);

        Log.d("Dev Debug", "AroundMeScreen.onCreate()");

        checkLocationPermission();
    }

    /**
     * On API 23 and up a granted fine or coarse location permission is needed first; without one
     * only the no-location alert is shown and no client is built. Below API 23 the permission is
     * granted at install, so no check is made.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                SMAlert.show(getResources().getString(R.string.NoLocationsServices), this);
            } else {
                boolean useGPS = true;

                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // useGPS turns false only when both the GPS and the network provider are disabled,
                // and then just the progress dialog is skipped; the client is built either way.
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    useGPS = false;
                }

                if (useGPS == false) {
                    buildGoogleApiClient();
                } else {

                    // A failure to show the dialog is swallowed so the client is still built.
                    try {
                        UIHelpers.showProgressDialog(this);
                    } catch (Exception e) {

                    }

                    buildGoogleApiClient();
                }
            }
        } else {
            boolean useGPS = true;

            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                useGPS = false;
            }

            if (useGPS == false) {
                buildGoogleApiClient();
            } else {

                try {
                    UIHelpers.showProgressDialog(this);
                } catch (Exception e) {

                }

                buildGoogleApiClient();
            }
        }
    }

    /**
     * connect() returns at once and reports back through onConnected or onConnectionFailed;
     * locationRequest is created in the same call, before onConnected reads it.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mGoogleApiClient.connect();

        createLocationRequest();
    }

    protected void createLocationRequest() {
        locationRequest = LocationRequest.create();

        // 600000 ms is 10 minutes between updates and 60000 ms a 1-minute lifetime; in this class
        // the request is only handed to the settings check in onConnected.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest
                .setInterval(600000)
                .setExpirationDuration(60000);

        registerLocationListener();
    }

    /**
     * Registers a listener on the network provider when the device has one, else on GPS, asking
     * for every update (0 ms, 0 m). It also copies the provider's last known fix into the fields
     * at once; when there is none, getLastKnownLocation returns null, the NullPointerException is
     * caught and the fields keep their values.
     */
    protected void registerLocationListener() {

        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Without this check requestLocationUpdates would throw SecurityException.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Define a listener that responds to location updates
        LocationListener locationListener = new LocationListener() {
            // Each non-null fix updates the fields and ApplicationManager; only the first call
            // that reaches continueWithActivity starts the load.
            public void onLocationChanged(Location location) {

                if (location != null) {
                    Log.i("network get location--", "Location changed : Lat: "
                            + location.getLatitude() + " Lng: "
                            + location.getLongitude());

                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());

                    // String.valueOf of a double never gives null, so this runs for each non-null
                    // fix.
                    if (longitude != null && latitude != null) {

                        ApplicationManager.getInstance().setLatitude(latitude);
                        ApplicationManager.getInstance().setLongitude(longitude);
                        continueWithActivity();
                    }

                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        // Kept so onDestroy can remove it.
        mLocationListener = locationListener;

        // getAllProviders lists providers whether enabled or not, so a disabled network provider
        // is still chosen over GPS here.
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {

            // Register the listener with the Location Manager to receive location updates
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            try {
                longitude = String.valueOf(location.getLongitude());
                latitude = String.valueOf(location.getLatitude());
                Log.i("network get location", "longitude" + longitude + "latitude" + latitude);

            } catch (Exception e) {
                Log.i("network error", "longitude" + longitude + "latitude" + latitude);
            }
        } else {
            // GPS is used only when the device has no network provider at all.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // Register the listener with the Location Manager to receive location updates
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                try {
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                    Log.i("gps get location", "longitude" + longitude + "latitude" + latitude);


                } catch (Exception e) {
                    Log.i("gps error", "longitude" + longitude + "latitude" + latitude);
                }
            }
        }
    }

    /**
     * Called by the poll each second. It reads the last known network fix: if one exists it sets
     * the fields and calls continueWithActivity; if not, the null fix throws, the catch swallows
     * it and the next poll tries again. Unlike the registered listener, it does not store the fix
     * on ApplicationManager.
     */
    protected void startLocationUpdates() {

        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Define a listener that responds to location updates
        LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {

                if (location != null) {
                    Log.i("get location update", "Location changed : Lat: "
                            + location.getLatitude() + " Lng: "
                            + location.getLongitude());

                    }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };


        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        try {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
            if (longitude != null && latitude != null) {
                continueWithActivity();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks Play services whether the current settings satisfy locationRequest;
        // setAlwaysShow(true) makes any resolution dialog appear without a never option.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());
        // The answer arrives in onResult, as this activity is the callback.
        result.setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();

        // SUCCESS continues only if a fix is already in the fields; otherwise the listener
        // continues later. Status codes other than the three handled do nothing.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can
                // initialize location
                // requests here.

                if (longitude != null && latitude != null) {

                    Log.i("get location update", "continueWithActivity");
                    continueWithActivity();

                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be
                // fixed by showing the user
                // a dialog.
                try {
                    // Show the dialog by calling
                    // startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(AroundMeScreenActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have
                // no way to fix the
                // settings so we won't show the dialog.
                UIHelpers.hideProgressDialog(this);
                SMAlert.show(getResources().getString(R.string.GPSNotEnabled3), this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings dialog's result is handled here. On RESULT_OK the poll starts after 1
        // s and repeats until a fix appears; any other result shows the not-enabled alert.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK) {
                SMAlert.show(getResources().getString(R.string.GPSEnabled), this);
                SMAlert.show(getResources().getString(R.string.PleaseWaitForAFewSeconds), this);

                try {
                    UIHelpers.showProgressDialog(this);
                } catch (Exception e) {

                }

                handler.postDelayed(runnable, 1000);

            } else {
                SMAlert.show(getResources().getString(R.string.GPSNotEnabled3), this);
            }
        }
    }

    /**
     * Called from the listener, the poll and onResult; the flag makes the first call the only one
     * that stops the poll and loads page 1.
     */
    private void continueWithActivity() {
        if (loadAlready == false) {
            handler.removeCallbacks(runnable);
            loadData(1);
            loadAlready = true;
        }
    }

    public void onStop() {
        super.onStop();
        Log.d("Dev Debug", "AroundMeScreen.onStop()");
    }

    public void onDestroy() {
        super.onDestroy();
        // The polling, the location updates and the Play services client end with the screen.
        handler.removeCallbacks(runnable);
        if (mLocationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onResume() {
        super.onResume();
        Log.d("Dev Debug", "AroundMeScreen.onResume()");
    }

    @SuppressLint("UseValueOf")
    private void loadData(int pageNumber) {
        if (!isFinishing()) {
            String token = FilesManager.getInstance(this).retrieveTokenFile();

            Log.i("load data", "longitude" + longitude + "latitude" + latitude);

            if (longitude != null && latitude != null) {

                List<Object> paramsList = new ArrayList<Object>();
                paramsList.add(C.kAppWhiteLabelName);
                paramsList.add(new String(token));
                paramsList.add(new String(longitude));
                paramsList.add(new String(latitude));
                paramsList.add(new Integer(pageNumber));

                API_AroundMeScreen aroundMeScreen = new API_AroundMeScreen();

                try {
                    aroundMeScreen.postData(paramsList, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                UIHelpers.hideProgressDialog(AroundMeScreenActivity.this);
                SMAlert.show(getResources().getString(R.string.NetworkError), this);
            }
        }
    }

    /**
     * Appends the page to mVenues, then rebuilds the adapter and click listener over the whole
     * list.
     */
    public void loadDataSuccess(API_Generic obj) {
        UIHelpers.hideProgressDialog(this);

        API_AroundMeScreen aroundMeScreen = (API_AroundMeScreen) obj;
        List<VenueData> newRecords = new ArrayList<VenueData>(aroundMeScreen.getVenues());
        mVenues.addAll(newRecords);

	    // Since newRecords were just added to mVenues, this holds only when the list is still
	    // empty after the load.
	    if ((newRecords.size() == 0) && (mVenues.size() == 0)) {
            SMAlert.showCenterScreen(aroundMeScreen.getNoOffersNearbyMessage(), this);
        } else {
	        int numrecords = newRecords.size();
	        numrecords = numrecords; // to see the varible in debug
        }

        populateList();
        registerForClickEvent();
    }

    public void loadDataFail(API_Generic obj) {
        UIHelpers.hideProgressDialog(this);
        SMAlert.showGenericMessage(this);
    }

    /**
     * A new adapter over mVenues is set after every successful load.
     */
    private void populateList() {
        mListAdapter = new AroundMeListAdapter(this, mVenues);
        mListView = (ListView) findViewById(R.id.aroundMeListView);
        mListView.setAdapter(mListAdapter);
    }

    private void registerForClickEvent() {
        mListView = (ListView) findViewById(R.id.aroundMeListView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelected(position);
            }
        });
    }

    /**
     * position is used as an index into mVenues, the list the adapter was built on. With more than
     * one offer, e.g. 3, the multiple-offers screen opens; with 1 or fewer, the first offer id is
     * stored and the stamp card opens. The choice travels through ApplicationManager, not the
     * intent.
     */
    private void itemSelected(Integer id) {
        VenueData venue = mVenues.get(id);

        ApplicationManager.getInstance().setSelectedVenueId(venue.getVenueId());
        if (venue.getNoOffersForTheVenue() > 1) {
            moveToMultipleOffersScreen();
        } else {
            ApplicationManager.getInstance().setSelectedOfferId(venue.getOfferIds().get(0));
            moveToStampCardScreen();
        }
    }

    private void moveToMultipleOffersScreen() {
        Intent myIntent = new Intent(AroundMeScreenActivity.this,
                MultipleOffersScreenActivity.class);
        AroundMeScreenActivity.this.startActivity(myIntent);
    }

    private void moveToStampCardScreen() {
        Intent myIntent = new Intent(AroundMeScreenActivity.this,
                StampCardScreenActivity.class);
        AroundMeScreenActivity.this.startActivity(myIntent);
    }
}
