/*
 * Registers a new account. onCreate requests the country list, and its response fills the country
 * spinner. The register button validates the form, takes the chosen country, hashes the password
 * and posts the account; both responses arrive through loadDataSuccess and are told apart by type.
 * On an OK status the returned token is saved and BootstrapScreenActivity is started in a cleared
 * task, so startup runs again with the new token. On ERROR the server message is shown and the
 * form stays.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tellelin.apicalls.API_CountriesList;
import com.tellelin.apicalls.API_CreateAccountScreen;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.DeviceInformationData;
import com.tellelin.helpers.EncryptionManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CreateAccountScreenActivity extends GenericScreen implements IAPICall
{
	private final String dTAG = "CreateAccountScreenActivity";
	
	/**
	 * Built in onCreate and read only when the account is posted, as the JSON in the last
	 * parameter.
	 */
	private DeviceInformationData mDeviceInformation = null;
	private List<String> mCountries = new ArrayList<String>();
	private Spinner mCountrySpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account_screen);
		
		loadCountriesListFromServer();
		
		mDeviceInformation = new DeviceInformationData(this);
	}

	/**
	 * Sends an empty parameter list; the reply arrives as an API_CountriesList in loadDataSuccess.
	 */
	private void loadCountriesListFromServer()
	{
	
		ArrayList<Object> params = new ArrayList<Object>();

		API_CountriesList request = new API_CountriesList();
		try
		{
			request.postData(params, this);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks are empty; the selected country is read from the spinner in
	 * registerButtonClicked instead.
	 */
	public void addListenerOnSpinnerItemSelection()
	{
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
	
	/**
	 * Copies mCountries into a new list for the adapter. With no countries the spinner has nothing
	 * selected, and the country is sent as "".
	 */
	private void addCountriesOnSpinner()
	{
		mCountrySpinner =  (Spinner) findViewById(R.id.countrySpinner);

		List<String> list = new ArrayList<String>();
		for ( int i=0; i<mCountries.size(); i++ )
		{
			list.add(mCountries.get(i));
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCountrySpinner.setAdapter(dataAdapter);
	}
	
	@Override
	public void loadDataSuccess(API_Generic response)
	{
		if(response instanceof API_CountriesList)
		{
			API_CountriesList responseData = (API_CountriesList) response;
			mCountries = responseData.getCountries();
			
			addCountriesOnSpinner();
			addListenerOnSpinnerItemSelection();
		}
		
		// The status is compared only with "ERROR" and "OK"; any other value does nothing and
		// leaves the form on screen.
		if(response instanceof API_CreateAccountScreen)
		{
			API_CreateAccountScreen responseData = (API_CreateAccountScreen)response;
			if ( responseData.getStatus().equals("ERROR") ) {
            	SMAlert.show(responseData.getMessage(), this);
            }
            else if ( responseData.getStatus().equals("OK") ) {
                String token = responseData.getUserToken();
                // The token is written before the restart, so BootstrapScreenActivity finds it in
                // the token file when it starts its chain.
                FilesManager.getInstance(this).writeTokenFile(token);
                popToRootView();
            }
		}
		
	}
	
	private void popToRootView()
	{
		Intent bootstrapActivity = new Intent(this, BootstrapScreenActivity.class);
		// Clears the task, so BootstrapScreenActivity starts again as its only screen.
		bootstrapActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(bootstrapActivity);
	}
	
	/**
	 * Any failure, for the country list or the account, only shows the generic message. The
	 * spinner stays without countries, or the form stays filled in.
	 */
	@Override
	public void loadDataFail(API_Generic response)
	{
        SMAlert.showGenericMessage(this);
	}
	
	public void registerButtonClicked(View view) {
		EditText firstNameText = (EditText) findViewById(R.id.firstNameText);
		EditText lastNameText = (EditText) findViewById(R.id.lastNameText);
		EditText mobileNumberText = (EditText) findViewById(R.id.mobileNumberText);
        EditText postcodeText = (EditText) findViewById(R.id.postcodeText);
        EditText emailText = (EditText) findViewById(R.id.emailText);
        EditText confirmEmailText = (EditText) findViewById(R.id.confirmEmailText);
        EditText passwordText = (EditText) findViewById(R.id.passwordText);

       	String firstNameStr = firstNameText.getText().toString();
	    String lastNameStr = lastNameText.getText().toString();
	    String mobileNumberStr = mobileNumberText.getText().toString();
	    String postcodeStr = postcodeText.getText().toString();
	    String emailStr = emailText.getText().toString();
	    String confirmEmailStr = confirmEmailText.getText().toString();
	    String passwordStr = passwordText.getText().toString();
	    
	    if ( passesValidation(firstNameStr, lastNameStr, mobileNumberStr, postcodeStr, emailStr, confirmEmailStr, passwordStr) == false ) {
	    	return;
	    }
        // mCountrySpinner is set only in addCountriesOnSpinner. Before the countries response, after
        // it failed or with no countries, the country is sent empty.
        String selectedCountryStr = "";
        if (mCountrySpinner != null && mCountrySpinner.getSelectedItem() != null) {
            selectedCountryStr = mCountrySpinner.getSelectedItem().toString();
        }
        postCreateAccount(firstNameStr, lastNameStr, mobileNumberStr, postcodeStr, selectedCountryStr, emailStr, passwordStr, mDeviceInformation);
    }

    private void postCreateAccount(String firstNameStr, String lastNameStr, String mobileNumberStr,
			String postcodeStr, String selectedCountryStr,  String emailStr, String passwordStr,
			DeviceInformationData deviceInformation) {

		// Only the value from EncryptionManager.sha256 is sent in place of the password; the plain
		// password is not added to the parameters.
		String hashedPasswordStr = EncryptionManager.getInstance().sha256(passwordStr);
		
		// Positional order: first name, last name, mobile, postcode, country, email, password
		// hash, device information JSON. The confirm-email field is not sent.
		List<Object> params = new ArrayList<Object>();
	    params.add(new String(firstNameStr));
	    params.add(new String(lastNameStr));
	    params.add(new String(mobileNumberStr));
        params.add(new String(postcodeStr));
	    params.add(new String(selectedCountryStr));
	   
	    params.add(new String(emailStr));
	    params.add(new String(hashedPasswordStr));
	    params.add(deviceInformation.toJSON());
	    
	    API_CreateAccountScreen request = new API_CreateAccountScreen();
		try
		{
			request.postData(params, this);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks run in order, and the first failure shows its message and stops. Example: with both
	 * email fields empty, the user sees the email-required message, not the mismatch one; an
	 * ill-formed email is reported only after the password check passes. Only zero length is
	 * tested, so a field of spaces passes the required checks.
	 */
	private boolean passesValidation(String firstNameStr, String lastNameStr, String mobileNumberStr, String postcodeStr, String emailStr, String confirmEmailStr, String passwordStr)
	{
		if ( firstNameStr.length() == 0 ) {
			return showValidationError(getResources().getString(R.string.kFirstNameRequired));
		}
		if ( lastNameStr.length() == 0 ) {
			return showValidationError(getResources().getString(R.string.kLastNameRequired));
		}
		if ( mobileNumberStr.length() == 0 ) {
			return showValidationError(getResources().getString(R.string.kMobileNumberRequired));
		}
		if ( postcodeStr.length() == 0 ) {
			return showValidationError(getResources().getString(R.string.kPostcodeRequired));
		}
		
		if ( emailStr.length() == 0 ) {
			return showValidationError(getResources().getString(R.string.kEmailRequired));	
		}

		if ( emailStr.equals(confirmEmailStr) == false ) {
			return showValidationError(getResources().getString(R.string.kEmailAndConfirmEmailDontMatch));	
		}

		if ( passwordStr.length() == 0 ) {
			return showValidationError(getResources().getString(R.string.kPasswordRequired));	
		}
		if (UIHelpers.isValidEmail(emailStr) == false) {
			return showValidationError(getResources().getString(R.string.kValidEmailRequired));	
		}

		return true;
	}
	
	/**
	 * Always returns false, so each validation check can return its result directly.
	 */
	private boolean showValidationError(String error)
	{
		SMAlert.show(error, this);
		return false;
	}
}
