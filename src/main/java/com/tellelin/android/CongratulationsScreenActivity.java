/*
 * Shows the result of redeeming the selected reward. onCreate hides the layout and posts the
 * token, location, venue and reward to the server. loadDataSuccess fills in the venue name,
 * address, issue date, logo and offer title, adds the FlipCount countdown and reveals the layout
 * with a particle effect. For a "Deal" offer the reveal waits for the second deal image: a loaded
 * image goes through showUIDeal, a failed load through showUI. A null offer type shows the generic
 * message, and the layout stays hidden.
 */
package com.tellelin.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.plattysoft.leonids.ParticleSystem;
import com.tellelin.apicalls.API_CongratulationsScreen;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.FlipCount;
import com.tellelin.helpers.GeoLocationManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CongratulationsScreenActivity extends GenericScreen implements IAPICall {
    String mMessage = "";
    /**
     * Both fields are filled from the response. showUIDeal reads mDealImage2, so it must be set
     * before the image load starts.
     */
    private String mOfferType = null, mDealImage2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.congratulations_screen);
        UIHelpers.initImageLoader(this);
        hideUI();
        loadData();
        ApplicationManager.getInstance().setMyRewardsValidation(false);
    }

    /**
     * The layout stays invisible until a response arrives, so the empty views are not shown. The
     * deal image stays gone unless showUIDeal finds one.
     */
    private void hideUI() {
        findViewById(R.id.congratulations_screenLayout).setVisibility(View.INVISIBLE);
        ImageView dealIV = (ImageView) findViewById(R.id.stampcard_dealImage2);
        dealIV.setVisibility(View.GONE);
    }

    private void showUI() {
        findViewById(R.id.congratulations_screenLayout).setVisibility(View.VISIBLE);
        RelativeLayout relativeRoot = (RelativeLayout) findViewById(R.id.congratulations_top);
        // Leonids particle system: up to 2000 icon particles, each living 3,000,000 ms, with
        // speeds between 0.1 and 0.3, emitted from the top layout at three per second.
        new ParticleSystem(this, 2000, R.drawable.my_rewards_icon, 3000000L)
                .setSpeedRange(0.1f, 0.3f)
                .emit(relativeRoot, 3);
    }

    private void showUIDeal() {
        findViewById(R.id.congratulations_screenLayout).setVisibility(View.VISIBLE);
        // The URL counts only when it is non-null, non-empty and not the literal text "null". Then
        // the deal image and the congratulations block replace the top and info blocks; otherwise
        // this reveals the layout just as showUI does.
        if (mDealImage2 != null && !mDealImage2.isEmpty() && !mDealImage2.equals("null")) {
            ImageView dealIV = (ImageView) findViewById(R.id.stampcard_dealImage2);
            dealIV.setVisibility(View.VISIBLE);
            View congrats = findViewById(R.id.congratulations_congratulationsLayout);
            congrats.setVisibility(View.VISIBLE);
            congrats = findViewById(R.id.congratulations_topLayout);
            congrats.setVisibility(View.GONE);
            congrats = findViewById(R.id.congratulations_infoLayout);
            congrats.setVisibility(View.GONE);
        }
        RelativeLayout relativeRoot = (RelativeLayout) findViewById(R.id.congratulations_top);
        new ParticleSystem(this, 2000, R.drawable.my_rewards_icon, 3000000L)
                .setSpeedRange(0.1f, 0.3f)
                .emit(relativeRoot, 3);
    }

    /**
     * Public with a single View argument, the signature used for click handlers named in a layout.
     * Clears the alternative-scan flag before closing.
     */
    public void completeButtonClicked(View view) {
        ApplicationManager.getInstance().setAlternativeScan(false);
        closeThisScreen();
    }

    @SuppressLint("UseValueOf")
    private void loadData() {
        UIHelpers.showProgressDialog(this);

        String token = FilesManager.getInstance(this).retrieveTokenFile();
        String lat = GeoLocationManager.getInstance(this).getLatitude();
        String lon = GeoLocationManager.getInstance(this).getLongitude();

        Integer customerRewardId = ApplicationManager.getInstance().getSelectedCustomerRewardId();
        Integer venueId = ApplicationManager.getInstance().getSelectedVenueId();

        List<Object> params = new ArrayList<Object>();
        params.add(C.kAppWhiteLabelName);
        params.add(new String(token));
        params.add(new Integer(customerRewardId));
        params.add(lat);
        params.add(lon);
        params.add(new Integer(venueId));

        String fromMyRewards = ApplicationManager.getInstance().getFromMyRewards();
        if (fromMyRewards == null) {
            params.add("");
        }
        else {
            params.add(fromMyRewards);
        }


        API_CongratulationsScreen request = new API_CongratulationsScreen();
        try {
            request.postData(params, this);
            // Cleared only after the request was handed off, so the marker applies to this one
            // request; if postData throws, the marker is kept.
            ApplicationManager.getInstance().setFromMyRewards("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataSuccess(API_Generic response) {
        // Casts without a type check, since API_CongratulationsScreen is the only request this
        // screen makes.
        UIHelpers.hideProgressDialog(this);

        API_CongratulationsScreen responseData = (API_CongratulationsScreen) response;
        mOfferType = responseData.getOfferType();

        TextView venueNameText = (TextView) findViewById(R.id.congratulations_venueName);
        venueNameText.setText(responseData.getVenueName());

        String address = responseData.getVenueAddress();
        TextView addressText = (TextView) findViewById(R.id.congratulations_address);
        addressText.setText(address);

        String dateAtVenue = responseData.getDateAtVenue();
        TextView dateText = (TextView) findViewById(R.id.timeAndDateTextView);
        // The issue-date label is followed by the date in bold, parsed as HTML.
        CharSequence sequence = Html.fromHtml(getResources().getString(R.string.DateOfIssue) + "<b>" + dateAtVenue + "</b>");
        dateText.setText(sequence);

        ImageView venueLogo = (ImageView) findViewById(R.id.congratulations_venueLogo);
        UIHelpers.displayImage(responseData.getVenueLogoUrl(), venueLogo);

        if (mOfferType != null) {
            if (mOfferType.equals("Deal")) {
                final ImageView boostImageView = (ImageView) findViewById(R.id.stampcard_dealImage2);
                mDealImage2 = responseData.getmDealImage2();

                TextView offerTitleText = (TextView) findViewById(R.id.offerTitle);
                offerTitleText.setText(responseData.getOfferName());

                mMessage = responseData.getMessage();
                startCountdown();
                // The reveal happens in these callbacks, not here: a completed load goes to
                // showUIDeal, and a failure goes to showUI without the deal image.
                ImageLoader.getInstance().displayImage(responseData.getmDealImage2(), boostImageView, new SimpleImageLoadingListener() {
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
            } else {
                TextView offerTitleText = (TextView) findViewById(R.id.offerTitle);
                offerTitleText.setText(responseData.getOfferName());
                mMessage = responseData.getMessage();
                startCountdown();
                showUI();
            }
        }
        else {
            SMAlert.showGenericMessage(this);
        }
    }

    @Override
    public void loadDataFail(API_Generic response) {
        UIHelpers.hideProgressDialog(this);
        SMAlert.showGenericMessage(this);
    }

    private void closeThisScreen() {
        this.finish();
    }

    /**
     * Adds a new FlipCount to the container on each call. It is skipped while finishing, and any
     * exception from the transaction is dropped, so the rest of the response handling goes on.
     */
    private void startCountdown() {
        if (isFinishing() != true) {
            try {
                getFragmentManager().beginTransaction().add(R.id.container, new FlipCount()).commit();
            }
            catch (Exception e) {
            }
        }
    }
}
