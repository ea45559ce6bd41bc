/*
 * Signs in a user whose email the previous screen found on the server, using the email passed in
 * the Email extra and a typed password. Login first makes sure the advertising ID is known,
 * fetching it in the background when none is cached, then posts the email with a SHA-256 hash of
 * the password and the device data. After a yes/no dialog, the forgot-password control generates a
 * random password and posts it together with its hash. Both requests call back into
 * loadDataSuccess, which tells the replies apart by type; after a successful sign-in the token is
 * saved and the task is reset to the bootstrap screen.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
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

public class SignInScreenActivityExist extends GenericScreen implements IAPICall
{
    private AsyncTask<Void, Void, String> task;
    /**
     * Created fresh on each login tap and filled with the advertising ID before signTheUserIn
     * reads it; null until the first tap.
     */
    private DeviceInformationData deviceInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_screen_exist);

        Button forgotMyPasswordButton = (Button) findViewById(R.id.forgotMyPasswordText);

        forgotMyPasswordButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Perform action on click
                forgotMyPasswordButtonClicked(v);
            }
        });
    }

    /**
     * An empty password stops here with an alert; any non-empty one goes on, and the advertising
     * ID step runs before the request is sent.
     */
    public void logInButtonClicked(View view)
    {
        EditText passwordText = (EditText) findViewById(R.id.passwordText);

        String password = passwordText.getText().toString();

        if (password.length() == 0)
        {
            SMAlert.show(getResources().getString(R.string.kPasswordRequired), this);
            return;
        }

        deviceInformation = new DeviceInformationData(this);

        registerInBackground();
    }

    /**
     * Same lookup as the quick-start path: a cached, non-empty ID other than N-A is used at once;
     * otherwise the ID is fetched in the background and signTheUserIn runs from onPostExecute.
     */
    private void registerInBackground()
    {
        String adid = ApplicationManager.getInstance().getAdid();

        if (adid == null || adid.equals("N-A") || adid.equals(""))
        {
            task = new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... params)
                {
                    String msg = null;

                    AdvertisingIdClient.Info adInfo = null;

                    try
                    {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    }
                    catch (GooglePlayServicesNotAvailableException e)
                    {
                        e.printStackTrace();
                    }
                    catch (GooglePlayServicesRepairableException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // If the lookup failed, adInfo is null, so getId throws and is caught; null is
                    // then cached and sent as the ID.
                    try
                    {
                        msg = adInfo.getId();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return msg;
                }

                @Override
                protected void onPostExecute(String adid)
                {
                    ApplicationManager.getInstance().setAdid(adid);
                    deviceInformation.setmDeviceAdvertisingIdentifier(adid);
                    signTheUserIn();
                }
            };

            task.execute();
        }
        else
        {
            deviceInformation.setmDeviceAdvertisingIdentifier(adid);
            signTheUserIn();
        }
    }

    /**
     * Takes the email from the intent, not from a field on this screen, so a missing or invalid
     * extra shows the alert and ends here.
     */
    public void forgotMyPasswordButtonClicked(View view)
    {
        final String email = getIntent().getStringExtra("Email");

        if (!UIHelpers.isValidEmail(email))
        {
            SMAlert.show(getResources().getString(R.string.kValidEmailRequired), this);
            return;
        }
        else
        {
            final String str = getResources().getString(R.string.SendANewPassword) + " " + email;

            if (!isFinishing()) // if the main app screen is still alive...
            {
                new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE).setTitleText("").setCustomImage(R.drawable.info_icon).setContentText(str).setConfirmText(getResources().getString(R.string.kYES)).setCancelText(getResources().getString(R.string.kNO)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        // On yes, a 12-character password is made and hashed with SHA-256, and
                        // both the plain value and its hash are posted with the email.
                        sDialog.dismissWithAnimation();

                        String newPassword = generateNewPassword();
                        String hashedPassword = EncryptionManager.getInstance().sha256(newPassword);

                        // send API call
                        postForgotMyPassword(email, newPassword, hashedPassword);
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.cancel();
                    }
                })
                        .showCancelButton(true).show();
            }
        }
    }

    /**
     * Builds the password one character at a time, each drawn uniformly from the 62 letters and
     * digits with SecureRandom; the result is always 12 characters, one of 62^12 possible values.
     */
    private String generateNewPassword()
    {
        final int CODE_SIZE = 12;
        final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        int n = 0;
        String password = "";

        SecureRandom r = new SecureRandom( );
        for (int i = 0; i < CODE_SIZE; i++)
        {
            n = r.nextInt(CHARACTERS.length()); // any of the 62 letters and digits
            password += CHARACTERS.charAt(n); // adding to the password every char seperated
        }

        return password;
    }

    /**
     * Posts the email, plain password, hash and app name in that order; loadDataSuccess shows the
     * reply's message.
     */
    private void postForgotMyPassword(String email, String password, String hashedPassword)
    {
        UIHelpers.showProgressDialog(this);

        List<Object> values = new ArrayList<Object>();
        values.add(new String(email));
        values.add(new String(password));
        values.add(new String(hashedPassword));
        values.add(C.kAppWhiteLabelName);

        API_ForgotMyPassword api = new API_ForgotMyPassword();

        try
        {
            api.postData(values, this);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the email from the intent and the password from its field when sending, and sends only
     * the SHA-256 hash of the password, after the app name and email and before the device JSON.
     */
    private void signTheUserIn()
    {
        UIHelpers.showProgressDialog(this);

        EditText passwordText = (EditText) findViewById(R.id.passwordText);
        String email = getIntent().getStringExtra("Email");
        String password = passwordText.getText().toString();
        String sha256password = EncryptionManager.getInstance().sha256(password);

        List<Object> values = new ArrayList<Object>();
        values.add(C.kAppWhiteLabelName);
        values.add(new String(email));
        values.add(new String(sha256password));
        values.add(deviceInformation.toJSON());

        API_SignInScreen api = new API_SignInScreen();

        api.setContext(this);

        try
        {
            api.postData(values, this);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the dialog first for either reply, then branches on the reply's type.
     */
    @Override
    public void loadDataSuccess(API_Generic data)
    {
        UIHelpers.hideProgressDialog(this);

        if (data instanceof API_SignInScreen)
        {
            API_SignInScreen obj = (API_SignInScreen) data;

            // An ERROR status shows the server's message and keeps the user here; a status other
            // than ERROR or OK does nothing more.
            if (obj.getStatus().equals("ERROR"))
            {
                SMAlert.show(obj.getMessage(), this);
            }
            else if (obj.getStatus().equals("OK"))
            {
                // A value other than N-A means quick start left the anonymous marker; it is reset
                // to N-A now that a real account is signed in.
                if (!FilesManager.getInstance(this).retrieveAnonymousFile().equals("N-A")) // Anonymous account
                {
                    FilesManager.getInstance(this).writeAnonymousFile("N-A");
                    FilesManager.getInstance(this).retrieveAnonymousFile();
                }

                // The new token replaces any stored one, including an anonymous account's, before
                // the task is reset.
                String token = obj.getUserToken();
                FilesManager.getInstance(this).writeTokenFile(token);
                moveToBootstrap();
            }
        }
        else if (data instanceof API_ForgotMyPassword) // API returns forgot my password API result (email + password)
        {
            API_ForgotMyPassword obj = (API_ForgotMyPassword) data;

            // Shows the reply's message centred, whatever its status.
            SMAlert.showCenterScreen(obj.getMessage(), this);
        }
    }

    /**
     * Only hides the dialog; the user stays on this screen with no message.
     */
    @Override
    public void loadDataFail(API_Generic data)
    {
        UIHelpers.hideProgressDialog(this);
    }

    /**
     * CLEAR_TASK with NEW_TASK removes this screen and the earlier sign-in screens, so Back from
     * bootstrap does not return here.
     */
    private void moveToBootstrap()
    {
        Intent newScreen = new Intent(this, BootstrapScreenActivity.class);
        newScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newScreen);
    }
}
