/*
 * Fetches the privacy policy address from the server and shows it in a web view. onCreate sets the
 * layout and posts a request carrying only the white label name; on success the reply's message is
 * passed to loadWebView as the URL, while a failure hides the progress dialog and shows the
 * generic error.
 */
package com.tellelin.android;

import android.os.Bundle;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_PrivacyPolicyScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PrivacyPolicyActivity extends GenericScreen implements IAPICall {
	String mUrl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.stamp_card_screen_about_others);
        
		loadData();
	}
	
	
	void loadData(){
		UIHelpers.showProgressDialog(this);
		FilesManager.getInstance(this).retrieveTokenFile();
		List<Object> generatedParams = new ArrayList<Object>();
		generatedParams.add(C.kAppWhiteLabelName);
		API_PrivacyPolicyScreen apiInfo = new API_PrivacyPolicyScreen();
		try {
			apiInfo.postData(generatedParams, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void loadDataSuccess(API_Generic data) {
		UIHelpers.hideProgressDialog(this);
		API_PrivacyPolicyScreen apiInfo = (API_PrivacyPolicyScreen) data;
		// The reply's message field holds the URL that is kept in mUrl and loaded.
		mUrl = apiInfo.getMessage();
		loadWebView(mUrl);
	}


	@Override
	public void loadDataFail(API_Generic data) {
		UIHelpers.hideProgressDialog(this);
		SMAlert.showGenericMessage(this);
	}
}
