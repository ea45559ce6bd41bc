package com.tellelin.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tellelin.android_v2.models.OfferData;
import com.tellelin.android_v2.ui.MyOffersListAdapter;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_MyOffersScreen;
import com.tellelin.apicalls.API_RetrieveDeals;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.GeoLocationManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Lists the deals near the user, then the offers the user has joined, one page at a time as the
 * list is scrolled to its end. Tapping one opens its stamp card.
 */
public class MyOffersScreenActivity extends GenericScreen implements IAPICall {
    private List<OfferData> mOffers = new ArrayList<OfferData>();
    private ArrayAdapter<OfferData> mListAdapter;
    private ListView mListView;
    private int mPage = 0;
    /**
     * A request is in flight; scrolling does not ask for another page meanwhile.
     */
    private Boolean mLoading = false;
    private Boolean mEndOfList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_offers_screen);

        UIHelpers.initImageLoader(this);

        mListView = (ListView) findViewById(R.id.myOffersListView);
        registerForClickEvent();
        registerForScrollEvent();

        loadDeals();
    }

    /**
     * Positional list: app name, token, longitude, latitude. Longitude comes before latitude.
     */
    private List<Object> requestParams() {
        List<Object> parms = new ArrayList<Object>();
        parms.add(C.kAppWhiteLabelName);
        parms.add(new String(FilesManager.getInstance(this).retrieveTokenFile()));
        parms.add(new String(GeoLocationManager.getInstance(this).getLongitude()));
        parms.add(new String(GeoLocationManager.getInstance(this).getLatitude()));
        return parms;
    }

    private void loadDeals() {
        mLoading = true;
        UIHelpers.showProgressDialog(this);

        API_RetrieveDeals retrieveDeals = new API_RetrieveDeals();
        try {
            retrieveDeals.postData(requestParams(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseValueOf")
    private void loadData(int page) {
        mLoading = true;
        UIHelpers.showProgressDialog(this);

        List<Object> parms = requestParams();
        parms.add(new Integer(page));

        API_MyOffersScreen myOffersScreen = new API_MyOffersScreen();
        try {
            myOffersScreen.postData(parms, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The deals come first and are followed by page 1 of the joined offers. A page shorter than
     * the server's page size is the last one.
     */
    @Override
    public void loadDataSuccess(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        mLoading = false;

        if (data instanceof API_RetrieveDeals) {
            mOffers.addAll(((API_RetrieveDeals) data).getOffers());
            loadData(1);
            return;
        }

        API_MyOffersScreen myOffersScreen = (API_MyOffersScreen) data;
        List<OfferData> newRecords = new ArrayList<OfferData>(myOffersScreen.getOffers());
        mOffers.addAll(newRecords);
        mPage++;
        mEndOfList = newRecords.size() < myOffersScreen.getOffersPerPage();

        if (mOffers.size() == 0) {
            SMAlert.showCenterScreen(myOffersScreen.getNotJoinedOffersMessage(), this);
        } else if (!mEndOfList) {
            SMAlert.show(myOffersScreen.getScrollDownForMoreMessage(), this);
        } else if (mPage > 1) {
            SMAlert.show(myOffersScreen.getEndOfListMessage(), this);
        }

        populateList();
    }

    @Override
    public void loadDataFail(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        mLoading = false;
        SMAlert.showGenericMessage(this);
    }

    /**
     * The adapter is rebuilt for each page; the list stays at the row it showed.
     */
    private void populateList() {
        int position = mListView.getFirstVisiblePosition();
        mListAdapter = new MyOffersListAdapter(this, mOffers);
        mListView.setAdapter(mListAdapter);
        mListView.setSelection(position);
    }

    private void registerForClickEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSelected(position);
            }
        });
    }

    /**
     * The next page loads once the last row is on screen.
     */
    private void registerForScrollEvent() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mLoading && !mEndOfList) {
                    loadData(mPage + 1);
                }
            }
        });
    }

    /**
     * The selection is stored in ApplicationManager before the stamp card screen starts, as in
     * MultipleOffersScreenActivity.
     */
    private void itemSelected(Integer position) {
        OfferData offerData = mOffers.get(position);

        ApplicationManager.getInstance().setSelectedOfferId(offerData.getOfferId());
        ApplicationManager.getInstance().setSelectedVenueId(offerData.getVenueId());

        startActivity(new Intent(this, StampCardScreenActivity.class));
    }
}
