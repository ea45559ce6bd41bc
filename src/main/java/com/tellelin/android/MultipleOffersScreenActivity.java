/*
 * Lists the offers for the venue selected in ApplicationManager. onCreate sets up the image loader
 * and calls loadData, which posts the white-label name, the token and the venue id through
 * API_MultipleOffersScreen. On success the returned offers are appended to mOffers, shown through
 * MultipleOffersListAdapter and made clickable. Tapping an item stores its venue and offer ids in
 * ApplicationManager and opens the stamp card screen, and a failure shows a generic alert.
 */
package com.tellelin.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tellelin.android_v2.models.Offer2Data;
import com.tellelin.android_v2.ui.MultipleOffersListAdapter;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_MultipleOffersScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MultipleOffersScreenActivity extends GenericScreen implements IAPICall {
    private List<Offer2Data> mOffers = new ArrayList<Offer2Data>();
    private ArrayAdapter<Offer2Data> mListAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_offers_screen);

        //Create an instance of ImageLoader.
        UIHelpers.initImageLoader(this);
        Log.d("Dev Debug", "MultipleOffersScreenActivity.onCreate()");

        loadData(1);
    }

    /**
     * The annotation silences the lint warning for the explicit new Integer below.
     */
    @SuppressLint("UseValueOf")
    private void loadData(int page){
        UIHelpers.showProgressDialog(this);

        String token = FilesManager.getInstance(this).retrieveTokenFile();
        Integer venueId = ApplicationManager.getInstance().getSelectedVenueId();

        // Parameter order is white-label name, token, then venue id.
        List<Object> parms = new ArrayList<Object>();
        parms.add(C.kAppWhiteLabelName);
        parms.add(new String(token));
        parms.add(new Integer(venueId));

        API_MultipleOffersScreen theMultipleOffersScreen = new API_MultipleOffersScreen();
        try {
            theMultipleOffersScreen.postData(parms, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataSuccess(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        // Parse Offers from presentation model that was created in the API.

        API_MultipleOffersScreen multipleOffersScreenData = (API_MultipleOffersScreen) data;
        // The returned offers are copied into a new list before being appended, so mOffers never
        // shares the API's list. mOffers only grows, so a second success would add the same offers
        // again.
        List<Offer2Data> tInitialList = new ArrayList<>(multipleOffersScreenData.getOffers());
        mOffers.addAll(tInitialList);

        populateList();
        registerForClickEvent();
    }

    @Override
    public void loadDataFail(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        SMAlert.showGenericMessage(this);
    }

    private void populateList() {
        // Each success builds a new adapter over the same mOffers list and looks up the list view
        // by its id.
        mListAdapter = new MultipleOffersListAdapter(this, mOffers);
        mListView = (ListView) findViewById(R.id.multipleOffersListView);
        mListView.setAdapter(mListAdapter);
    }

    private void registerForClickEvent() {
        mListView = (ListView) findViewById(R.id.multipleOffersListView);
        // The clicked position indexes mOffers directly. This holds because the adapter was built
        // on that same list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelected(position);
            }
        });
    }

    private void itemSelected(Integer position){
        Offer2Data offerData = mOffers.get(position);

        // The ids go through ApplicationManager, because the Intent that starts the stamp card
        // carries no extras.
        ApplicationManager.getInstance().setSelectedVenueId(offerData.getVenueId());
        ApplicationManager.getInstance().setSelectedOfferId(offerData.getOfferId());

        moveToStampCardScreen();
    }

    private void moveToStampCardScreen(){
        startActivity(new Intent(this, StampCardScreenActivity.class));
    }

}
