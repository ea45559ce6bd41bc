/*
 * Runs the home screen. onCreate starts BeaconService and fills any missing latitude or longitude
 * in the shared ApplicationManager with "N-A". It shows the settings button only for one stored
 * anonymous value, then settles location permission before checkHasOffer may open the rewards or
 * offers screen. On each restart it shows any stored error, hides the reward badge and posts the
 * white-label name and token through API_HomeScreen. loadDataSuccess shows the reward count as a
 * badge and opens the stamp card for an offer recorded from a notification, and nowPosting allows
 * only one home request at a time.
 */
package com.tellelin.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelin.android_v2.models.OfferData;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_HomeScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HomeScreenActivity extends GenericScreen implements IAPICall {
    private static final String iLog = "MyLog";

    private NfcAdapter mNfcAdapter;
    /**
     * True from the moment postDataToServer sends a request until loadDataSuccess or loadDataFail
     * clears it. A restart during that time sends nothing.
     */
    Boolean nowPosting;
    TextView badge;
    TextView demoTag;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 3 is the request code passed to requestPermissions in checkLocationPermission, so the
        // two must stay equal.
        if (requestCode == C.LOCATION_AND_STORAGE_PERMISSION_CODE) {
            // Only the first result is checked, which is the fine-location result because it is
            // listed first in the request. An empty array, as on a cancelled request, counts as
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkHasOffer();
            } else {
                SMAlert.show("Stamping will not work properly without location enabled. Please enable location permission the next time opening the app to receive stamps.", this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_screen);
        startService(new Intent(this, BeaconService.class));

        // Check null app data.
        if (ApplicationManager.getInstance().getLatitude() == null){
            // "N-A" replaces null, so later reads of the coordinates always get a string.
            ApplicationManager.getInstance().setLatitude("N-A");
        }

        if (ApplicationManager.getInstance().getLongitude() == null){
            ApplicationManager.getInstance().setLongitude("N-A");
        }

        nowPosting = false;

        ImageButton settingsButton = (ImageButton)findViewById(R.id.settingsButton);
        String anonuser = FilesManager.getInstance(this).retrieveAnonymousFile();
        // The settings button and its label stay visible only when retrieveAnonymousFile returns
        // exactly "N-A".
        if (!anonuser.equals("N-A")) {
            settingsButton.setVisibility(View.GONE);
            findViewById(R.id.settingsLabel).setVisibility(View.GONE);
        }

        badge = (TextView) findViewById(R.id.badgeTextView);
        demoTag = (TextView) findViewById(R.id.demoTag);
        // kIsProductionMode is compared as text, so only the exact string "false" shows the demo
        // tag.
        if (C.ServerAPI.kIsProductionMode.equals("false")) {
            demoTag.setVisibility(View.VISIBLE);
        }

        checkLocationPermission();
    }

    /**
     * Runs only once location permission is settled, either from checkLocationPermission or from
     * the permission result.
     */
    private void checkHasOffer() {
        // Handle non-anon user within anon session
        String anonwhy = FilesManager.getInstance(this).retrieveAnonymousFileRedeem();
        // A pending "RedeemRegister" opens the rewards screen once. It is overwritten with
        // "Registered" so the next pass reaches the offer check, and the return skips that check
        // this time.
        if (anonwhy.equals("RedeemRegister")) {
            moveToMyRewardsMeScreen();
            FilesManager.getInstance(this).writeAnonymousFileRedeem("Registered");
            return;
        }

        // On API 23 and later this returns when neither fine nor coarse location is granted, so
        // the offers screen never opens without one of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                  != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                  != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // check to see if we should open the offers screen directly
        String hasOffer = getIntent().getStringExtra("Has Offer");
        // The extra is a string, so only the text "true" opens the offers screen. A missing extra
        // gives null and nothing happens.
        if (hasOffer != null) {
            if ( hasOffer.equals("true")) {
                // delay a little bit
                Handler handler = new Handler();
                // The Handler is created on the main thread, so the move runs there 200 ms later.
                // Any exception from starting the screen is printed, not thrown.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            moveToMyOffersScreen();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onRestart() {
        // This runs only when the activity returns after being stopped, not on first creation. The
        // home request and badge refresh therefore happen only after coming back.
        super.onRestart();

        // Check for user errors
        checkForErrorMessages();

        // Hide badge.
        hideBadgeView();

        // Load data.
        postDataToServer();
    }

    /**
     * A single granted location permission, fine or coarse, is enough to skip the request and go
     * straight to checkHasOffer.
     */
    private void checkLocationPermission() {
        // check to see if we should ask for permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                        C.LOCATION_AND_STORAGE_PERMISSION_CODE);
        } else {
            checkHasOffer();
        }
    }

    private void checkForErrorMessages(){
        // The error is a one-shot message held in ApplicationManager. It is shown in an alert
        // whose OK button only dismisses it, then cleared below whether or not one was shown.
        if (ApplicationManager.getInstance().getErrorMessage() != null){
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(ApplicationManager.getInstance().getErrorMessage())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }

        ApplicationManager.getInstance().setErrorMessage(null);
    }

    private void hideBadgeView(){
        // INVISIBLE keeps the badge's layout space, so showing it again does not move the views
        // around it.
        badge.setVisibility(View.INVISIBLE);
    }

    private void showBadgeView(){
        badge.setVisibility(View.VISIBLE);
    }

    private void postDataToServer() {
        // Returns at once while an earlier request has not yet reached either callback.
        if (nowPosting)return;
        nowPosting = true;

        isFinishing();

        String token = FilesManager.getInstance(this).retrieveTokenFile();

        List<Object> parms = new ArrayList<Object>();
        parms.add(C.kAppWhiteLabelName);
        // The list order, white-label name then token, is what API_HomeScreen receives.
        parms.add(new String(token));

        API_HomeScreen theHomeScreen = new API_HomeScreen();
        try {
            theHomeScreen.postData(parms, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataSuccess(API_Generic data) {
        // Cleared first so the next restart can post again.
        nowPosting = false;
        API_HomeScreen homeScreenData = (API_HomeScreen)data;


        // A null result shows the network error. A count above zero is written into the badge and
        // shown, for example 3 rewards shows "3". Zero or less hides the badge.
        if (homeScreenData != null) {
            Integer numberOfRewards = homeScreenData.getUserNumberOfRewards();

            if (numberOfRewards > 0){
                addBadgeToView(numberOfRewards);
                showBadgeView();
            }
            else{
                hideBadgeView();
            }

        }
        else {
            SMAlert.show(getResources().getString(R.string.NetworkError), this);
        }

        // Handle venue offer (click on notification).
        if(ApplicationManager.getInstance().getNotifOfferVenueId() != 0){
            OfferData offerData = new OfferData();
            offerData.setOfferId(ApplicationManager.getInstance().getNotifOfferId());
            offerData.setVenueId(ApplicationManager.getInstance().getNotifVenueId());
            ApplicationManager.getInstance().resetNotif();
            // Move to stamp card screen.
            moveToStampCardScreenForOffer(offerData);
        }
    }

    private void addBadgeToView(Integer numberOfRewards){
        // Finds the same view as the badge field by its id and writes the count as text.
        TextView tv = (TextView) findViewById(R.id.badgeTextView);
        tv.setText(numberOfRewards.toString());
    }

    @Override
    public void loadDataFail(API_Generic data) {
        // Clears the flag so the next restart can retry.
        nowPosting = false;
        SMAlert.showGenericMessage(this);
    }

    public void quickScanClicked(View view){
        // Set up flag for single stamp.
        ApplicationManager.getInstance().setmAllowMultipleStamps(false);
        moveToQuickScanScreen();
    }

    public void myOffersClicked(View view){
        moveToMyOffersScreen();
    }

    public void aroundMeClicked(View view){
        moveToAroundMeScreen();
    }

    public void myRewardsClicked(View view){
        moveToMyRewardsMeScreen();
    }

    public void settingsButtonClicked(View view){
        moveToSettingsScreen();
    }

    public void infoButtonClicked(View view){
        startActivity(new Intent(this, InfoActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first asks ApplicationManager to close the app, then still passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //remove all stacked intents and close the app.
            ApplicationManager.getInstance().closeTheApp(this);
        }

        return super.onKeyDown(keyCode, event);
    }
    /** Move to other screens **/

    private void moveToAroundMeScreen(){
        startActivity(new Intent(this, AroundMeScreenActivity.class));
    }

    private void moveToMyOffersScreen(){
        startActivity(new Intent(this, MyOffersScreenActivity.class));
    }


    private void moveToSettingsScreen(){
        startActivity(new Intent(this, SettingsScreenActivity.class));
    }

    /**
     * The offer and venue ids go into ApplicationManager, because the Intent carries no extras.
     */
    void moveToStampCardScreenForOffer(OfferData offerData) {
        ApplicationManager.getInstance().setSelectedOfferId(offerData.getOfferId());
        ApplicationManager.getInstance().setSelectedVenueId(offerData.getVenueId());
        startActivity(new Intent(this, StampCardScreenActivity.class));
    }

    /** End Move to other screens **/

    private void setupNfc(){
        // A null adapter means the device has no NFC, and only a toast is shown. If NFC is present
        // but off, an alert offers the NFC settings screen on Jelly Bean and later, or the
        // wireless settings screen before that.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (mNfcAdapter == null){
            Toast.makeText(this, getResources().getString(R.string.ThisPhoneDoesNotSupportNFC), Toast.LENGTH_LONG).show();
        }
        else if (!mNfcAdapter.isEnabled()){
            // The alert is not built while the activity is finishing.
            if (!this.isFinishing()) {
                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.TurnOnNfc));
                alert.setMessage(getString(R.string.PleaseTurnNfcOnInOrderToStampThisOffer));
                alert.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                        }
                    }
                });
                // Close only dismisses the alert.
                alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                alert.show();
            }
        }
    }

}
