/*
 * Runs a scratch card whose outcome is known before scratching; the outcome and the image
 * addresses come from ScratchCardData in ApplicationManager. The screen stays hidden behind a
 * progress dialog while the background and then the win or lose overlay load, each with a bundled
 * fallback; only then is the scratch listener attached. Once more than 60 percent is scratched, a
 * losing card closes the screen after a delay and a winning card posts a reward request. A reply
 * that carries a reward leads through dialogs to redeeming, registering or closing. Redeeming sets
 * the my-rewards validation flag and opens the quick-scan or beacon screen.
 */
package com.tellelin.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.clock.scratch.ScratchView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tellelin.android_v2.models.RewardData;
import com.tellelin.android_v2.models.ScratchCardData;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_ScratchCardGameWin;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ScratchCardActivity extends GenericScreen implements IAPICall{

    String text;
    private String mPercentFormat;
    private ScratchView mScratchView;
    /**
     * Becomes true when the delayed resolution is scheduled, so later progress callbacks do not
     * schedule it again.
     */
    private Boolean checkData = false;
    private Integer mVenueId;
    private Integer mOfferId;
    /**
     * Unboxed in plain if tests, so ScratchCardData must supply a non-null value.
     */
    private Boolean mIsWinningInScratch;
    private String mScratchCardWin ;
    private String mScratchCardLost;
    private String mScratchCardReward;
    private String mtext;
    private String mScratchCardBackground;
    private String mScratchCardScratch;
    private ImageView mScratchImage;
    private ImageView mScratchBackground;
    /**
     * Starts as an empty RewardData and is replaced by the reward from a successful win reply
     * before redeeming reads its customer reward id.
     */
    private RewardData mSelectedReward = new RewardData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratch_card);

        // Cleared on entry; moveToCongratulationScreen sets it to true when a win is redeemed.
        ApplicationManager.getInstance().setMyRewardsValidation(false);

        mPercentFormat = getString(R.string.scratch_percent);

        mScratchView = (ScratchView) findViewById(R.id.scratch_view);
        mScratchView.setWatermark(R.drawable.scratch);

        mScratchView.setEraserSize(150f);
        mScratchImage = (ImageView) findViewById(R.id.scratch_image);
        mScratchBackground = (ImageView) findViewById(R.id.scratch_background);

        Intent intent = getIntent();
        // getExtras is dereferenced directly, so the starting intent must carry extras; a missing
        // id key reads as 0.
        Bundle bundle = intent.getExtras();
        mVenueId = bundle.getInt("mVenueId");
        mOfferId = bundle.getInt("mOfferId");

        ScratchCardData  scratchData = ApplicationManager.getInstance().getScratchCardData();
        mIsWinningInScratch = scratchData.getmIsWinningInScratch();
        mScratchCardWin = scratchData.getmScratchCardWin();
        mScratchCardLost = scratchData.getmScratchCardLost();
        mScratchCardReward = scratchData.getmScratchCardReward();
        mScratchCardBackground = scratchData.getmScratchCardBackground();
        mScratchCardScratch = scratchData.getmScratchCardScratch();

        checkWin();
    }

    private void checkWin(){

        UIHelpers.showProgressDialog(this);
        // Hidden until showUI, so the card cannot be scratched before its images are in place.
        findViewById(R.id.scratchcard_screenLayout).setVisibility(View.INVISIBLE);

        // The background is loaded first. loadOutcomeImage runs from both callbacks, so the overlay loads
        // only after the background, and a failed background falls back to the bundled card.
        if (mScratchCardBackground != null) {
            ImageLoader.getInstance().displayImage(mScratchCardBackground, mScratchBackground, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mScratchBackground.setImageResource(R.drawable.card);
                    loadOutcomeImage();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadOutcomeImage();
                }

            });
        }
        else {
            mScratchBackground.setImageResource(R.drawable.card);
            loadOutcomeImage();
        }
    }

    private void loadOutcomeImage(){

        // The image under the scratch layer follows the preset result: the win image or scratch1
        // for a win, otherwise the lost image or scratch2. Every branch ends in showUI, whether
        // the download succeeds, fails, or is skipped for a null or empty address.
        if (mIsWinningInScratch) {
            if (mScratchCardWin != null && !mScratchCardWin.isEmpty()) {
                ImageLoader.getInstance().displayImage(mScratchCardWin, mScratchImage, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mScratchImage.setImageResource(R.drawable.scratch1);
                        showUI();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showUI();
                    }

                });
            }
            else {
                mScratchImage.setImageResource(R.drawable.scratch1);
                showUI();
            }
        }
        else {
            if (mScratchCardLost != null && !mScratchCardLost.isEmpty()) {
                ImageLoader.getInstance().displayImage(mScratchCardLost, mScratchImage, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mScratchImage.setImageResource(R.drawable.scratch2);
                        showUI();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showUI();
                    }

                });
            }
            else {
                mScratchImage.setImageResource(R.drawable.scratch2);
                showUI();
            }
        }
    }

    private void showUI(){

        findViewById(R.id.scratchcard_screenLayout).setVisibility(View.VISIBLE);
        UIHelpers.hideProgressDialog(this);

        // The listener is attached only here, after both images have settled.
        mScratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onProgress(int percent) {
                // mPercentFormat must yield a bare integer, since the text is parsed back with
                // parseInt, which throws NumberFormatException on anything else.
                text = String.format(mPercentFormat,percent);

                int i = Integer.parseInt(text);

                // once more than 60% is scratched, resolve the card after a short delay
                if(i > 60 && !checkData) {
                    // A Handler built with no looper argument binds to the current thread's
                    // looper, so the runnable runs on the thread that delivered the progress
                    // callback.
                    Handler handler = new Handler();
                    // Example: a callback at 61 percent posts this runnable to run 2500 ms later.
                    // checkData is set right after, so callbacks at 62 or 80 percent post nothing
                    // more.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A winning card asks the server for its reward; a losing one just
                                // closes the screen. Exceptions from either path are printed
                                // rather than thrown.
                                if (mIsWinningInScratch) {

                                    loadData();
                                }
                                else
                                    finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2500);
                    checkData = true;
                }
            }
            @Override
            public void onCompleted(View view) {
            }
        });
    }

    private void loadData(){

        String userToken = FilesManager.getInstance(this).retrieveTokenFile();
        List<Object> params = new ArrayList<>();
        // Posted in this order: white-label name, user token, offer id, venue id, with both ids
        // sent as strings.
        params.add(C.kAppWhiteLabelName);
        params.add(new String(userToken));
        params.add(String.valueOf(mOfferId));
        params.add(String.valueOf(mVenueId));

        API_ScratchCardGameWin reg = new API_ScratchCardGameWin();
        try {
            reg.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataSuccess(API_Generic api) {

        UIHelpers.hideProgressDialog(this);
        if (api instanceof API_ScratchCardGameWin){

            API_ScratchCardGameWin scratch = (API_ScratchCardGameWin)api;

            // mtext is taken from the message only when the status is exactly OK. An ERROR or any
            // other status leaves it as it was, possibly null, for the winner dialog.
            if (!scratch.getStatus().equals("ERROR")) {
                if (scratch.getStatus().equals("OK")) {
                    mtext = scratch.getMessage();
                }
            }

            // Only a winning card leads on to the winner dialog; a losing reply closes the screen.
            if (mIsWinningInScratch) {
                // A reply with no reward is reported as a failure, so a success carries one.
                if (scratch.getRewards() != null) {
                    mSelectedReward = scratch.getRewards();
                    moveToScratchCardWinScreen();
                }
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void loadDataFail(API_Generic api) {

        UIHelpers.hideProgressDialog(this);
        SMAlert.showGenericMessage(this);
        // Back is ignored here, so the screen closes itself once the reward cannot be had.
        finish();
    }

    void moveToScratchCardWinScreen() {

        // Showing a dialog on an activity that is finishing fails with a window token error, so
        // the dialog is skipped in that case.
        if (!isFinishing()) {
            // Confirm leads to checkRedeem; cancel, labelled as saving to my rewards, does nothing
            // here but close this screen.
            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getResources().getString(R.string.Winner))
                    .setContentText(mtext)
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
        }
    }

    private void checkRedeem() {

        String anony = FilesManager.getInstance(this).retrieveAnonymousFile();

        // Only the exact value N-A goes straight to the redeem prompt; any other stored value
        // first asks the user to register.
        if (anony.equals("N-A")) {
            redeemNow();
        } else {

            checkanony();
        }



    }

    private void checkanony() {



        // Yes sends the user to sign-in while this screen stays open; No closes it.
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

                        // Declining registration closes the scratch screen without redeeming.
                        sDialog.cancel();
                        finish();
                    }
                })
                .showCancelButton(true)
                .show();
    }

    private void moveToRegister() {

        // Ordered before startActivity, so the marker is stored by the time SignInScreenActivity
        // starts.
        FilesManager.getInstance(this).writeAnonymousFileRedeem("Redeem");

        FilesManager.getInstance(this).retrieveAnonymousFileRedeem();

        Intent intent = new Intent(this, SignInScreenActivity.class);
        startActivity(intent);
    }

    private void redeemNow() {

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
                        // The next screen is started before this one finishes, so the user lands
                        // on it rather than on the screen below.
                        moveToCongratulationScreen();
                        finish();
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
    }

    private void moveToCongratulationScreen() {

        // Set before the branch below reads it back, marking the next screen as reached from a
        // redeemed reward. The selected customer reward id comes from mSelectedReward.
        ApplicationManager.getInstance().setMyRewardsValidation(true);
        ApplicationManager.getInstance().setSelectedCustomerRewardId(mSelectedReward.getCustomerRewardId());

        Boolean FromMyRewards = ApplicationManager.getInstance().getMyRewardsValidation();

        if (FromMyRewards) {

            // With a stamp type selected, the beacon option picks the screen: exactly NO opens
            // quick scan, exactly YES opens the beacon screen, and any other value opens nothing.
            // Without a stamp type nothing opens.
            if (ApplicationManager.getInstance().getSelectedStampType() != null) {

                String offerHasBeaconOption = ApplicationManager.getInstance().getOfferHasBeaconOption();

                if (offerHasBeaconOption.equals("NO")) {
                    moveToQuickScanScreen();
                }
                else if (offerHasBeaconOption.equals("YES")) {

                    moveToBeaconScreen();
                }
            }
        } else {
            // Reached only if the flag reads back as false from ApplicationManager.
            Intent intent = new Intent(this, CongratulationsScreenActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void moveToQuickScanScreen() {

        // Overrides the quick-scan navigation of GenericScreen to open
        // QuickStampScreenActivity_before.
        Intent intent = new Intent(this, QuickStampScreenActivity_before.class);
        startActivity(intent);
    }

    private void moveToBeaconScreen() {

        Intent intent = new Intent(this,BeaconScreenActivity.class);
        // The flag goes as the string True, not as a boolean extra.
        intent.putExtra("FromMyRewards", "True");
        startActivity(intent);
    }

    /**
     * Back is ignored, so the screen is left only through the scratch outcome, a dialog choice or a
     * failed reward request.
     */
    @Override
    public void onBackPressed() {
    }
}
