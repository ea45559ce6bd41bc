/*
 * Runs the first sign-in step: the user either enters an email, which the server checks to decide
 * whether they go to the existing-account or the new-account screen, or taps quick start, which
 * reuses a stored token or creates an anonymous account. Both paths post through API classes that
 * call back into loadDataSuccess or loadDataFail through IAPICall, and one callback handles both
 * kinds of reply by telling apart their runtime types. A progress dialog is shown before each
 * request and hidden in the callbacks. The anonymous path first needs the advertising ID, which is
 * fetched off the main thread when ApplicationManager has none cached and is stored in
 * mDeviceInformation before the request is posted.
 */
package com.tellelin.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tellelin.apicalls.API_CreateAccountScreen;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_SignInCheck;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.DeviceInformationData;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class SignInScreenActivity extends GenericScreen implements IAPICall
{
    /**
     * Holds the last advertising ID lookup started by registerInBackground.
     */
    private AsyncTask<Void, Void, String> task;
    private String language;
    /**
     * Device details sent with anonymous account creation; built in onCreate and given its
     * advertising ID in registerInBackground before createAnonymousAccount reads it.
     */
    private DeviceInformationData mDeviceInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_screen);

        ApplicationManager.getInstance().setAroundBeaconsList();

        language = Locale.getDefault().getLanguage();
        // Typeface
        Typeface oswaldTypeFace = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Oswald-Medium.ttf");

        ((TextView) findViewById(R.id.rewarding)).setTypeface(oswaldTypeFace);

        Log.d("Dev Debug", "sign_in_screen.onCreate()");

        mDeviceInformation = new DeviceInformationData(this);
    }

    /**
     * Click handler: an email that fails UIHelpers.isValidEmail gets an alert and nothing is sent;
     * otherwise the sign-in check starts.
     */
    public void logInButtonClicked(View view)
    {
        EditText emailText = (EditText) findViewById(R.id.emailText);

        String email = emailText.getText().toString();

        if (!UIHelpers.isValidEmail(email))
        {
            SMAlert.show(getResources().getString(R.string.kValidEmailRequired), this);
            return;
        }

        signTheUserIn();
    }

    /**
     * Posts the white-label name and the typed email to the sign-in check; the reply arrives in
     * loadDataSuccess, which picks the next screen, and the progress dialog shown here is hidden
     * there or in loadDataFail.
     */
    private void signTheUserIn()
    {
        UIHelpers.showProgressDialog(this);

        EditText emailText = (EditText) findViewById(R.id.emailText);

        String email = emailText.getText().toString();

        DeviceInformationData deviceInformation = new DeviceInformationData(this);

        // The list carries no keys, so whoever receives it can tell the values apart only by
        // position: keep the app name first and the email second.
        List<Object> values = new ArrayList<Object>();
        values.add(C.kAppWhiteLabelName);
        values.add(new String(email));

        API_SignInCheck api = new API_SignInCheck();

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
     * Handles both replies this screen requests and tells them apart with instanceof: an
     * account-creation reply from quick start and a sign-in check reply from the email path.
     */
    @Override
    public void loadDataSuccess(API_Generic data)
    {
        if (data instanceof API_CreateAccountScreen) // New user create account success
        {
            API_CreateAccountScreen obj = (API_CreateAccountScreen) data;

            if (obj != null)
            {
                if (obj.getStatus().equals("ERROR"))
                {
                    SMAlert.show(obj.getMessage(), this);
                }
                else if (obj.getStatus().equals("OK"))
                {
                    // The new token and the Anonymous marker are saved before leaving, so a later
                    // quick start finds a token and SignInScreenActivityExist can see that an
                    // anonymous account was used.
                    String token = obj.getUserToken();

                    FilesManager.getInstance(this).writeTokenFile(token);

                    FilesManager.getInstance(this).writeAnonymousFile("Anonymous");

                    popToRootView();
                }
            }
            else
            {
                // error
                SMAlert.show(getResources().getString(R.string.NetworkError), this);
            }
        }

        // Read again because the reply carries no email; the value is whatever the field holds
        // when the reply arrives.
        EditText emailText = (EditText) findViewById(R.id.emailText);
        String email = emailText.getText().toString();

        // Runs for either reply type, so the dialog shown by signTheUserIn or
        // quickStartButtonClicked is hidden in both cases.
        UIHelpers.hideProgressDialog(this);

        if (data instanceof API_SignInCheck)
        {
            API_SignInCheck obj = (API_SignInCheck) data;

            if (obj != null)
            {
                // The check's status picks the route: ERROR sends the email on to the new-account
                // screen, OK sends it to the password screen for an existing account, and any
                // other status leaves the user here.
                if (obj.getStatus().equals("ERROR"))
                {
                    Intent newA = new Intent(this, SignInScreenActivityNewA.class);
                    newA.putExtra("Email", email);
                    startActivity(newA);
                }
                else if (obj.getStatus().equals("OK"))
                {
                    Intent exist = new Intent(this, SignInScreenActivityExist.class);
                    exist.putExtra("Email", email);
                    startActivity(exist);
                }
            }
            else
            {
                // error
                SMAlert.show(getResources().getString(R.string.NetworkError), this);
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK clears the current task, so Back cannot return to the sign-in
     * screens.
     */
    private void popToRootView()
    {
        startActivity(new Intent(this, BootstrapScreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void loadDataFail(API_Generic data)
    {
        UIHelpers.hideProgressDialog(this);
    }

    /**
     * Records the current time in milliseconds as the start time, then goes straight to bootstrap
     * when a token is stored or else creates an anonymous account.
     */
    public void quickStartButtonClicked(View view)
    {
        UIHelpers.showProgressDialog(this);

        long stm = System.currentTimeMillis();
        FilesManager.getInstance(this).writeStartTimeFile(String.valueOf(stm));

        String token = FilesManager.getInstance(this).retrieveTokenFile();

        // Any value other than N-A, even an empty string, counts as a stored token and skips
        // account creation.
        if (token.equals("N-A")) // no token in phone local memory
        {
            // create a new Anonymous account in server

            registerInBackground();
        }
        else
        {
            // move to client home screen
            UIHelpers.hideProgressDialog(this);
            popToRootView();
        }
    }

    /**
     * Uses the advertising ID cached in ApplicationManager when one is set; when it is null, empty
     * or N-A, fetches it on a background thread first. In both cases createAnonymousAccount runs
     * only after the ID is in mDeviceInformation.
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

                    // The Play services lookup blocks and must not run on the main thread, hence
                    // doInBackground; any failure is printed and leaves adInfo null.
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

                    // With adInfo null, getId throws, the exception is caught and null is
                    // returned; that null is then cached and sent as the ID.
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

                // Runs on the main thread after the lookup finishes, updating the cache, then the
                // device data, then sending the request.
                @Override
                protected void onPostExecute(String adid)
                {
                    ApplicationManager.getInstance().setAdid(adid);
                    mDeviceInformation.setmDeviceAdvertisingIdentifier(adid);
                    createAnonymousAccount();
                }
            };

            task.execute();
        }
        else
        {
            mDeviceInformation.setmDeviceAdvertisingIdentifier(adid);
            createAnonymousAccount();
        }
    }

    private void createAnonymousAccount()
    {
        postCreateAccount("", "", "", "", "", Long.toString(System.currentTimeMillis()) + "@anon.example", "", mDeviceInformation);
    }

    /**
     * Packs nine values in a fixed order: seven strings, the device data as JSON, then the app
     * name; the reply arrives in loadDataSuccess as an API_CreateAccountScreen.
     */
    private void postCreateAccount(String firstname, String lastName, String ageRange, String maritalStatus, String numberOfKids, String emailAddress, String facebookID, DeviceInformationData deviceInformation)
    {
        List<Object> values = new ArrayList<Object>();

        values.add(new String(firstname));
        values.add(new String(lastName));
        values.add(new String(ageRange));
        values.add(new String(maritalStatus));
        values.add(new String(numberOfKids));
        values.add(new String(emailAddress));
        values.add(new String(facebookID));
        values.add(deviceInformation.toJSON());
        values.add(C.kAppWhiteLabelName);

        API_CreateAccountScreen api = new API_CreateAccountScreen();

        try
        {
            api.postData(values, this);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
