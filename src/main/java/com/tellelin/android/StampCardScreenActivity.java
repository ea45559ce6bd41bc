/*
 * Shows the card for one offer at one venue. It fetches the card from the server and fills the
 * layout by offer type: Deal, VIP, CheckIn, PrePay, or a stamp or points card. It then routes the
 * main button to joining, stamping, check-in, purchase or a choice of venue. Requests go out
 * through the API classes, and replies come back to loadDataSuccess, which hands each reply type
 * to its own handler. The stamp-card handler copies the reply into fields and into the
 * ApplicationManager singleton, which the screens started from here read. The dataAlreadyLoaded
 * flag gates reloading: loadData sets it and most screen-leaving methods clear it, so onResume
 * fetches the card again when the user returns.
 */
package com.tellelin.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tellelin.android_v2.models.NfcBeaconData;
import com.tellelin.android_v2.models.Offer2Data;
import com.tellelin.android_v2.models.RewardData;
import com.tellelin.android_v2.models.ScratchCardData;
import com.tellelin.android_v2.models.VenueData;
import com.tellelin.android_v2.ui.ExpandableHeightGridView;
import com.tellelin.android_v2.ui.StampBoxAdapter;
import com.tellelin.apicalls.API_BeaconScreen_GetBeaconData;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_JoinAnOffer;
import com.tellelin.apicalls.API_StampcardScreen;
import com.tellelin.apicalls.API_UpdateCustomerBirthday;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.SettingsManager;
import com.tellelin.helpers.UIHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Implements IAPICall so that each request started here with postData(params, this) reports back
 * through loadDataSuccess or loadDataFail.
 */
public class StampCardScreenActivity extends GenericScreen implements IAPICall {

    /**
     * Lifetime check-in count, set only for CheckIn offers; showUI writes it into the counter that
     * points offers also use.
     */
    private Integer mAllTimeCheckIns;
    /**
     * Set only in the PrePay branch, so it stays null for other offer types; checkMultipleOffer
     * acts only on "paid" or "not_paid".
     */
    private String mPrePayCardState;
    private List<VenueData> stampcardVenueList;
    /**
     * Compared against 2.0 in moveToVenueList to choose between stamping here and picking a venue.
     */
    private Double mDistanceToVenue;
    /**
     * Together with mDistanceToVenue, decides whether the main button may stamp directly.
     */
    private Boolean mIsSharedOffer;
    /**
     * For ordinary stamp cards, sends the user to the number-of-stamps screen instead of the
     * beacon screen.
     */
    private Boolean mAllowMultipleStamps;
    private Integer mVenueId;
    private String dataOfBirthCon;
    private Integer mOfferId;
    /**
     * Taken from the card reply and handed to the scratch card flow through ApplicationManager.
     */
    Boolean isRequireValidation;


    private String mAboutUrl;
    private String mVenueLatitude;
    private String mVenueLongitude;
    private String mVenueName;

    /**
     * These stay null until the first card reply arrives, so the button handlers and showUI rely
     * on that reply having been processed.
     */
    private Integer mOfferMaxStamps = null;
    /**
     * Starts empty and is replaced by the reply's list; its size counts the stamps already on the
     * card.
     */
    private List<String> mOfferStamped = new ArrayList<>();
    private Boolean mIsCustomerJoinedThisOffer = null;
    private String mStampType = null;
    private String mOfferType = null;
    private Integer mOfferPointsCollected = null;
    private String mOfferCurrency = null;
    private Float mOfferPointsToDollarsRatio = null;
    private String mOfferHasBeaconOption = null;
    /**
     * Starts at 0 and becomes the reply's reward count; it drives the badge, the menu title and
     * the new-reward comparison in checkRewardFromNoDeal.
     */
    private Integer mNumberOfRewards = 0;
    /**
     * True from the moment loadData sends its request until a screen-leaving method clears it;
     * onResume reloads only while it is false.
     */
    private Boolean dataAlreadyLoaded = false;
    private Boolean requestingPermission = false;
    /**
     * Set by the birthday club dialog buttons before updateBirthday runs, and sent as the last
     * value of that request.
     */
    private boolean isParticipatingBirthClub;
    private String mOfferLongDescriptionNormalLetters;

    /**
     * Deal image URL; showUIDeal switches to the image layout only when this is non-null,
     * non-empty and not the text "null".
     */
    private String mDealImage1 = null;

    private ExpandableHeightGridView stampsBox;
    List<NfcBeaconData> nfcBeaconsDataList;
    private Menu mMenu;
    /**
     * For Deal offers, false hides the whole bottom button bar instead of relabelling the button.
     */
    private Boolean mShowClaimButtonForDeals = true;
    private Boolean mIsAskForBirthdayClub = false;
    private String mCustomerBirthday;

    private boolean mIsParticipatingInScratch=false;
    private boolean mIsWinningInScratch=false;
    private String mScratchCardWin;
    private String mScratchCardLost;
    private String mScratchCardReward;
    private String mScratchCardBackground;
    private String mScratchCardScratch;

    /**
     * Starts as an empty RewardData and is replaced by the first reward of a join reply;
     * moveToCongratulationScreen reads its ids.
     */
    private RewardData mSelectedReward = new RewardData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the rewards-validation flag and the shared offer-type object before anything else
        // runs, so values left by another offer do not carry over.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_card_screen);
        ApplicationManager.getInstance().setMyRewardsValidation(false);
        // Returns without doing anything.
        loadDataFromBeaconRangingFile();
        ApplicationManager.getInstance().setOfferTypeClean();


        Log.i("Lifecycle", "onCreate");

        UIHelpers.initImageLoader(this);
        badge = findViewById(R.id.badgeTextView);
        badge.bringToFront();
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
        // Only the rewards item keeps this screen open. The details and map items start their
        // screen and then finish this one, and the offer item is this screen, so it does nothing.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_offer:
                        return true;

