/*
 * Fetches the terms-and-conditions address from the server and shows it in a web view. onCreate
 * sets the layout and calls loadData, which shows a progress dialog and posts the app name and
 * stored token. The reply arrives through loadDataSuccess, which takes the message as the URL and
 * passes it to loadWebView, or through loadDataFail, which shows a generic error; both hide the
 * progress dialog first.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.webkit.WebView;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_TermsAndConditionsScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TermsAndConditionsActivity extends GenericScreen implements IAPICall {
	
	WebView mWebView;
    /**
     * Empty until a successful reply stores the returned message.
     */
    String mUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.stamp_card_screen_about_others);
        
        loadData();
    }
    
    void loadData() {
        UIHelpers.showProgressDialog(this);
        
        String token = FilesManager.getInstance(this).retrieveTokenFile();
        
        List<Object> params = new ArrayList<Object>();
        // Parameters are positional: app name first, then token.
        params.add(C.kAppWhiteLabelName);
        params.add(new String(token));
        
        API_TermsAndConditionsScreen apiCall = new API_TermsAndConditionsScreen();
        try
        {
            apiCall.postData(params, this);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void loadDataSuccess(API_Generic genericApiCall) {
        UIHelpers.hideProgressDialog(this);
        
        API_TermsAndConditionsScreen api = (API_TermsAndConditionsScreen) genericApiCall;
        mUrl = api.getMessage();

        loadWebView(mUrl);
 
    }

    @Override
    public void loadDataFail(API_Generic genericApiCall) {
        UIHelpers.hideProgressDialog(this);
        
        SMAlert.showGenericMessage(this);
    }
	

}
