/*
 * Lists the user's rewards fetched from the server and lets them redeem one. On each resume,
 * unless a load is already done or a permission request is pending, the list is emptied and a
 * rewards request is posted with the white label name, session token and location. The callback
 * loadDataSuccess then fills the same mRewards list the adapter shows, or shows the server's
 * no-rewards text. Tapping a row either asks the user to confirm redemption or, when the stored
 * anonymous value is not "N-A", asks them to register. A confirmed reward's ids go into
 * ApplicationManager before the screen moves on to QR or beacon validation, or straight to the
 * congratulations screen.
 */
package com.tellelin.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tellelin.android_v2.models.RewardData;
import com.tellelin.android_v2.ui.MyRewardsListAdapter;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_MyRewardsScreen;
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

public class MyRewardsScreenActivity extends GenericScreen implements IAPICall {

    /**
     * Backing list shared with every adapter built here; clearList and loadDataSuccess change this
     * one instance, which is never reassigned.
     */
    private List<RewardData>        mRewards                = new ArrayList<RewardData>();
    private ArrayAdapter<RewardData> mListAdapter;
    private ListView                mListView;
    /**
     * Set by itemSelected from the tapped row and read by moveToCongratulationScreen once the user
     * confirms; starts as an empty RewardData.
     */
    private RewardData              mSelectedReward         = new RewardData();
    private String                  mDoYouWantToRedeemMessage;
    /**
     * Stops onResume from fetching again. It is set before the request is sent and cleared in
     * moveToCongratulationScreen, so returning from a redemption reloads the list, and when the
     * request fails.
     */
    private Boolean                 dataAlreadyLoaded       = false;
    /**
     * While true, onResume does not load; onRequestPermissionsResult clears it and then starts the
     * load itself.
     */
    private Boolean                 requestingPermission    = false;
    /**
     * Stamp type of the reward being redeemed, compared with "QR Code" and "Beacon" to choose the
     * validation screen.
     */
    private String                  mStampType              = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_rewards_screen);
        UIHelpers.initImageLoader(this);
        if (osVersion() < Build.VERSION_CODES.M) {
            return;
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Returns early while a permission request is in flight, so the result handler rather than
        // onResume starts the load.
        if (requestingPermission) {
            return;
        }
        if (dataAlreadyLoaded)
            return;

        continueWithActivity();
    }

    private void requestForStoragePermissions()
    {
        ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},  C.STORAGE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String permissions[], int[] results){
        super.onRequestPermissionsResult(reqCode, permissions, results);

        // A denial only shows a notice; the rewards still load because continueWithActivity runs
        // either way.
        if (!storagePermissionGranted(results)){
            SMAlert.show(getResources().getString(R.string.RequiresStoragePermission), this);
        }
        requestingPermission = false;
        continueWithActivity();
    }

    /**
     * Reads only results[0], the slot of the single permission that requestForStoragePermissions
     * asks for.
     */
    private boolean storagePermissionGranted(int[] results){
        boolean ret = true;
        //check for storage permissions
        if (results[0] != PackageManager.PERMISSION_GRANTED)
            ret = false;
        return ret;
    }

    /**
     * Empties the list and binds an adapter before fetching, so a reload shows no stale rows while
     * the request runs.
     */
    private void continueWithActivity(){
        clearList();
        loadData();
    }

    @SuppressLint("UseValueOf")
    private void loadData() {
        // The same guard as in onResume, so a call from onRequestPermissionsResult also respects
        // the flag.
        if (dataAlreadyLoaded)
            return;

        // Set before the request is posted, so a resume while the request is running does not
        // start a second one.
        dataAlreadyLoaded = true;

        UIHelpers.showProgressDialog(this);

        String sessionToken = FilesManager.getInstance(this).retrieveTokenFile();
        String strLatitude =  GeoLocationManager.getInstance(this).getLatitude();
        String strLongitude = GeoLocationManager.getInstance(this).getLongitude();

        // Parameters are positional: white label name, session token, then longitude before
        // latitude.
        List<Object> generatedParams = new ArrayList<Object>();
        generatedParams.add(C.kAppWhiteLabelName);
        generatedParams.add(new String(sessionToken));
        generatedParams.add(strLongitude);
        generatedParams.add(strLatitude);

        API_MyRewardsScreen apiMyRewards = new API_MyRewardsScreen();

        try {
            apiMyRewards.postData(generatedParams, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataSuccess(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        API_MyRewardsScreen apiMyRewards = (API_MyRewardsScreen) data;

        List<RewardData> rewards = apiMyRewards.getRewards();

        // Appends to the list that clearList emptied for this load, so it ends holding just this
        // response's rewards.
        mRewards.addAll(rewards);
        mDoYouWantToRedeemMessage = apiMyRewards.getMessage();
        
        // An empty response shows the server's no-rewards text and leaves the empty list without a
        // click listener.
        if (mRewards.size() == 0) {
            SMAlert.show(apiMyRewards.getNoRewardsMessage(), this);
            return;
        }
        
        // Binds a fresh adapter over the filled list rather than notifying the old one, then
        // attaches the tap handler.
        populateList();
        registerForClickEvent();
    }

    @Override
    public void loadDataFail(API_Generic data) {
        UIHelpers.hideProgressDialog(this);
        // Cleared so the next resume asks again.
        dataAlreadyLoaded = false;
        SMAlert.showGenericMessage(this);
    }

    private void populateList() {
        mListAdapter = new MyRewardsListAdapter(MyRewardsScreenActivity.this, mRewards);
        mListView = (ListView)findViewById(R.id.myRewardsListView);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Binds an adapter over the emptied list so the ListView has an adapter, even an empty one,
     * before any response arrives.
     */
    private void clearList() {
        mRewards.clear();
        mListAdapter = new MyRewardsListAdapter(MyRewardsScreenActivity.this, mRewards);
        mListView = (ListView)findViewById(R.id.myRewardsListView);
        mListView.setAdapter(mListAdapter);
    }           

    private void registerForClickEvent() {
        mListView = (ListView)findViewById(R.id.myRewardsListView);
        // Read once when the listener is attached; the listener is attached again on each
        // successful load, which picks up a changed value.
        final String anony=FilesManager.getInstance(this).retrieveAnonymousFile();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Only the stored value "N-A" lets a tap go to redemption; any other value shows
               // the registration prompt instead.
               if (anony.equals("N-A")) {
            	   itemSelected(position);
               }else {
            	   checkanony();
               } 
            }
        });
    }
    
    /**
     * Stores the tapped reward before the dialog opens, so the confirm listener works on the row
     * that was tapped.
     */
    private void itemSelected(final Integer position) {
    	mSelectedReward = mRewards.get(position); 	
    	
    	new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
        .setTitleText(getResources().getString(R.string.Redeem))
        .setCustomImage(R.drawable.my_rewards_small_red)
        .setContentText(getResources().getString(R.string.DoYouWantToRedeem))

        .setConfirmText(getResources().getString(R.string.kYES))
        .setCancelText(getResources().getString(R.string.kNO))
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    
                	// Only the confirm button moves on; cancelling closes the dialog and leaves
                	// the list as it is.
                	sDialog.dismissWithAnimation();
                    moveToCongratulationScreen();
                }
            })
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                }
            })
        .showCancelButton(true)
        .show();    	
    }
    
    /**
     * Asks the user to register before redeeming; yes leads to moveToRegister, no just closes the
     * dialog.
     */
    private void checkanony() {
      

    
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
          
        .setTitleText(getResources().getString(R.string.RegisterText))
        .setContentText(getResources().getString(R.string.RegisterToContinue))
        .setConfirmText(getResources().getString(R.string.kYES))
        .setCancelText(getResources().getString(R.string.kNO))
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    
                	sDialog.dismissWithAnimation();
                    moveToRegister();
                }
            })
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                }
            })
        .showCancelButton(true)
        .show();    	
    }
    
    private void moveToRegister() {
    	// Writes the "Redeem" value before the sign-in screen opens.
    	FilesManager.getInstance(this).writeAnonymousFileRedeem("Redeem");

    	FilesManager.getInstance(this).retrieveAnonymousFileRedeem();
    
    	Intent intent = new Intent(MyRewardsScreenActivity.this, SignInScreenActivity.class);
        startActivity(intent);	
   
    }
    
    private void moveToCongratulationScreen() {
        dataAlreadyLoaded = false;
        // The ids travel through the ApplicationManager singleton; the intents started below carry
        // no extras.
        ApplicationManager.getInstance().setSelectedCustomerRewardId(mSelectedReward.getCustomerRewardId());
        ApplicationManager.getInstance().setSelectedVenueId(mSelectedReward.getVenueId());
        ApplicationManager.getInstance().setSelectedOfferId(mSelectedReward.getOfferId());
        // Rewards that need validation set the validation flag, which NowStampingScreenActivity
        // reads to send a successful scan to the congratulations screen; a stamp type matching
        // neither string starts no screen.
        if (mSelectedReward.getmIsRequiredValidation()) {
        	ApplicationManager.getInstance().setMyRewardsValidation(true);
    		mStampType = mSelectedReward.getmStampType();
    			//open the validation screen matching the stamp type
    			if (mStampType.equals("QR Code")) {
    				moveToQuickScanScreen();
    			} else if (mStampType.equals("Beacon")) {
    				moveToBeaconScreen();
    			}
        } else {       
            Intent intent = new Intent(MyRewardsScreenActivity.this, CongratulationsScreenActivity.class);
            startActivity(intent);
           
        }
        
    }
    /**
     * Overrides the GenericScreen method so validation starts at the screen that asks for camera
     * access before scanning.
     */
    @Override
    protected void moveToQuickScanScreen()
    {
    	Intent intent = new Intent(this, QuickStampScreenActivity_before.class);
    	startActivity(intent);
    }
    
    private void moveToBeaconScreen() {
    	Intent intent = new Intent(this, BeaconScreenActivity.class);
    	startActivity(intent);
    }
 }