                    case R.id.action_more_details:
                        moveToStampCardAboutScreen();
                        finish();
                        return true;
                    case R.id.action_map:
                        moveToMapScreen();
                        finish();
                        return true;
                    case R.id.action_reward:
                        moveToMyRewardsMeScreen();
                        return true;
                    default:
                        return true;
                }
            }
        });



        // On Android M and later the first load starts here. On older versions it starts from
        // onResume, which runs next with dataAlreadyLoaded still false.
        if (!(osVersion() < Build.VERSION_CODES.M)) {
            requestingPermission = true;
            continueWithActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Lifecycle", "onDestory");

    }
    /**
     * Asks for external storage write access; the answer arrives in onRequestPermissionsResult
     * under C.STORAGE_PERMISSION_CODE.
     */
    private void requestForStoragePermissions() {
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        int requestCode = C.STORAGE_PERMISSION_CODE;

        ActivityCompat.requestPermissions(this, PERMISSIONS,
                    requestCode);

    }



    /**
     * Whatever the answer, the screen continues loading; a refusal only shows a warning first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (!storagePermissionGranted(grantResults)) {
            SMAlert.show(getResources().getString(R.string.RequiresStoragePermission), this);
        }
        requestingPermission = false;
        continueWithActivity();
    }

    /**
     * Only the first result is checked, since just one permission is requested.
     */
    private boolean storagePermissionGranted(int grantResults[]) {
        return (grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Either forwards straight to a scan screen or loads this card. The alternative-scan flag is
     * one-shot: it is cleared before routing so that the next resume loads the card normally. A
     * null stored stamp type returns with nothing loaded, "QR Code" goes to quick scan, and any
     * other type goes to the stamp-mate screen.
     */
    private void continueWithActivity() {
        if (ApplicationManager.getInstance().getAlternativeScan()) {
            ApplicationManager.getInstance().setAlternativeScan(false);

            String selectedStampType = ApplicationManager.getInstance().getSelectedStampType();
            if( selectedStampType == null){
                return;
            }
            else if (selectedStampType.equals("QR Code")){
                moveToQuickScanScreen();
                return;
            }
            moveToStampMateScreen();
            return;

        }


        // A fresh load shows any pending error, resets the stamp-click counter that
        // stampButtonClicked increments, and hides the layout until a reply fills it.
        checkForErrorMessages();
        ApplicationManager.getInstance().setCameFromStampScreen(0);
        hideUI();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataAlreadyLoaded) {
            continueWithActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * With a count of 3, the item title becomes the Surprises string followed by "(3)". Zero
     * leaves the title as it is, and any exception from the lookup is swallowed so the card still
     * shows.
     */
    private void addSurprisesNumberToMenu(int number) {
        if (number == 0) {
            return;
        }
        try {
            mMenu.findItem(R.id.offer_card_surprises).setTitle(getResources().getString(R.string.Surprises) + "(" + number + ")");
        } catch (Exception e) {

        }
    }

    /**
     * Shows an error left in ApplicationManager by another screen, then clears it so that the next
     * load does not show it again.
     */
    private void checkForErrorMessages() {
        if (ApplicationManager.getInstance().getErrorMessage() != null) {
            new AlertDialog.Builder(this).setTitle("Error").setMessage(ApplicationManager.getInstance().getErrorMessage())
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {


                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        ApplicationManager.getInstance().setErrorMessage(null);
    }

    /**
     * Runs before every load: the whole card is made invisible and the counters and deal image are
     * collapsed until the reply decides what to reveal.
     */
    private void hideUI() {
        findViewById(R.id.stampcard_screenLayout).setVisibility(View.INVISIBLE);
        TextView pointsTextView = findViewById(R.id.stampcard_pointsCollected);
        pointsTextView.setVisibility(View.GONE);
        TextView pointsTextViewText = findViewById(R.id.stampcard_pointsCollectedText);
        pointsTextViewText.setVisibility(View.GONE);


        ImageView dealImageView = findViewById(R.id.stampcard_dealImage);
        dealImageView.setVisibility(View.GONE);

        Log.i("Lifecycle", "onResume--finish hideUI");

    }

    /**
     * Reveals the card, then shows the optional prompts in this order: scratch card, birthday
     * club, reward from the launching intent, and reward gained since joining. For "Points" the
     * counter shows the value createStampBox wrote. For "CheckIn" it shows the lifetime check-ins
     * with a fixed label.
     */
    private void showUI() {
        findViewById(R.id.stampcard_screenLayout).setVisibility(View.VISIBLE);
        if (mOfferType.equals("Points")) {
            TextView pointsTextView = findViewById(R.id.stampcard_pointsCollected);
            pointsTextView.setVisibility(View.VISIBLE);
            TextView pointsTextViewText = findViewById(R.id.stampcard_pointsCollectedText);
            pointsTextViewText.setVisibility(View.VISIBLE);
        }
        if (mOfferType.equals("CheckIn")) {
            TextView pointsTextView = findViewById(R.id.stampcard_pointsCollected);
            pointsTextView.setText(mAllTimeCheckIns.toString());
            TextView pointsTextViewText = findViewById(R.id.stampcard_pointsCollectedText);
            pointsTextViewText.setText("CHECK-INS");
            pointsTextView.setVisibility(View.VISIBLE);
            pointsTextViewText.setVisibility(View.VISIBLE);
        }

        checkScratchCard();
        joinBirthdayClub();
        checkRewardFromStamp();
        checkRewardFromNoDeal();

    }


    /**
     * Called when the deal image loads. It shows the image layout in place of the top and info
     * sections when an image URL exists. Unlike showUI it skips checkRewardFromNoDeal.
     */
    private void showUIDeal() {
        findViewById(R.id.stampcard_screenLayout).setVisibility(View.VISIBLE);

        if (mDealImage1 != null && !mDealImage1.isEmpty() && !mDealImage1.equals("null")) {
            findViewById(R.id.dealImageLayout).setVisibility(View.VISIBLE);
            ImageView dealImageView = findViewById(R.id.stampcard_dealImage);
            dealImageView.setVisibility(View.VISIBLE);
            findViewById(R.id.stampcard_topLayout).setVisibility(View.GONE);
            findViewById(R.id.offerInfoLayout).setVisibility(View.GONE);
        }
        checkScratchCard();
        joinBirthdayClub();
        checkRewardFromStamp();


    }

    /**
     * Not joined yet sends a join request; otherwise the stamping route starts. It relies on the
     * join flag that the card reply set.
     */
    public void tellelinButtonClicked(View view) {
        if (!mIsCustomerJoinedThisOffer) {
            joinThisOffer();
            return;
        }
        moveToVenueList();

    }

    /**
     * Chooses the next screen for beacon-capable offers. CheckIn goes to the beacon screen in
     * check-in mode. PrePay goes there as paid or not paid, and any other card state does nothing.
     * Other offers go to the number-of-stamps screen when several stamps are allowed, and
     * otherwise to the beacon screen in stamp mode.
     */
    private void checkMultipleOffer() {
         if (mOfferType.equals("CheckIn")){
            moveToBeaconScreenCheckIn();
        }
        else if (mOfferType.equals("PrePay")){
            if (mPrePayCardState.equals("paid")) {
                moveToBeaconScreenPrepaidPaid();
            }else if (mPrePayCardState.equals("not_paid")){
                moveToBeaconScreenPrepaidNotPaid();
            }



        } else
        if (mAllowMultipleStamps) {
            moveToNumberOfStampsScreen();
        } else {
            moveToBeaconScreen();
        }

    }

    private void moveToBeaconScreenPrepaidPaid() {
        // The mode is passed through the shared offer-type object in ApplicationManager, not
        // through intent extras.
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("prepaid");
        ApplicationManager.getInstance().getOfferType().setPaid("paid");
        startActivity(intent);
    }

    private void moveToBeaconScreenPrepaidNotPaid() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("prepaid");
        ApplicationManager.getInstance().getOfferType().setPaid("notpaid");
        startActivity(intent);
    }

    private void moveToBeaconScreenCheckIn() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("checkin");
        startActivity(intent);
    }

    @Override
    protected void moveToQuickScanScreen() {
        // Each screen-leaving method clears the load flag first, so that the card reloads on
        // return and shows the new stamps or rewards.
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, QuickStampScreenActivity_before.class);
        startActivity(intent);

    }

    private void moveToStampMateScreen() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, StampMateScreenActivity.class);
        startActivity(intent);
    }

    private void moveToSelectNumberOfPointsScreen() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, SelectNumberOfPointsScreenActivity.class);
        startActivity(intent);
    }

    private void moveToBeaconScreen() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("stamp");
        startActivity(intent);
    }
    private void moveToNumberOfStampsScreen() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, NumberOfStampsActivity.class);
        startActivity(intent);
    }




    /**
     * The about screen gets this screen's title and the more-details URL from the last card reply.
     */
    protected void moveToStampCardAboutScreen() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, StampCardScreenAboutActivity.class);
        intent.putExtra("title", getTitle());
        intent.putExtra("url", mAboutUrl);
        startActivity(intent);
    }

    /**
     * String.valueOf turns a missing coordinate into the text "null" in the extras.
     */
    protected void moveToMapScreen() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this,MapScreenActivity.class);
        intent.putExtra("title", getTitle());
        intent.putExtra("venue_name", mVenueName);
        intent.putExtra("latitude", String.valueOf(mVenueLatitude));
        intent.putExtra("longitude", String.valueOf(mVenueLongitude));
        startActivity(intent);
    }



    /**
     * Starts a fresh copy of this screen; the caller in joinOfferClassLoadDataSuccess finishes
     * this instance first.
     */
    private void reloadThisScreen() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, StampCardScreenActivity.class);
        startActivity(intent);
    }

    @SuppressLint("UseValueOf")
    private void loadData() {
        // The flag is set before the request goes out, so further resume calls send no second
        // request while one is pending or already loaded.
        if (dataAlreadyLoaded) {
            return;
        } else {
            dataAlreadyLoaded = true;
        }

        UIHelpers.showProgressDialog(this);
        String token = FilesManager.getInstance(this).retrieveTokenFile();
        Integer offerId = ApplicationManager.getInstance().getSelectedOfferId();
        Integer venueId = ApplicationManager.getInstance().getSelectedVenueId();
        String latitude = ApplicationManager.getInstance().getLatitude();
        String longitude = ApplicationManager.getInstance().getLongitude();

        // Missing coordinates are stored back in ApplicationManager as "N-A", so the request
        // always carries a text value and later screens see the same placeholder.
        if (latitude==null) {
            ApplicationManager.getInstance().setLatitude("N-A");
            latitude = ApplicationManager.getInstance().getLatitude();

        }
        if (longitude==null) {
            ApplicationManager.getInstance().setLongitude("N-A");
            longitude = ApplicationManager.getInstance().getLongitude();

        }

        // The values go in by position in an untyped list: label, token, offer id, venue id,
        // latitude, longitude. Add new ones without moving the existing ones.
        List<Object> params = new ArrayList<>();
        params.add(C.kAppWhiteLabelName);
        params.add(new String(token));
        params.add(new Integer(offerId));
        params.add(new Integer(venueId));
        params.add(new String(latitude));
        params.add(new String(longitude));

        API_StampcardScreen api = new API_StampcardScreen();
        try {
            api.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataSuccess(API_Generic mAPI) {

        UIHelpers.hideProgressDialog(this);

        if (mAPI instanceof API_StampcardScreen) {
            stampCardScreenClassLoadDataSuccess((API_StampcardScreen) mAPI);

            // The beacon list is fetched only after the card reply has set the beacon option, and
            // only when that option is "YES"; the null check comes first so that a missing option
            // skips the fetch.
            if (mOfferHasBeaconOption !=null && mOfferHasBeaconOption.equals("YES")){
                loadBeaconData();
            }


            return;
        }
        if (mAPI instanceof API_JoinAnOffer) {
            joinOfferClassLoadDataSuccess((API_JoinAnOffer) mAPI);
            return;
        }
        if (mAPI instanceof API_BeaconScreen_GetBeaconData) {
            getBeaconDataLoadDataSuccess((API_BeaconScreen_GetBeaconData) mAPI);
            return;
        }
        if (mAPI instanceof API_UpdateCustomerBirthday) {
            updateBirthdayLoadDataSuccess((API_UpdateCustomerBirthday) mAPI);
            return;
        }
    }

    /**
     * Uses the offer and venue ids from the card reply, not the selection in ApplicationManager,
     * and shows no progress dialog.
     */
    private void loadBeaconData() {

        String token = FilesManager.getInstance(this).retrieveTokenFile();
        List<Object> params = new ArrayList<>();
        params.add(C.kAppWhiteLabelName);
        params.add(token);
        params.add(mOfferId);
        params.add(mVenueId);

        API_BeaconScreen_GetBeaconData api = new API_BeaconScreen_GetBeaconData();
        try {
            api.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return;
    }

    private void getBeaconDataLoadDataSuccess(API_BeaconScreen_GetBeaconData mAPI) {
        // The beacon screen stamps against the offer's beacons and tags, as the venue list stores them.
        ApplicationManager.getInstance().setBeaconsList(mAPI.getBeaconsList());
        ApplicationManager.getInstance().setNfcBeaconsDataList(mAPI.getNfcBeaconDataList());
    }

    private void loadDataFromBeaconRangingFile() {
        return;

    }

    /**
     * A stored anonymous marker equal to "N-A" counts as a registered user and goes straight to
     * the redeem prompt; any other value asks the user to register first.
     */
    private void checkRedeem(){
        boolean notAnonymous = FilesManager.getInstance(this).retrieveAnonymousFile().equals("N-A");
        if (notAnonymous) {
            redeemNow();
            }
        else {
            checkanony();
        }

        }
    private void checkanony(){
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(getResources().getString(R.string.RegisterText))
                .setContentText(getResources().getString(R.string.RegisterToContinue))
                .setConfirmText(getResources().getString(R.string.kYES))
                .setCancelText(getResources().getString(R.string.kNO))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        moveToRegister();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .showCancelButton(true)
                .show();
    }
    /**
     * Writes a "Redeem" marker to the anonymous file before opening sign-in.
     */
    private void moveToRegister(){
        FilesManager.getInstance(this).writeAnonymousFileRedeem("Redeem");
        FilesManager.getInstance(this).retrieveAnonymousFileRedeem();
        Intent intent = new Intent(this, SignInScreenActivity.class);
        startActivity(intent);
    }
    /**
     * Yes goes to the congratulations screen for mSelectedReward; No only closes the dialog.
     */
    private void redeemNow(){
        new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText(getResources().getString(R.string.Redeem))
                .setCustomImage(R.drawable.my_rewards_small_red)
                .setContentText(getResources().getString(R.string.DoYouWantToRedeem))
                .setConfirmText(getResources().getString(R.string.kYES))
                .setCancelText(getResources().getString(R.string.kNO))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        moveToCongratulationScreen();
                            }
                        })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .showCancelButton(true)
                .show();

    }
    /**
     * Publishes the chosen reward's customer-reward id and venue id; the venue id replaces the
     * selected venue in ApplicationManager.
     */
    private void moveToCongratulationScreen() {
        dataAlreadyLoaded = false;
        ApplicationManager.getInstance().setSelectedCustomerRewardId(mSelectedReward.getCustomerRewardId());
        ApplicationManager.getInstance().setSelectedVenueId(mSelectedReward.getVenueId());
        Intent intent = new Intent(this, CongratulationsScreenActivity.class);
        startActivity(intent);
    }
    /**
     * Handles a join reply. The first returned reward becomes the one to redeem. A null list keeps
     * the previous reward, and an empty list throws inside the try and is ignored, with the same
     * result. Deals offer to redeem now or to keep the reward and close. Other offers confirm the
     * join and then restart this screen so that it loads as joined.
     */
    private void joinOfferClassLoadDataSuccess(API_JoinAnOffer mAPI) {
        String message = mAPI.getMessage();
    try {
        if ((mAPI.getRewards() != null)) {
            mSelectedReward = mAPI.getRewards().get(0);
           }
    } catch (Exception ex) {
    }

        if ((mOfferType.equals("Deal"))){
            // A dialog is not shown once the activity is finishing, because it cannot attach to a
            // closing window.
            if (isFinishing()) {
                return;
            }
           new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(" ")
                    .setContentText(message)
                    .setConfirmText(getResources().getString(R.string.RedeemNow))
                    .setCancelText(getResources().getString(R.string.SaveToMyRewards))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            checkRedeem();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                            finish();

                        }
                    })
                    .showCancelButton(true)
                    .show();

        } else {
            if (isFinishing()) {
                return;
            }

            new SweetAlertDialog(this,SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getResources().getString(R.string.SuccessfullyJoinedOffer))
                    .setCustomImage(R.drawable.my_rewards_small_red)
                    .setConfirmText(getResources().getString(R.string.GotIt))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // Finishing before the reload leaves only the new copy in the back
                            // stack.
                            finish();
                            reloadThisScreen();
                        }
                    })
                    .showCancelButton(false)

                    .show();
        }
    }
    /**
     * Badge view found in onCreate and brought to the front so that it draws over the bottom
     * navigation.
     */
    TextView badge;

    private void addBadgeToView(Integer number) {
        TextView badgeView = findViewById(R.id.badgeTextView);
        badgeView.setText(number.toString());
    }

    private void showBadgeView() {
        badge.setVisibility(View.VISIBLE);
    }

    private void hideBadgeView() {
        badge.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the card reply in three steps. It copies the reply into fields, publishes the values
     * the follow-on screens need to ApplicationManager, and fills the layout by offer type. A null
     * offer type shows a network error, and the card stays hidden.
     */
    private void stampCardScreenClassLoadDataSuccess(API_StampcardScreen mAPI) {
        UIHelpers.hideProgressDialog(this);
        isRequireValidation = mAPI.getRequireValidation();
        mOfferMaxStamps = mAPI.getOfferMaxStamps();
        mOfferStamped = mAPI.getOfferStamped();
        mIsCustomerJoinedThisOffer = mAPI.getIsCustomerJoinedThisOffer();
        mStampType = mAPI.getStampType();
        mOfferType = mAPI.getOfferType();

        mOfferPointsCollected = mAPI.getOfferPointsCollected();
        mOfferCurrency = mAPI.getOfferCurrency();
        mOfferPointsToDollarsRatio = mAPI.getOfferPointsToDollarsRatio();
        mOfferHasBeaconOption = mAPI.getOfferHasBeaconOption();
        mNumberOfRewards = mAPI.getNumberOfRewards();
        // A count of 2 shows the badge with "2"; zero hides it.
        if (mNumberOfRewards > 0) {
            addBadgeToView(mNumberOfRewards);
            showBadgeView();
        }
        else {hideBadgeView();}


        mAboutUrl = mAPI.getOfferMoreDetailsUrl();
        mVenueLatitude = mAPI.getVenueLatitude();
        mVenueLongitude = mAPI.getVenueLongitude();
        mVenueName = mAPI.getVenueName();
        mVenueId = mAPI.getVenueId();
        mOfferId = mAPI.getOfferId();
        mAllowMultipleStamps = mAPI.isAllowMultipleStamps();
        mIsAskForBirthdayClub = mAPI.getmIsAskForBirthdayClub();
        mCustomerBirthday = mAPI.getmCustomerBirthday();
        mIsSharedOffer = mAPI.getmIsSharedOffer();
        mDistanceToVenue = mAPI.getmDistanceToVenue();
        stampcardVenueList = mAPI.getStampcardVenueList();
        ApplicationManager.getInstance().setStampcardVenueList(stampcardVenueList);


        // Map and details values are also bundled into an Offer2Data in ApplicationManager.
        Offer2Data mOffer2Data = new Offer2Data();
        mOffer2Data.setmAboutUrl(mAboutUrl);
        mOffer2Data.setmVenueLatitude(mVenueLatitude);
        mOffer2Data.setmVenueLongitude(mVenueLongitude);
        mOffer2Data.setmVenueName(mVenueName);
        mOffer2Data.setmNumberOfRewards(mNumberOfRewards);
        ApplicationManager.getInstance().setOffer2Data(mOffer2Data);

        mOfferLongDescriptionNormalLetters = mAPI.getmOfferLongDescriptionNormalLetters();

        // Scratch fields are replaced only when the reply says whether the user takes part;
        // otherwise they keep their earlier values, false by default.
        if(mAPI.getIsParticipatingInScratch() != null){
            ScratchCardData mScratchCardData = new ScratchCardData();
            this.mIsParticipatingInScratch = mAPI.getIsParticipatingInScratch();
            this.mIsWinningInScratch = mAPI.getIsWinningInScratch();
            this.mScratchCardWin = mAPI.getScratchCardWin();
            this.mScratchCardLost = mAPI.getScratchCardLost();
            this.mScratchCardReward = mAPI.getScratchCardReward();
            this.mScratchCardBackground = mAPI.getmScratchCardBackground();
            this.mScratchCardScratch = mAPI.getmScratchCardScratch();
            mScratchCardData.setmIsParticipatingInScratch(mIsParticipatingInScratch);
            mScratchCardData.setmIsWinningInScratch(mIsWinningInScratch);
            mScratchCardData.setmScratchCardWin(mScratchCardWin);
            mScratchCardData.setmScratchCardLost(mScratchCardLost);
            mScratchCardData.setmScratchCardReward(mScratchCardReward);
            mScratchCardData.setmScratchCardBackground(mScratchCardBackground);
            mScratchCardData.setmScratchCardScratch(mScratchCardScratch);
            ApplicationManager.getInstance().setScratchCardData(mScratchCardData);
        }




        // These values are published before the layout is filled so that any screen the button
        // starts reads the values from this reply.
        ApplicationManager.getInstance().setSelectedStampType(mStampType);
        ApplicationManager.getInstance().setOfferHasBeaconOption(mOfferHasBeaconOption);
        ApplicationManager.getInstance().setmOfferType(mOfferType);
        ApplicationManager.getInstance().setSelectedOfferCurrency(mOfferCurrency);
        ApplicationManager.getInstance().setSelectedOfferVenuePointsToDollarsRatio(mOfferPointsToDollarsRatio);
        // Published from the reply: the field is read from it only below, for a PrePay card, and
        // stays null for the others because the stamp box takes a null state as a stamp card.
        ApplicationManager.getInstance().setmPrePayCardState(mAPI.getmPrePayCardState());

        ApplicationManager.getInstance().setmAllowMultipleStamps(mAllowMultipleStamps);
        ApplicationManager.getInstance().getOfferType().setMessage(mOfferLongDescriptionNormalLetters);

        Button stampButton = findViewById(R.id.stampButton);

        // Each branch sets the button, title, logo, venue, address, description, terms, menu count
        // and stamp box. Deal and VIP then wait for the deal image: its load callback reveals the
        // card, either as the image layout or as the plain one. The other branches reveal the card
        // at once with showUI.
        if (mOfferType != null) {
            if (mOfferType.equals("Deal")){
                mDealImage1 = mAPI.getmDealImage1();
                mShowClaimButtonForDeals = mAPI.ismShowClaimButtonForDeals();
                // Deals without a claim button hide the whole bottom bar.
                if (mShowClaimButtonForDeals) {
                    stampButton.setText(R.string.ButtonClaim);
                } else {
                    findViewById(R.id.stampcard_bottomLayout).setVisibility(View.GONE);
                }

                setTitle(mAPI.getOfferName());
                loadImageNew(mAPI);
                TextView venueNameView = findViewById(R.id.stampcard_venueName);
                venueNameView.setText(mAPI.getVenueName());

                TextView addressView = findViewById(R.id.stampcard_address);
                addressView.setText(mAPI.getVenueAddress());

                TextView offerDescriptionView = findViewById(R.id.stampcard_offerdesciption);
                offerDescriptionView.setText(mAPI.getOfferLongDescription());

                TextView termsView = findViewById(R.id.stampcard_terms);
                termsView.setText(mAPI.getOfferTerms());
                addSurprisesNumberToMenu(mNumberOfRewards);
                createStampBox();
                loadDealImage(mAPI);

            }else if (mOfferType.equals("VIP") ) {
                mDealImage1 = mAPI.getmDealImage1();
                mShowClaimButtonForDeals = mAPI.ismShowClaimButtonForDeals();
                // A VIP card shows Join until joined and no button afterwards.
                if (!mIsCustomerJoinedThisOffer) {
                    stampButton.setText(R.string.ButtonJoin);

                } else {
                    stampButton.setVisibility(View.GONE);
                }


                setTitle(mAPI.getOfferName());
                loadImageNew(mAPI);
                TextView venueNameView = findViewById(R.id.stampcard_venueName);
                venueNameView.setText(mAPI.getVenueName());

                TextView addressView = findViewById(R.id.stampcard_address);
                addressView.setText(mAPI.getVenueAddress());

                TextView offerDescriptionView = findViewById(R.id.stampcard_offerdesciption);
                offerDescriptionView.setText(mAPI.getOfferLongDescription());

                TextView termsView = findViewById(R.id.stampcard_terms);
                termsView.setText(mAPI.getOfferTerms());
                addSurprisesNumberToMenu(mNumberOfRewards);
                createStampBox();
                loadDealImage(mAPI);

            }else if (mOfferType.equals("CheckIn") ) {
                // Read before showUI, which prints it as the check-in count.
                mAllTimeCheckIns= mAPI.getmAllTimeCheckIns();
                mShowClaimButtonForDeals = mAPI.ismShowClaimButtonForDeals();

                if (!mIsCustomerJoinedThisOffer) {
                    stampButton.setText(R.string.ButtonJoin);

                } else {
                    stampButton.setText(R.string.ButtonTelleLin);
                }

                setTitle(mAPI.getOfferName());
                loadImageNew(mAPI);
                TextView venueNameView = findViewById(R.id.stampcard_venueName);
                venueNameView.setText(mAPI.getVenueName());

                TextView addressView = findViewById(R.id.stampcard_address);
                addressView.setText(mAPI.getVenueAddress());

                TextView offerDescriptionView = findViewById(R.id.stampcard_offerdesciption);
                offerDescriptionView.setText(mAPI.getOfferLongDescription());

                TextView termsView = findViewById(R.id.stampcard_terms);
                termsView.setText(mAPI.getOfferTerms());
                addSurprisesNumberToMenu(mNumberOfRewards);
                createStampBox();
                showUI();

            }
            else if (mOfferType.equals("PrePay") ) {
                // PrePay runs these checks before the stamp box is built, so mPrePayCardState is
                // set when createStampBox passes it on.
                mPrePayCardState = mAPI.getmPrePayCardState();
                if (mPrePayCardState.equals("paid")) {
                    // With a 10-stamp card and 9 stamps taken, 10 equals 9 + 1, so the flag is
                    // set: the next stamp completes the card. With 8 taken, the flag is cleared.
                    if (mOfferMaxStamps == mOfferStamped.size()+1) {
                        ApplicationManager.getInstance().setPrepaidComplete(true);
                    } else {ApplicationManager.getInstance().setPrepaidComplete(false);}

                    if (!mIsCustomerJoinedThisOffer) {
                        stampButton.setText(R.string.ButtonJoin);
                        stampButton.setBackgroundResource(R.drawable.button_green);
                    } else {
                        stampButton.setText(R.string.ButtonTelleLin);
                        stampButton.setBackgroundResource(R.drawable.button_green);

                    }
                }else if (mPrePayCardState.equals("not_paid")) {
                    // A flag left true by an earlier paid reply shows the completion dialog once,
                    // and the flag is cleared straight away so that the dialog does not repeat.
                    if (ApplicationManager.getInstance().getPrepaidComplete()) {
                        if (!isFinishing()) {
                            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getResources().getString(R.string.Complete))
                                    .setContentText(getResources().getString(R.string.YourPrepaidCard))
                                    .setConfirmText(getResources().getString(R.string.OK))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .showCancelButton(false)
                                    .show();
                        }
                     ApplicationManager.getInstance().setPrepaidComplete(false);
                    }
                    if (!mIsCustomerJoinedThisOffer) {
                    stampButton.setText(R.string.ButtonJoin);
                    } else {
                        // An unpaid card that the user has joined offers Purchase in place of the
                        // stamp action.
                        stampButton.setText(R.string.ButtonPurchase);

                    }
                }

                setTitle(mAPI.getOfferName());
                loadImageNew(mAPI);
                TextView venueNameView = findViewById(R.id.stampcard_venueName);
                venueNameView.setText(mAPI.getVenueName());

                TextView addressView = findViewById(R.id.stampcard_address);
                addressView.setText(mAPI.getVenueAddress());

                TextView offerDescriptionView = findViewById(R.id.stampcard_offerdesciption);
                offerDescriptionView.setText(mAPI.getOfferLongDescription());

                TextView termsView = findViewById(R.id.stampcard_terms);
                termsView.setText(mAPI.getOfferTerms());
                addSurprisesNumberToMenu(mNumberOfRewards);
                createStampBox();
                showUI();
            }

            else {


                // Stamp and points cards read the join flag straight from the reply, which holds
                // the same value as mIsCustomerJoinedThisOffer.
                if (!mAPI.getIsCustomerJoinedThisOffer()) {
                    stampButton.setText(R.string.ButtonJoin);

                } else {
                    stampButton.setText(R.string.ButtonTelleLin);
                }

                setTitle(mAPI.getOfferName());
                loadImageNew(mAPI);
                TextView venueNameView = findViewById(R.id.stampcard_venueName);
                venueNameView.setText(mAPI.getVenueName());

                TextView addressView = findViewById(R.id.stampcard_address);
                addressView.setText(mAPI.getVenueAddress());

                TextView offerDescriptionView = findViewById(R.id.stampcard_offerdesciption);
                offerDescriptionView.setText(mAPI.getOfferLongDescription());

                TextView termsView = findViewById(R.id.stampcard_terms);
                termsView.setText(mAPI.getOfferTerms());
                addSurprisesNumberToMenu(mNumberOfRewards);
                createStampBox();
                showUI();
            }

        } else {
            SMAlert.show(getResources().getString(R.string.NetworkError), this);
        }
    }

    /**
     * Detects rewards gained after joining. Before the user joins, it saves the current reward
     * count and marks a fresh join. On the first joined load after that, a higher count shows a
     * dialog: with 2 saved and 3 now, 3 - 2 = 1 > 0. Then the count is saved and the mark cleared,
     * so later loads stay silent.
     */
    private void checkRewardFromNoDeal() {
        if (!mIsCustomerJoinedThisOffer) {
            ApplicationManager.getInstance().setmNumberOfRewards(mNumberOfRewards);
            ApplicationManager.getInstance().setCustomerJustJoined(true);

        }
        else if (mIsCustomerJoinedThisOffer) {

            if (ApplicationManager.getInstance().getCustomerJustJoined() && (mNumberOfRewards - ApplicationManager.getInstance().getmNumberOfRewards()) > 0 && !isFinishing()) {
                new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText(getResources().getString(R.string.Congratulations2))
                        .setContentText(getResources().getString(R.string.YouHaveEarnedANew))
                        .setCustomImage(R.drawable.my_rewards_small_red)
                        .setConfirmText(getResources().getString(R.string.GotIt))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .showCancelButton(false)
                        .show();
            }
            ApplicationManager.getInstance().setmNumberOfRewards(mNumberOfRewards);
            ApplicationManager.getInstance().setCustomerJustJoined(false);

        }

    }


    /**
     * Reads the message that the launching intent carried under "New_Reward". Text with "until
     * your next stamp" shows an error-style dialog, and text with "new reward" a congratulations
     * dialog. Any other text shows nothing.
     */
    private void checkRewardFromStamp() {
        String mReward = getIntent().getStringExtra("New_Reward");

        if (mReward != null && !mReward.isEmpty()) {

        if (isFinishing()) {
            return;
        }
            if (mReward.contains("until your next stamp")) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText(mReward)
                    .setConfirmText(getResources().getString(R.string.GotIt))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .showCancelButton(false)
                    .show();
            }
            else if (mReward.contains("new reward")) {
        new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText(getResources().getString(R.string.Congratulations2))
                .setContentText(mReward)
                .setCustomImage(R.drawable.my_rewards_small_red)
                .setConfirmText(getResources().getString(R.string.GotIt))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .showCancelButton(false)
                .show();
            }
        }

    }
    /**
     * Asks only when the reply asked for the birthday club; a null flag counts as no. Yes opens
     * the date picker with participation true.
     */
    private void joinBirthdayClub() {
        if (mIsAskForBirthdayClub!=null && mIsAskForBirthdayClub) {

        if (isFinishing()) {
            return;
        }

        new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText(getResources().getString(R.string.BirthdayClub))
                .setCustomImage(R.drawable.cake)
                .setContentText(getResources().getString(R.string.WouldYouLikeToJoinOurBirthday))
                .setConfirmText(getResources().getString(R.string.kYES))
                .setCancelText(getResources().getString(R.string.kNO))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        isParticipatingBirthClub = true;
                        setUpBirthday();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        isParticipatingBirthClub = false;
                        // Declining still sends an update, with the birthday the server sent for
                        // this card (year-month-day) and participation set to false.
                        updateBirthday(mCustomerBirthday);
                    }
                })
                .showCancelButton(true)
                .show();
    }
    }
    /**
     * Opens the date picker on the stored birthday, or on 1 January 2000 when the birthday is
     * null, "null", empty, "N-A" or "0000-00-00". The picker counts months from 0, so "1990-05-07"
     * opens at year 1990, month index 4, day 7.
     */
    private void setUpBirthday() {
        if (isFinishing()) {
            return;
        }
        if (mCustomerBirthday != null && !mCustomerBirthday.equals("null") &&!mCustomerBirthday.isEmpty() &&!mCustomerBirthday.equals("N-A")) {
            if (!mCustomerBirthday.equals("0000-00-00")) {
               // "YYYY-MM-DD"
                String[] separated = mCustomerBirthday.split("-");
                int year = Integer.parseInt(separated[0]);
                int month = Integer.parseInt(separated[1]);
                int day = Integer.parseInt(separated[2]);
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, new mDateSetListener(), year, month - 1, day);
                mDatePickerDialog.show();
            }
            else {
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, new mDateSetListener(), 2000,0,1);
                mDatePickerDialog.show();

            }
        }
        else {
            DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, new mDateSetListener(), 2000,0,1);
            mDatePickerDialog.show();

        }


    }
    /**
     * Inner class, so it reaches this activity's fields and updateBirthday.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            monthOfYear = monthOfYear + 1;//since JANUARY Cal constant is equal to 0
            // Picking 7 May 1990 gives month index 4, so monthOfYear becomes 5 and the server
            // value becomes "1990-05-07".
            dataOfBirthCon = year + "-" + String.format(Locale.getDefault(), "%02d-%02d", monthOfYear, dayOfMonth);
            updateBirthday(dataOfBirthCon);
            // The displayed form follows the setting and is not zero-padded: DD/MM/YYYY stores
            // "7/5/1990". An unknown format stores "N-A".
            String dateFormat = SettingsManager.getInstance().getDateFormat();
            String endDate = "N-A";
            if (dateFormat.equals("DD/MM/YYYY")) {
                endDate = dayOfMonth + "/" + monthOfYear + "/" + year;
            }
            if (dateFormat.equals("MM/DD/YYYY")) {
                endDate = monthOfYear + "/" + dayOfMonth + "/" + year;
            }
            if (dateFormat.equals("YYYY/MM/DD")) {
                endDate = year + "/" + monthOfYear + "/" + dayOfMonth;
            }
            SettingsManager.getInstance().setBirthDate(endDate);
            Log.d("birthday", SettingsManager.getInstance().getBirthDate());


        }
    }
    /**
     * The order differs from the other requests: a leading true, offer id, venue id, token, label,
     * the birthday text, then the participation flag.
     */
    private void updateBirthday(String birth) {
        UIHelpers.showProgressDialog(this);
        String FreshToken = FilesManager.getInstance(this).retrieveTokenFile();
        List<Object> params = new ArrayList<>();
        params.add (true);
        params.add(mOfferId);
        params.add(mVenueId);
        params.add(FreshToken);
        params.add(C.kAppWhiteLabelName);
        params.add(birth);
        params.add(isParticipatingBirthClub);

        API_UpdateCustomerBirthday api = new API_UpdateCustomerBirthday();
        try {
            api.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Nothing to do here; loadDataSuccess has already hidden the progress dialog.
     */
    private void updateBirthdayLoadDataSuccess(API_UpdateCustomerBirthday mAPI) {
    }

    /**
     * True only when a card reply carried scratch data with participation set.
     */
    private void checkScratchCard() {
        if(mIsParticipatingInScratch){
            scratchCard();
        }
    }
    private void scratchCard() {

        if (isFinishing()) {
            return;
        }

        new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setTitleText(getResources().getString(R.string.ScratchCardTitle))
                .setCustomImage(R.drawable.scratchlogo)
                .setContentText(getResources().getString(R.string.ScratchCard))
                .setConfirmText(getResources().getString(R.string.kYES))
                .setCancelText(getResources().getString(R.string.kNO))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();

                        moveToScratchCardScreen();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .showCancelButton(true)
                .show();

    }

    /**
     * Ids travel as intent extras, but the validation flag goes through ApplicationManager.
     */
    private void moveToScratchCardScreen() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, ScratchCardActivity.class);
        ApplicationManager.getInstance().setMyRewardsValidation(isRequireValidation);
        intent.putExtra("mVenueId", mVenueId);
        intent.putExtra("mOfferId", mOfferId);

        startActivity(intent);
    }

    /**
     * The image load decides how the card is revealed for Deal and VIP offers. Success calls
     * showUIDeal and failure calls showUI, so the card stays hidden until one of them fires.
     */
    private void loadDealImage(API_StampcardScreen mAPI) {

        ImageView dealImageView = findViewById(R.id.stampcard_dealImage);
        ImageLoader.getInstance().displayImage(mAPI.getmDealImage1(), dealImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showUI();

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showUIDeal();
            }
        });



    }
    private void loadImageNew(API_StampcardScreen mAPI) {

        ImageView venueLogoView = findViewById(R.id.stampcard_venueLogo);
        UIHelpers.displayImage(mAPI.getVenueLogoUrl(), venueLogoView);
    }

    /**
     * Any failed request ends here. The load flag stays set, so onResume does not retry until a
     * screen-leaving method clears it.
     */
    @Override
    public void loadDataFail(API_Generic mAPI) {
        UIHelpers.hideProgressDialog(this);
        SMAlert.showGenericMessage(this);
    }

    /**
     * The adapter gets this activity, the stamp limit, the stamped list and the PrePay state in
     * that order. Points cards skip the grid and write the collected points into the counter,
     * which showUI makes visible.
     */
    private void createStampBox() {

        List<Object> params = new ArrayList<>();
        params.add(this);
        params.add(mOfferMaxStamps);
        params.add(mOfferStamped);
        params.add(mPrePayCardState);
        if (mOfferType.equals("Points")) {
            TextView pointsTextView = findViewById(R.id.stampcard_pointsCollected);
            pointsTextView.setText(mOfferPointsCollected.toString());
        } else {
            stampsBox = findViewById(R.id.stamps_box_grid);
            stampsBox.setExpanded(true);
            stampsBox.setAdapter(new StampBoxAdapter(params));
        }


    }

    @SuppressLint("UseValueOf")
    private void joinThisOffer() {
        UIHelpers.showProgressDialog(this);
        String token = FilesManager.getInstance(this).retrieveTokenFile();
        Integer offerId = ApplicationManager.getInstance().getSelectedOfferId();
        Integer venueId = ApplicationManager.getInstance().getSelectedVenueId();
        String latitude = ApplicationManager.getInstance().getLatitude();
        String longitude = ApplicationManager.getInstance().getLongitude();


        List<Object> params = new ArrayList<>();
        params.add(C.kAppWhiteLabelName);
        params.add(new String(token));
        params.add(new Integer(offerId));
        params.add(new Integer(venueId));
        params.add(new String(latitude));
        params.add(new String(longitude));

        API_JoinAnOffer api = new API_JoinAnOffer();
        try {
            api.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unshared offers stamp here. A shared offer goes to the venue list when the distance is above
     * 2.0, for example 3.5; at 2.0 or below it stamps here.
     */
    private void moveToVenueList() {
        if (!mIsSharedOffer) {
                stampButtonClicked();
        }
        else {
            if (mDistanceToVenue >2.0) {
                moveToStampCardScreenVenueList();
            }
            else {
                stampButtonClicked();
            }
        }

    }

    /**
     * Counts each press in ApplicationManager, then picks the stamping screen. QR cards with the
     * beacon option go to the points screen for Points or to checkMultipleOffer otherwise; QR
     * cards without it go to quick scan. Beacon cards take the same Points split. Any other stamp
     * type goes to the points screen for Points, to checkMultipleOffer when the beacon option is
     * "YES", and otherwise to stamp mate.
     */
    private void stampButtonClicked() {


        int cameFromStampCardScreen = ApplicationManager.getInstance().getCameFromStampScreen();
        ApplicationManager.getInstance().setCameFromStampScreen(cameFromStampCardScreen +1);


        if (mStampType.equals("QR Code")) {
            if (mOfferHasBeaconOption.equals("YES")) {
                if (mOfferType.equals("Points")) {
                    moveToSelectNumberOfPointsScreen();
                }else { checkMultipleOffer();}
            } else {
                moveToQuickScanScreen();
            }

        } else if (mStampType.equals("Beacon")) {


            if (mOfferType.equals("Points")) {
                moveToSelectNumberOfPointsScreen();
            }
            else {checkMultipleOffer();}

        } else if (mOfferType.equals("Points")){
            moveToSelectNumberOfPointsScreen();
        }
        else if (mOfferHasBeaconOption.equals("YES")) {
            checkMultipleOffer();
        } else {
            moveToStampMateScreen();
        }
    }

    private void moveToStampCardScreenVenueList() {
        dataAlreadyLoaded = false;
        Intent intent = new Intent(this, StampCardScreenVenueList.class);
        startActivity(intent);
    }

    /**
     * Turns off the support library's shifting animation so that every bottom item keeps its label
     * and width.
     */
    public static class BottomNavigationViewHelper {
        @SuppressLint("RestrictedApi")
        public static void removeShiftMode(BottomNavigationView view) {
            // The menu view is the navigation view's first child.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            try {
                // The shifting flag is private, so it is set through reflection, and access is
                // closed again afterwards.
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);
                // Each item is also told not to shift. Reapplying its checked state makes the item
                // redraw with the new setting.
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    item.setShifting(false);
                    // set once again checked value, so view will be updated

                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("BottomNav", "Unable to get shift mode field", e);
            } catch (IllegalAccessException e) {
                Log.e("BottomNav", "Unable to change value of shift mode", e);
            }
        }
    }
}
