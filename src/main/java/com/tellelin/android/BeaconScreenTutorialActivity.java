/*
 * Tutorial screen that plays the move animation on the phone image; its complete button opens the
 * beacon screen and then runs this screen's back handling.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class BeaconScreenTutorialActivity extends GenericScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacon_tutorial_screen);

        // false lets each added animation keep its own interpolator.
        AnimationSet tutorialAnimationSet = new AnimationSet(false);
        tutorialAnimationSet.addAnimation(AnimationUtils.loadAnimation(this,R.anim.move));

        ImageView beaconPhoneTurIcon = (ImageView) findViewById(R.id.tutorial_phone);
        beaconPhoneTurIcon.startAnimation(tutorialAnimationSet);

        tutorialAnimationSet.start();
    }

    /**
     * Public and taking a View, the signature a layout onClick attribute requires.
     */
    public void completeButtonClicked(View v) {
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        startActivity(intent);
        onBackPressed();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }

}
