/*
 * Shows one venue on a Google map. getExtras reads the title, venue name and coordinates from the
 * starting Intent, and onMapReady places a titled marker there with its info window open and moves
 * the camera to it at zoom 13. The reward badge shows the count from ApplicationManager's
 * Offer2Data. The bottom navigation, with the map item preselected, moves to the offer, details
 * and rewards screens. initGoogleMap is called from both onCreate and onResume while no map is
 * held.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tellelin.android_v2.models.Offer2Data;
import com.tellelin.helpers.ApplicationManager;

public class MapScreenActivity extends GenericScreen implements OnMapReadyCallback {
    GoogleMap googleMap;
    Float mLatitude;
    Float mLongitude;
    String mTitle;
    TextView badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_screen);

        // Defaults to 0,0 so a launch without extras still gives onMapReady a position.
        mLatitude = 0f;
        mLongitude = 0f;
        getExtras();

        badge = (TextView) findViewById(R.id.badgeTextView);
        // Draws the badge above its sibling views in the same parent.
        badge.bringToFront();
        Integer numberOfRewards = ApplicationManager.getInstance().getOffer2Data().getmNumberOfRewards();
        // A count above zero shows the badge with that number; otherwise the badge stays hidden
        // but keeps its space.
        if (numberOfRewards > 0){
            addBadgeToView(numberOfRewards);
            showBadgeView();
        }
        else{
            hideBadgeView();
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        StampCardScreenActivity.BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
        // The map item is selected before the listener is attached, so this selection does not
        // trigger navigation.
        bottomNavigationView.setSelectedItemId(R.id.action_map);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            // The offer and details items finish this activity after starting the
                            // next one. Rewards leaves the map on the back stack, and map does
                            // nothing. Returning true shows the tapped item as selected.
                            case R.id.action_offer:
                                moveToStampCardScreen();
                                finish();
                                break;
                            case R.id.action_map:
                                break;
                            case R.id.action_more_details:
                                moveToStampCardAboutScreen();
                                finish();
                                break;
                            case R.id.action_reward:
                                moveToMyRewardsMeScreen();
                                break;
                        }

                        return true;
                    }
                });

        initGoogleMap();
    }

    private void addBadgeToView(Integer numberOfRewards){
        TextView tv = (TextView) findViewById(R.id.badgeTextView);
        tv.setText(numberOfRewards.toString());
    }

    private void showBadgeView(){
        badge.setVisibility(View.VISIBLE);
    }

    private void hideBadgeView(){
        badge.setVisibility(View.INVISIBLE);
    }

    protected void moveToStampCardAboutScreen(){
        Offer2Data offer2Data = ApplicationManager.getInstance().getOffer2Data();

        Intent intent = new Intent(this, StampCardScreenAboutActivity.class);
        // getTitle() returns the activity title that getExtras set from the "title" extra. The URL
        // comes from the shared Offer2Data.
        intent.putExtra("title", getTitle());
        intent.putExtra("url", offer2Data.getmAboutUrl());
        startActivity(intent);
    }

    private void moveToStampCardScreen(){
        startActivity(new Intent(this, StampCardScreenActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        initGoogleMap();
    }

    void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The coordinates are parsed without checks. A missing coordinate string makes
            // Float.valueOf throw NullPointerException, and a non-numeric one throws
            // NumberFormatException.
            setTitle(extras.getString("title"));
            mTitle = extras.getString("venue_name");
            mLatitude = Float.valueOf(extras.getString("latitude"));
            mLongitude = Float.valueOf(extras.getString("longitude"));
        }
    }

    private void initGoogleMap() {
        // Does nothing once a map is held or while the activity is finishing.
        if (googleMap == null && !this.isFinishing()) {
            // The map arrives later in onMapReady; only a missing map fragment is an error here.
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            if (mapFragment == null) {
                Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            } else {
                mapFragment.getMapAsync(this);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap theGoogleMap) {
        // onCreate and onResume can both ask for the map before it arrives; the second answer
        // would add the marker again.
        if (googleMap != null) {
            return;
        }
        googleMap = theGoogleMap;

        // The Float fields are widened to the doubles that LatLng takes.
        LatLng newLatLng = new LatLng(mLatitude, mLongitude);

        googleMap.addMarker(new MarkerOptions().position(newLatLng).title(mTitle)).showInfoWindow();

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 13));
    }
}
