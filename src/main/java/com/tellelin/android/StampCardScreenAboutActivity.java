/*
 * About page for a stamp card offer, showing a title and web page taken from the intent extras, a
 * rewards-count badge and bottom navigation. The badge count comes from the shared Offer2Data in
 * ApplicationManager: a count of 3 shows "3", while 0 hides the badge. The bottom bar marks the
 * more-details tab as current and moves to the offer, rewards or map screens. The offer and map
 * choices also finish this screen, while rewards leaves it on the stack.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellelin.android_v2.models.Offer2Data;
import com.tellelin.helpers.ApplicationManager;

public class StampCardScreenAboutActivity extends GenericScreen {

    TextView badge;

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_card_screen_about);
        // The title and web content are set from the extras before the badge is set up.
        getExtras();
        badge = (TextView) findViewById(R.id.badgeTextView);
        // Keeps the badge drawn above sibling views that overlap it.
        badge.bringToFront();

        Integer numberOfRewards = ApplicationManager.getInstance().getOffer2Data()
                .getmNumberOfRewards();
        if (numberOfRewards > 0) {
            addBadgeToView(numberOfRewards);
            showBadgeView();
        } else {
            // INVISIBLE keeps the badge's layout space, unlike GONE.
            hideBadgeView();
        }

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        StampCardScreenActivity.BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
        // Set before the listener is attached, so marking this tab does not trigger a navigation.
        bottomNavigationView.setSelectedItemId(R.id.action_more_details);


        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_offer:
                                moveToStampCardScreen();
                                finish();
                                return true;
                            case R.id.action_reward:
                                // Unlike the other choices, this one does not finish the screen,
                                // so Back returns here.
                                moveToMyRewardsMeScreen();

                                return true;
                            case R.id.action_map:
                                moveToMapScreen();
                                finish();
                                return true;
                            // Choosing the current tab does nothing.
                            case R.id.action_more_details:
                                return true;
                        }
                        // Unmatched ids are still reported as handled.
                        return true;
                    }
                });
    }

    /*
     *
     * Add badge on screen
     */
    private void addBadgeToView(Integer counter) {


        // This local variable shadows the field but finds the same view.
        TextView badge = (TextView) findViewById(R.id.badgeTextView);


        badge.setText(counter.toString());


    }


    private void showBadgeView() {
        badge.setVisibility(View.VISIBLE);
    }

    private void hideBadgeView() {
        badge.setVisibility(View.INVISIBLE);
    }






    /*
 *
 * Move to screens
*/

    private void moveToStampCardScreen() {
        Intent intent = new Intent(this, StampCardScreenActivity.class);
        startActivity(intent);
    }

    protected void moveToMapScreen() {
        Offer2Data offer2data = ApplicationManager.getInstance().getOffer2Data();
        Intent mapIntent = new Intent(this, MapScreenActivity.class);
        // Passes the title that getExtras set from the "title" extra.
        mapIntent.putExtra("title", this.getTitle());
        mapIntent.putExtra("venue_name", offer2data.getmVenueName());
        // Coordinates are sent as strings built with String.valueOf.
        mapIntent.putExtra("latitude", String.valueOf(offer2data.getmVenueLatitude()));
        mapIntent.putExtra("longitude", String.valueOf(offer2data.getmVenueLongitude()));
        startActivity(mapIntent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    void getExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras, the default title stays and no web content is loaded.
        if (extras != null) {
            setTitle(extras.getString("title"));
            loadWebView(extras.getString("url"));
        }
    }

}
