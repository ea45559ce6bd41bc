/*
 * Shows the scratch-card reward image, titled with mtext from the starting intent, then returns to
 * the stamp card screen. The layout stays hidden behind a progress dialog until the image has
 * loaded, failed or been skipped. Every one of those outcomes ends in showUI. Both the button and
 * Back go through moveToStampCardScreen.
 */
package com.tellelin.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tellelin.helpers.UIHelpers;

public class ScratchCardWinActivity extends GenericScreen {

    String mtext;
    String mScratchCardReward;
    ImageView mScratchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scratch_card_win);
        // Universal Image Loader must be initialised before ImageLoader.getInstance().displayImage
        // is used in hideUI.
        UIHelpers.initImageLoader(this);

        mScratchImage = (ImageView) findViewById(R.id.scratchcard_win);

        hideUI();

    }

    private void hideUI() {

        UIHelpers.showProgressDialog(this);

        findViewById(R.id.scratchcard_win_screenLayout).setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        // Extras must be present. A missing key gives a null string, which for the image address
        // falls back to scratch3.
        Bundle bundle = intent.getExtras();
        mScratchCardReward = bundle.getString("mScratchCardReward");
        mtext = bundle.getString("mtext");

        setTitle(mtext);

        // A null or empty address skips the download; a failed download also shows the bundled
        // scratch3 image.
        if (mScratchCardReward != null && !mScratchCardReward.isEmpty()) {

            ImageLoader.getInstance().displayImage(mScratchCardReward, mScratchImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mScratchImage.setImageResource(R.drawable.scratch3);
                    showUI();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    showUI();
                }

            });
        }
        else {
            mScratchImage.setImageResource(R.drawable.scratch3);
            showUI();
        }
    }

    private void showUI(){

        UIHelpers.hideProgressDialog(this);
        findViewById(R.id.scratchcard_win_screenLayout).setVisibility(View.VISIBLE);
    }

    public void getItButtonClicked(View v){
        moveToStampCardScreen();
    }

    void moveToStampCardScreen() {

        Intent intent = new Intent(ScratchCardWinActivity.this, StampCardScreenActivity.class);

        // The screen finishes as it opens the stamp card screen, so Back from there does not
        // return to this reward.
        finish();

        startActivity(intent);

        finish();
    }

    @Override
    public void onBackPressed() {

        moveToStampCardScreen();
    }
}
