/*
 * Collects the remaining registration details (phone, postcode and country) and submits them with
 * the name, email and password passed in through the launching intent. On creation it requests the
 * country list, and when that request succeeds the spinner is filled and given a listener.
 * Pressing register first makes sure an advertising identifier is known, looking it up on a
 * background thread when the cached one is missing, then calls signIn. signIn either creates a new
 * account or upgrades the stored anonymous one, depending on the anonymous file. In both
 * successful cases the returned token is written to file and the app restarts at the bootstrap
 * screen.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.tellelin.apicalls.API_CountriesList;
import com.tellelin.apicalls.API_CreateAccountScreen;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_UpdateAnonymous;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.DeviceInformationData;
import com.tellelin.helpers.EncryptionManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SignInScreenActivityNewB extends GenericScreen implements IAPICall{
        /**
         * Device details sent with account creation; built in onCreate and given the advertising
         * identifier before signIn runs.
         */
        private DeviceInformationData mDeviceInformation;
    /**
     * Background advertising-id lookup, replaced with a new task each time register is pressed
     * while no usable identifier is cached.
     */
    private AsyncTask<Void, Void, String> task;
    /**
     * Replaced as a whole by the server's country list on success, and empty until then.
     */
    private List<String> mCountries = new ArrayList<String>();

    /**
     * Stays null until the country list arrives, which is why signIn checks it before reading the
     * selection.
     */
    private Spinner mCountrySpinner;

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.sign_in_screen_new_b);
        // The reply to this request is handled in loadDataSuccess, which is what fills the
        // spinner.
        loadCountriesListFromServer();
        mDeviceInformation = new DeviceInformationData(SignInScreenActivityNewB.this);



    }



    public void termsOnClick(View view) {
        moveToTermsOpen();
    }

    public void privacyOnClick(View view) {
        moveToPrivacy();
    }

    private void moveToTermsOpen() {
        Intent intent = new Intent(this, TermsAndConditionsActivity.class);
        // NEW_TASK together with CLEAR_TOP brings an existing terms screen forward and closes the
        // screens above it instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    private void moveToPrivacy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /*
     * Functions download data from Server
     */

    private void loadCountriesListFromServer() {

        // The country list call takes no arguments, so an empty parameter list is posted.
        ArrayList<Object> params = new ArrayList<Object>();
        API_CountriesList api_countriesList = new API_CountriesList();
        try {
            api_countriesList.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks are empty, so picking a country has no immediate effect; the choice is read
     * later in signIn through getSelectedItem.
     */
    public void addListenerOnSpinnerItemSelection() {


        mCountrySpinner = (Spinner) findViewById(R.id.countrySpinner);

        mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void addCountriesOnSpinner() {


        mCountrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        // The adapter is backed by this new list, so replacing mCountries later does not change
        // what the spinner shows.
        List<String> list = new ArrayList<String>();

        for (int i = 0;i<mCountries.size();i++){
            list.add(mCountries.get(i));
        }


        // simple_spinner_item draws the closed spinner, and the dropdown resource set below styles
        // the open list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(dataAdapter);



    }


    /*
     * Interface methods
     */

    @Override
    public void loadDataSuccess(API_Generic api_generic) {

        // Each type is tested separately, so this one callback serves all three requests this
        // screen sends.
        if (api_generic instanceof API_CountriesList) {


            mCountries = ((API_CountriesList)api_generic).getCountries();

            addCountriesOnSpinner();
            addListenerOnSpinnerItemSelection();

        }

        if (api_generic instanceof API_CreateAccountScreen) {
            API_CreateAccountScreen api_account = (API_CreateAccountScreen) api_generic;

            // A status other than "ERROR" or "OK" matches neither branch and nothing happens.
            if (api_account.getStatus().equals("ERROR")) {
                SMAlert.show(api_account.getMessage(), this);

            } else if (api_account.getStatus().equals("OK")) {

                String userToken = api_account.getUserToken();
                // The token is on file before popToRootView starts the new task.
                FilesManager.getInstance(this).writeTokenFile(userToken);


                popToRootView();
            }
        }
        if (api_generic instanceof API_UpdateAnonymous) {

            API_UpdateAnonymous api_anonymous = (API_UpdateAnonymous) api_generic;

            if (api_anonymous.getStatus().equals("ERROR")) {

                SMAlert.show(api_anonymous.getMessage(), this);

            } else if (api_anonymous.getStatus().equals("OK")) {
                // A pending "Redeem" marker becomes "RedeemRegister" once the anonymous user
                // registers; any other value is left unchanged.
                if (FilesManager.getInstance(this).retrieveAnonymousFileRedeem().equals("Redeem")) {

                    FilesManager.getInstance(this).writeAnonymousFileRedeem("RedeemRegister");
                }

                // Writing "N-A" marks the user as no longer anonymous, so the next signIn takes
                // the create-account branch.
                FilesManager.getInstance(this).writeAnonymousFile("N-A");
                FilesManager.getInstance(this)
                        .retrieveAnonymousFile();

                String userToken = api_anonymous.getUserToken();
                FilesManager.getInstance(this).writeTokenFile(userToken);

                popToRootView();
            }
        }
    }

    private void popToRootView() {

        Intent intent = new Intent(this, BootstrapScreenActivity.class);
        // CLEAR_TASK with NEW_TASK empties the whole back stack, so Back from the bootstrap screen
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void loadDataFail(API_Generic api_generic) {
        // Every failed request shows the same generic message, whichever call failed.
        SMAlert.showGenericMessage(this);
    }

    /*
     * Button click
     */

    public void registerButtonClicked(View v) {

        registerInBackground();
    }

    /*
     * Private Functions
     */

    private void registerInBackground() {

        String adIdentifier = ApplicationManager.getInstance().getAdid();
        // Null, "N-A" and the empty string all count as unknown and trigger a fresh lookup; any
        // other value is used as is.
        if (adIdentifier == null || adIdentifier.equals("N-A") || adIdentifier.equals("")) {

            task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // getAdvertisingIdInfo blocks, so it runs in doInBackground, off the main
                    // thread.
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String adid = null;

                    try {

                        // If the lookup failed, adInfo is null, the resulting exception is caught
                        // here and null is returned.
                        adid = adInfo.getId();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return adid;
                }

                @Override
                protected void onPostExecute(String adid) {
                    // Runs on the main thread; a null result is cached as null, so the next press
                    // repeats the lookup.
                    ApplicationManager.getInstance().setAdid(adid);
                    mDeviceInformation.setmDeviceAdvertisingIdentifier(adid);
                    // signIn runs whether or not the lookup produced an identifier.
                    signIn();
                }
            };

            task.execute();

        } else {
            mDeviceInformation.setmDeviceAdvertisingIdentifier(adIdentifier);
            signIn();
        }
    }

    public void signIn() {
        EditText phoneText = (EditText) findViewById(R.id.mobilenumberText);
        EditText postCodeText = (EditText) findViewById(R.id.postcodeText);





        // Name, email and password come from the launching intent, while phone and postcode come
        // from this screen.
        String email_str = getIntent().getStringExtra("Email");
        String firstname_str = getIntent().getStringExtra("FirstName");
        String lastname_str = getIntent().getStringExtra("LastName");
        String password_str = getIntent().getStringExtra("Password");
        String phoneNumber_str = phoneText.getText().toString();
        String postCode_str = postCodeText.getText().toString();
        // Country stays empty if the list never loaded or nothing is selected.
        String country_str = "";

        if (mCountrySpinner!=null && mCountrySpinner.getSelectedItem()!=null){
            country_str = mCountrySpinner.getSelectedItem().toString();
        }






        // "N-A" means there is no anonymous account to upgrade, so a new account is created; any
        // other value upgrades the anonymous account named by the stored token.
        if (FilesManager.getInstance(this).retrieveAnonymousFile()
                .equals("N-A")) {

            postCreateAccount(firstname_str, lastname_str, phoneNumber_str, postCode_str, country_str, email_str,
                    password_str, mDeviceInformation);
        } else {

            postUpdateAnonymous(C.kAppWhiteLabelName, FilesManager.getInstance(this)
                            .retrieveTokenFile(), firstname_str, lastname_str, phoneNumber_str, postCode_str, country_str,
                    email_str, password_str);
        }
    }

    /*
     * Web service calls
     */

    private void postUpdateAnonymous(String appName, String userToken,
                                     String firstName, String lastName, String phone,
                                     String postCode,String country,
                                     String email, String password) {



        // Only the SHA-256 hash of the password is posted, never the plain text.
        String hashedPass = EncryptionManager.getInstance().sha256(password);

        // Entries are added in a fixed order: app name, token, first name, last name, phone,
        // postcode, country, email, hashed password.
        List<Object> params = new ArrayList<Object>();
        // An absent intent extra reaches here as null, and new String(null) throws a
        // NullPointerException.
        params.add(new String(appName));
        params.add(new String(userToken));
        params.add(new String(firstName));
        params.add(new String(lastName));

        params.add(new String(phone));
        params.add(new String(postCode));
        params.add(new String(country));

        params.add(new String(email));
        params.add(new String(hashedPass));
        API_UpdateAnonymous api_updateAnonymous = new API_UpdateAnonymous();
        try {
            api_updateAnonymous.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void postCreateAccount(String firstName, String lastName, String phone, String postCode ,String country,String email, String password,
                                   DeviceInformationData deviceInfo) {
        String hashedPass = EncryptionManager.getInstance().sha256(password);
        // The order here differs from the update call: no app name or token, and the device JSON
        // comes last.
        List<Object> params = new ArrayList<Object>();

        params.add(new String(firstName));
        params.add(new String(lastName));
        params.add(new String(phone));
        params.add(new String(postCode));
        params.add(new String(country));
        params.add(new String(email));
        params.add(new String(hashedPass));
        // The device JSON carries the advertising identifier set in registerInBackground.
        params.add(deviceInfo.toJSON());

        API_CreateAccountScreen api_createAccount = new API_CreateAccountScreen();
        try {
            api_createAccount.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
