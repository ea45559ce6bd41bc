/*
 * Email-and-password sign-in screen with a forgot-password flow. Log-in checks for a valid email
 * and a non-empty password, then posts the app name, email, SHA-256 password hash and device JSON;
 * an "OK" reply stores the token and restarts at the bootstrap screen. Forgot-password asks for
 * confirmation, generates a random 12-character password and posts it with its hash, then shows
 * the server's message. A progress dialog is shown before each request and hidden in both
 * callbacks, and the Back key closes the app.
 */
package com.tellelin.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelin.apicalls.API_ForgotMyPassword;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_SignInScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.DeviceInformationData;
import com.tellelin.helpers.EncryptionManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SignInScreenActivityOld extends GenericScreen implements IAPICall {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_screen_old);
        Log.d("Robin Debug", "sign_in_screen.onCreate()");

        TextView forgotPasswordTextView = (TextView) findViewById(R.id.forgotMyPasswordText);
        // The text view has its click handler set in code, and it forwards to the same method a
        // button would call.
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                forgotMyPasswordButtonClicked(v);
            }
        });


    }

    public void logInButtonClicked(View view) {
        EditText userNameTextView = (EditText) findViewById(R.id.emailText);
        EditText passwordTextView = (EditText) findViewById(R.id.passwordText);
        String userName = userNameTextView.getText().toString();
        String password = passwordTextView.getText().toString();
        // The email is checked first, so only one alert appears; the password is checked only once
        // the email is valid.
        if (!UIHelpers.isValidEmail(userName)) {
            SMAlert.show(getResources().getString(R.string.kValidEmailRequired), this);
            return;
        }
        if (password.length() == 0) {
            SMAlert.show(getResources().getString(R.string.kPasswordRequired), this);
            return;
        }
        // signTheUserIn reads the fields from the views again rather than taking the values
        // checked here.
        signTheUserIn();
    }

    public void createNewAccountButtonClicked(View view) {

        Intent createAccountIntent = new Intent(this, CreateAccountScreenActivity.class);
        startActivity(createAccountIntent);
    }

    public void forgotMyPasswordButtonClicked(View view) {
        EditText userNameTextView = (EditText) findViewById(R.id.emailText);
        // Final so the dialog's YES listener can read it.
        final String email = userNameTextView.getText().toString();
        if (!UIHelpers.isValidEmail(email)) {
            SMAlert.show(getResources().getString(R.string.kValidEmailRequired), this);
            return;
        }
        String messageText = String.format("%s%s", "Send a new password to\n", email);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageText);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A password is generated only on YES; NO just closes the dialog.
                String newPassword = generateNewPassword();
                String hashedNewPassword = EncryptionManager.getInstance().sha256(newPassword);

                postForgotMyPassword(email, newPassword, hashedNewPassword);
            }

        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private String generateNewPassword() {
        // 62 characters: 26 upper-case letters, 26 lower-case letters and 10 digits.
        final String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom r = new SecureRandom();
        String newPassword = "";
        // Twelve draws of an index from 0 to 61, so index 0 picks 'A' and index 61 picks '9',
        // giving 62^12 possible passwords.
        for (int i = 0; i < 12; i++) {
            int m = r.nextInt(characters.length());
            newPassword = newPassword + characters.charAt(m);
        }
        return newPassword;
    }

    private void postForgotMyPassword(String email, String password, String encryptedPassword) {
        UIHelpers.showProgressDialog(this);
        // Posted in order: email, plain new password, its hash, app name.
        List<Object> params = new ArrayList<Object>();
        params.add(new String(email));
        params.add(new String(password));
        params.add(new String(encryptedPassword));
        params.add(C.kAppWhiteLabelName);
        API_ForgotMyPassword endPoint = new API_ForgotMyPassword();
        try {
            endPoint.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void signTheUserIn() {
        UIHelpers.showProgressDialog(this);
        EditText emailTextView = (EditText) findViewById(R.id.emailText);
        EditText passwordTextView = (EditText) findViewById(R.id.passwordText);
        String email = emailTextView.getText().toString();
        String password = passwordTextView.getText().toString();
        String encryptedPassword = EncryptionManager.getInstance().sha256(password);

        DeviceInformationData deviceInfo = new DeviceInformationData(this);
        List<Object> params = new ArrayList<Object>();
        // Posted in order: app name, email, hashed password, device JSON.
        params.add(C.kAppWhiteLabelName);
        params.add(new String(email));
        params.add(new String(encryptedPassword));
        params.add(deviceInfo.toJSON());
        API_SignInScreen endPoint = new API_SignInScreen();
        // Of the two endpoints here, only the sign-in one is given the context.
        endPoint.setContext(this);
        try {
            endPoint.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void moveToBootstrap() {
        Intent intent = new Intent(this, BootstrapScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /*
     * Interface methods
     */
    @Override
    public void loadDataSuccess(API_Generic api_generic) {
        // Hidden first, so every reply closes the progress dialog whatever its type or status.
        UIHelpers.hideProgressDialog(this);
        if (api_generic instanceof API_SignInScreen) {
            API_SignInScreen api_signin = (API_SignInScreen) api_generic;

            // A status other than "ERROR" or "OK" does nothing beyond closing the dialog.
            if (api_signin.getStatus().equals("ERROR")) {
                SMAlert.show(api_signin.getMessage(), this);
            } else if (api_signin.getStatus().equals("OK")) {

                String userToken = api_signin.getUserToken();
                FilesManager.getInstance(this).writeTokenFile(userToken);
                moveToBootstrap();
            }
        } else if (api_generic instanceof API_ForgotMyPassword) {
            API_ForgotMyPassword api_forgotMyPassword = (API_ForgotMyPassword) api_generic;

            // The server's message is shown whatever the forgot-password status was.
            SMAlert.showCenterScreen(api_forgotMyPassword.getMessage(), this);
        }
    }


    @Override
    public void loadDataFail(API_Generic api_generic) {
        // A failure only closes the dialog; no message is shown.
        UIHelpers.hideProgressDialog(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        // Back closes the whole app through ApplicationManager instead of returning to an earlier
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ApplicationManager.getInstance().closeTheApp(this);

        }

        return super.onKeyDown(keyCode, event);
    }
}
