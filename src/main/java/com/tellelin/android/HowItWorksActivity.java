package com.tellelin.android;

import android.os.Bundle;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_HowItWorksScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Fetches the how-it-works page address from the server and shows it in the web view. The progress
 * dialog opens before the request and closes in both callbacks.
 */
public class HowItWorksActivity extends GenericScreen implements IAPICall {
    String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_card_screen_about_others);

        loadData();
    }

    void loadData() {
        UIHelpers.showProgressDialog(this);

        String token = FilesManager.getInstance(this).retrieveTokenFile();

        List<Object> parms = new ArrayList<Object>();
        // Request parameters go in a fixed order: app name first, then the stored token.
        parms.add(C.kAppWhiteLabelName);
        parms.add(new String(token));

        API_HowItWorksScreen theHowItWorksScreen = new API_HowItWorksScreen();
        try {
            theHowItWorksScreen.postData(parms, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataSuccess(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        // The response message is used as a URL, not as display text.
        mUrl = ((API_HowItWorksScreen) data).getMessage();

        loadWebView(mUrl);
    }

    @Override
    public void loadDataFail(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        SMAlert.showGenericMessage(this);
    }
}
