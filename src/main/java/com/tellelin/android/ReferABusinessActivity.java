/*
 * Fetches a page address from the refer-a-business API and shows it in a web view. onCreate starts
 * the request behind a progress dialog. The API then calls back into one of two methods.
 * loadDataSuccess reads the address from the reply message and hands it to loadWebView from
 * GenericScreen. loadDataFail shows a generic alert instead.
 */
package com.tellelin.android;

import android.os.Bundle;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_ReferABusinessScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ReferABusinessActivity extends GenericScreen implements IAPICall {


    String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_card_screen_about_others);

        loadData();

    }

    /**
     * Requests the page URL; the web view is loaded on success.
     */
    void loadData() {
        UIHelpers.showProgressDialog(this);

        String userToken = FilesManager.getInstance(this).retrieveTokenFile();

        List<Object> params = new ArrayList<>();

        // Posted as an ordered list: the white-label name first, then the stored user token.
        params.add(C.kAppWhiteLabelName);
        params.add(new String(userToken));

        API_ReferABusinessScreen referABusinessScreen = new API_ReferABusinessScreen();
        try {
            referABusinessScreen.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataSuccess(API_Generic api) {

        UIHelpers.hideProgressDialog(this);
        API_ReferABusinessScreen obj = (API_ReferABusinessScreen) api;
        // Kept in mUrl as well as passed on, so the address stays on the activity after loading.
        mUrl = obj.getMessage();
        loadWebView(mUrl);
    }

    @Override
    public void loadDataFail(API_Generic api) {

        UIHelpers.hideProgressDialog(this);
        SMAlert.showGenericMessage(this);
    }

}
