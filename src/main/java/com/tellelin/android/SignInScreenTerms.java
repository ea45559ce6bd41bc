/*
 * Terms notice shown during sign-in: its log-in button restarts the app at the bootstrap screen in
 * a cleared task, and its tap-here link opens the full terms screen.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SignInScreenTerms extends GenericScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_terms);
    }


    public void logInButtonClicked(View view) {

        moveToBootstrap();
    }
    public void tapHereClicked(View view) {

        moveToTermsOpen();
    }

    /*
     * Move to screen's methods
     */

    private void moveToBootstrap() {
        Intent intent = new Intent(this, BootstrapScreenActivity.class);
        // CLEAR_TASK with NEW_TASK drops this screen and everything beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void moveToTermsOpen() {
        Intent intent = new Intent(this, TermsAndConditionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

}
