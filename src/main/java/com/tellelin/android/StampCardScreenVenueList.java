/*
 * Shows the venues of the selected stamp card in a searchable list and, when one is tapped,
 * fetches that venue's beacons and routes to the stamping screen that fits the stamp type, offer
 * type and prepaid state. onCreate copies those settings and the venue list from
 * ApplicationManager, builds the adapter, then wires the item click and search listeners. A tap
 * stores the venue id and loadBeaconData posts the request. The reply comes back through
 * loadDataSuccess, which saves the beacon lists and then either calls moveToQuickScanScreen or
 * walks the decision tree in stampButtonClicked. The loaded flag stops one reply from routing
 * twice until the screen pauses.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellelin.android_v2.models.BeaconData;
import com.tellelin.android_v2.models.NfcBeaconData;
import com.tellelin.android_v2.models.VenueData;
import com.tellelin.android_v2.ui.StampcardVenueListAdapter;
import com.tellelin.apicalls.API_BeaconScreen_GetBeaconData;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class StampCardScreenVenueList extends GenericScreen implements IAPICall {
	
	private ListView mListView;
    /**
     * Replaced with a new adapter each time populateList runs, so it always wraps the current
     * mVenues.
     */
    private ArrayAdapter<VenueData>	mListAdapter;

    /**
     * These five values are read once in onCreate from ApplicationManager; stampButtonClicked and
     * checkMultipleOffer branch on them.
     */
    private String mStampType = null;
    private String mOfferHasBeaconOption = null;
    private String mOfferType = null;
    private String mPrePayCardState = null;
    private Boolean mAllowMultipleStamps = null;
    
    private Integer venueId;
    /**
     * The list currently shown and indexed by item clicks; a search that finds matches replaces it
     * with the filtered list.
     */
    private List<VenueData> mVenues = new ArrayList<VenueData>();
    private EditText searchVet;
    private TextView reminderInfo;
    /**
     * Full venue list that every search filters from, so narrowing the results once does not
     * shrink the set later searches start with.
     */
    private List<VenueData> mVenuesCopy = new ArrayList<VenueData>();
    /**
     * Set once a beacon reply has been routed, so a further reply does not start a second screen;
     * cleared in onCreate and onPause.
     */
    private boolean loaded = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loaded = false;
        
        // prevent the virtual keyboard from being opened once the venue list is loaded
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        this.setContentView(R.layout.stamp_card_screen_venue_list);
        
        mVenues = ApplicationManager.getInstance().getStampcardVenueList();
        // Venues are shown in the reverse of the order ApplicationManager returns them.
        Collections.reverse(mVenues);

        // Both fields refer to the same list at first; searchItem assigns a new list to mVenues
        // rather than editing it, so mVenuesCopy keeps every venue.
        mVenuesCopy = mVenues;
        mStampType = ApplicationManager.getInstance().getSelectedStampType();
        mOfferHasBeaconOption = ApplicationManager.getInstance().getOfferHasBeaconOption();
        mOfferType = ApplicationManager.getInstance().getmOfferType();
        mPrePayCardState = ApplicationManager.getInstance().getmPrePayCardState();
        mAllowMultipleStamps = ApplicationManager.getInstance().getmAllowMultipleStamps();
        
        reminderInfo     = (TextView) findViewById(R.id.reminderInfo);
        
        // populateList sets mListView and mListAdapter, which searchItem uses, so it runs before
        // the search listeners are attached.
        populateList();
        registerForClickEvent();
        
        // Get to the searchview
        searchVet     = (EditText) findViewById(R.id.search_vet);
        
        View.OnClickListener searchVetClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == searchVet.getId()) {
                	searchVet.setCursorVisible(true);
                }
                
            }
        };
        searchVet.setOnClickListener(searchVetClickListener);
         
        searchVet.addTextChangedListener(new TextWatcher() {
         
            
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                 
            }
 
            
            public void onTextChanged(final CharSequence s, final int arg1, final int arg2, final int arg3) {
                 
                // Each edit filters on the lowercased text, which together with the lowercased
                // venue text makes the search case-insensitive.
                if (s != "") {
                	searchItem(s.toString().toLowerCase());
                } 
            }
 
             
            public void afterTextChanged(final Editable s) {
            }
        });
      
    }
    
    public void searchVetClicked(View v) {
    }
    
    /**
     * Filters from mVenuesCopy, not mVenues, so deleting characters widens the results again; an
     * empty query matches every venue, since every string contains the empty string.
     */
    public void searchItem(String text){
    	 List<VenueData>	mDisplayedList = new ArrayList<VenueData>();
    	 int i =0;
    	 int len = mVenuesCopy.size();
    	 
	     for(i=0; i< len;i++){
	    	 
	    
	    	 if(mVenuesCopy == null || mVenuesCopy.isEmpty()){
	    		 SMAlert.show("No results",this);
	    		 return;
	    	 }
	    	 
	    	 VenueData item = mVenuesCopy.get(i);
	    	 
	    	 String nameText = item.getName(); 
	    	 String fixedSubUrb = item.getSuburb();
	    	 String fullAddress = item.getmAddress();
	    	 // Name, suburb and address are joined with spaces, so one query can span them: name
	    	 // "Cafe Blue", suburb "Fitzroy" and address "1 Smith St" give "cafe blue fitzroy 1
	    	 // smith st", which contains "fitzroy 1".
	    	 String fullText = nameText +" "+ fixedSubUrb + " " + fullAddress;
	 
	    	 if(fullText != null && fullText.toLowerCase().contains(text)){
	    		 mDisplayedList.add(item); // add if found
	    	 }
	    	
	     }
	     
	     // With no matches, mVenues keeps its earlier contents and only the visibility of the list
	     // and the reminder text changes.
	     if (!mDisplayedList.isEmpty()) {
	    	 // we found data then refresh the list immediately
	    	 reminderInfo.setVisibility(View.INVISIBLE);
	    	 mListView.setVisibility(View.VISIBLE);
	    	 mVenues = mDisplayedList;
	    	 mListAdapter.notifyDataSetChanged();
	         // populateList builds a new adapter over the filtered list, so click positions index
	         // the same entries that are on screen.
	         populateList();
	     }else{
	    	 // no data to refresh
	    	 mListView.setVisibility(View.INVISIBLE);
	    	 reminderInfo.setVisibility(View.VISIBLE);
	     }
    }

	/**
	 * Reads the venue id set by itemSelected, so it must run after it. The parameter order is app name,
	 * token, offer id, venue id, and the result arrives through loadDataSuccess or loadDataFail.
	 */
	private void loadBeaconData() {
        
        String token = FilesManager.getInstance(this).retrieveTokenFile();
        Integer venueId = ApplicationManager.getInstance().getSelectedVenueId();
        Integer offerId = ApplicationManager.getInstance().getSelectedOfferId();
        
        List<Object> params = new ArrayList<Object>();
        params.add(C.kAppWhiteLabelName);
        params.add(token);
        params.add(offerId);
        params.add(venueId);
        
        API_BeaconScreen_GetBeaconData api = new API_BeaconScreen_GetBeaconData();
        try
        {
            api.postData(params, this);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Only beacon replies are handled; replies of any other API type are ignored here.
     */
    public void loadDataSuccess(API_Generic apiGeneric) {
        UIHelpers.hideProgressDialog(this);
        
        if(apiGeneric instanceof API_BeaconScreen_GetBeaconData) {
            getBeaconDataLoadDataSuccess((API_BeaconScreen_GetBeaconData) apiGeneric);
        }   
    }
    
    private void getBeaconDataLoadDataSuccess(API_BeaconScreen_GetBeaconData api) {
        
        if (!loaded) {
            
            // Both beacon lists are stored in ApplicationManager whether or not they are empty.
            List<BeaconData> beaconsList = api.getBeaconsList();
            ApplicationManager.getInstance().setBeaconsList(beaconsList);
            
            List<NfcBeaconData> nfcBeaconDataList = api.getNfcBeaconDataList();
            ApplicationManager.getInstance().setNfcBeaconsDataList(nfcBeaconDataList);
            
            //if there are no beacons linked to the venue, go directly to the scan QR screen

            if ((beaconsList == null || beaconsList.isEmpty()) && (nfcBeaconDataList == null || nfcBeaconDataList.isEmpty()))
            {
                moveToQuickScanScreen();
                
                // loaded is set on both paths so a repeated reply is ignored until the screen
                // pauses.
                loaded = true;
                
                return;
            }
            
            loaded = true;
            stampButtonClicked();
        
        }
        
    }
    
    /**
     * loaded is left unchanged here, so tapping a venue again sends a new request.
     */
    public void loadDataFail(API_Generic genericApiCall) {
        UIHelpers.hideProgressDialog(this);  
        SMAlert.showGenericMessage(this);
    }

    /**
     * Routing example: stamp type "Beacon" with offer "Points" opens the points screen; "QR Code"
     * with beacon option "NO" opens quick scan whatever the offer type; any other stamp type with
     * offer "Stamp" and no beacon option opens StampMateScreenActivity.
     */
    private void stampButtonClicked() {
    	
        // The counter is raised once per routed venue, before any branch is taken.
        int counted = ApplicationManager.getInstance().getCameFromStampScreen();
        counted++;
        ApplicationManager.getInstance().setCameFromStampScreen(counted);
        
        // =========== Stamp type is "QR Code" ===========

        if (mStampType.equals("QR Code"))
        {
            
            //============ Offer has beacon option ============

            if (mOfferHasBeaconOption.equals("YES")) {

                if (mOfferType.equals("Points")) {
                    moveToSelectNumberOfPointsScreen();
                } else {
                    checkMultipleOffer();
                }

            } else {
                
                moveToQuickScanScreen();
                
            }

        } else if (mStampType.equals("Beacon"))

        { // =========== Stamp Type is "Beacon" ===========

            if (mOfferType.equals("Points")) {

                moveToSelectNumberOfPointsScreen();

            } else {

                checkMultipleOffer();
            }

        } else

        {

            // ============ Any other stamp type ============

            if (mOfferType.equals("Points")) {

                moveToSelectNumberOfPointsScreen();

            } else if (mOfferHasBeaconOption.equals("YES")) {

                checkMultipleOffer();

            } else {

                moveToStampMateScreen();

            }

        }

    }
    
    private void moveToSelectNumberOfPointsScreen() {

        Intent intent = new Intent(this, SelectNumberOfPointsScreenActivity.class);
        startActivity(intent);

    }

    /**
     * "CheckIn" and "PrePay" go to the beacon screen with the matching offer type. A null prepaid
     * state counts as not paid, while any state other than "paid" or "not_paid" starts no screen.
     * Every other offer type is settled by mAllowMultipleStamps.
     */
    private void checkMultipleOffer() {

        if (mOfferType.equals("CheckIn")) {

            moveToBeaconScreenCheckIn();

        } else if (mOfferType.equals("PrePay")) {

            if (mPrePayCardState != null) {

                if (mPrePayCardState.equals("paid")) {

                    moveToBeaconScreenPrepaidPaid();

                } else if (mPrePayCardState.equals("not_paid")) {

                    moveToBeaconScreenPrepaidNotPaid();

                }

            } else {

                moveToBeaconScreenPrepaidNotPaid();


            }

        } else {

            if (mAllowMultipleStamps) {

                moveToNumberOfStampsScreen();

            } else {
                moveToBeaconScreen();

            }

        }

    }

    private void moveToStampMateScreen() {
    	
    	//Show Screen
		Intent intent = new Intent(this, StampMateScreenActivity.class);
		this.startActivity(intent);


    }

    private void moveToBeaconScreen() {
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        
        // The shared offer type is set to "stamp" before BeaconScreenActivity starts.
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("stamp");
        
        startActivity(intent);
        
    }

    private void moveToBeaconScreenCheckIn() {
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("checkin");
        
        startActivity(intent);
        
    }

    private void moveToNumberOfStampsScreen() {

        Intent intent = new Intent(this, NumberOfStampsActivity.class);
        startActivity(intent);

    }

    private void moveToBeaconScreenPrepaidNotPaid() {
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("prepaid");
        // The paid value written here is "notpaid", without the underscore used in
        // mPrePayCardState.
        ApplicationManager.getInstance().getOfferType().setPaid("notpaid");
        
        startActivity(intent);
        
    }

    private void moveToBeaconScreenPrepaidPaid() {
        Intent intent = new Intent(this, BeaconScreenActivity.class);
        
        ApplicationManager.getInstance().getOfferType().setTypeOfOffer("prepaid");
        ApplicationManager.getInstance().getOfferType().setPaid("paid");
        
        startActivity(intent);
        
    }

	/**
	 * Wraps the current mVenues in a new StampcardVenueListAdapter and attaches it to the list
	 * view.
	 */
	private void populateList() {
        
    	mListAdapter = new StampcardVenueListAdapter(this, mVenues);
    	
        mListView = (ListView) findViewById(R.id.stampcardvenue_ListView);
         
        mListView.setAdapter(mListAdapter);
        
        
    }
    
    /**
     * Passes the clicked row position to itemSelected.
     */
    private void registerForClickEvent() {
    	
    	mListView = (ListView) findViewById(R.id.stampcardvenue_ListView);
    	 
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             
            public void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {
                
            	itemSelected(position);
            	
            }
        }); 
      
    }
    
    /**
     * The position indexes mVenues, the list given to the current adapter. Any exception from the
     * lookup or the request is caught and dropped, so the tap then does nothing visible.
     */
    private void itemSelected(Integer venuePosition) {
    	
    	try
    	{
	    	
	    	//Set the Current Venue
	    	VenueData aVenueData = mVenues.get(venuePosition);
	    	ApplicationManager.getInstance().setSelectedVenueId(aVenueData.getVenueId());

	    	loadBeaconData();
    	
    	} catch (Exception ex)
    	{
    	}
    	
    }


    @Override
    public void onResume() {
        super.onResume();
        
        // When the alternative scan flag is set, this screen closes as soon as it resumes.
        if (ApplicationManager.getInstance().getAlternativeScan() == true) {
            finish();
            return;
        }
        
        if (ApplicationManager.getInstance().getAlternativeScan() == true) {
            ApplicationManager.getInstance().setAlternativeScan(false);
            String stampType = ApplicationManager.getInstance().getSelectedStampType();
            if (!stampType.equals("QR Code")) {
                moveToStampMateScreen();
            }
            return;
        }
}
    
    @Override
    public void onRestart()
    {
    	super.onRestart();
    	
    	Log.i("s","testoo");
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// Clearing the flag lets the next beacon reply after returning to this screen route again.
    	loaded = false;
    	Log.i("s","testpause");
    }
}
