/*
 * Posts a scanned QR code to the quick-scan API and routes the user by the reply. onCreate takes
 * the code from the "QRCODE" extra, or keeps "N-A" when there are no extras, and sends it with the
 * token, location and a stamp count held in ApplicationManager. An "ERROR" status shows the server
 * message and reopens the scan screen. Otherwise the validation flag set by
 * MyRewardsScreenActivity decides whether an "OK" reply leads to the congratulations screen or to
 * the stamp card screen.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_QuickScanScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.GeoLocationManager;
import com.tellelin.helpers.SMAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NowStampingScreenActivity extends GenericScreen implements IAPICall{
	Intent intent;
	String reward;
	/**
	 * Replaced in loadDataSuccess by ApplicationManager's validation flag, which may be null.
	 */
	Boolean FromMyRewards = false;
	/**
	 * Stays "N-A" when the activity starts without extras; sent to the server and, after a
	 * validated redemption, stored in ApplicationManager.
	 */
	String qrCode = "N-A";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.now_stamping_screen);
		Log.d("Riley Debug", "NowStampingScreenActivity.onCreate()");
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			qrCode = extras.getString("QRCODE");
		}
		loadData(qrCode);
	}
	
	void loadData(String QRcode) {

		String sessionToken = FilesManager.getInstance(this).retrieveTokenFile();
		String strLatitude =  GeoLocationManager.getInstance(this).getLatitude();
		String strLongitude = GeoLocationManager.getInstance(this).getLongitude();

		// Positional parameters: white label name, token, scanned code, latitude before longitude
		// (the reverse of the rewards request), then the stamp count as text, e.g. 3 becomes "3".
		List<Object> generatedParams = new ArrayList<Object>();
		generatedParams.add(C.kAppWhiteLabelName);
		generatedParams.add(new String(sessionToken));
		generatedParams.add(new String(QRcode));
		generatedParams.add(strLatitude);
		generatedParams.add(strLongitude);
		int mults = ApplicationManager.getInstance().getmMultipleStampsNum();
		generatedParams.add(String.valueOf(mults));
		API_QuickScanScreen apiQuickscan = new API_QuickScanScreen();
		Log.d("VIP offer result", generatedParams.toString());
		try {
			apiQuickscan.postData(generatedParams, this);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void loadDataSuccess(API_Generic data) {
		API_QuickScanScreen api_quickscanscreen = (API_QuickScanScreen) data;
		
		Log.d("QuickScanScreen", api_quickscanscreen.getStatus());
		Log.d("QuickScanScreen", api_quickscanscreen.getMessage());
		
		FromMyRewards = ApplicationManager.getInstance().getMyRewardsValidation();
		
		// A null flag takes the same path as false: error handling, then the stamp card screen.
		if (FromMyRewards != null){
		if (FromMyRewards == true) {
			// Only "OK" and "ERROR" are acted on here; any other status leaves this activity open
			// with no navigation.
			if (api_quickscanscreen.getStatus().equals("OK")) {				
				ApplicationManager.getInstance().setFromMyRewards(qrCode); 
				Intent CongratulationsScreenIntent = new Intent(this,CongratulationsScreenActivity.class);
			    startActivity(CongratulationsScreenIntent);
			    finish();
				
			} else if (api_quickscanscreen.getStatus().equals("ERROR")) {
				
				SMAlert.show(api_quickscanscreen.getMessage(), this);
				moveToQuickScanScreen();
				finish();
				return;
			}
			
		} else {

			if (api_quickscanscreen.getStatus().equals("ERROR")) {
				SMAlert.show(api_quickscanscreen.getMessage(), this);
				moveToQuickScanScreen();
				finish();
				return;
			}
			if (api_quickscanscreen.getStatus().equals("OK")) {
				// The message becomes the "New_Reward" extra unless it is "N-A", in which case
				// reward stays null.
				if (!api_quickscanscreen.getMessage().equals("N-A"))
					reward = api_quickscanscreen.getMessage();
			}
			// Venue and offer ids from the reply go into ApplicationManager; the intent below
			// carries only the reward text.
			ApplicationManager.getInstance().setSelectedVenueId(api_quickscanscreen.getVenueId());
			ApplicationManager.getInstance().setSelectedOfferId(api_quickscanscreen.getOfferId());
			moveToStampCardScreen();
		}
		
	} else {

		if (api_quickscanscreen.getStatus().equals("ERROR")) {
			SMAlert.show(api_quickscanscreen.getMessage(), this);
			moveToQuickScanScreen();
			finish();
			return;
		}
		if (api_quickscanscreen.getStatus().equals("OK")) {
			if (!api_quickscanscreen.getMessage().equals("N-A"))
				reward = api_quickscanscreen.getMessage();
		}
		ApplicationManager.getInstance().setSelectedVenueId(api_quickscanscreen.getVenueId());
		ApplicationManager.getInstance().setSelectedOfferId(api_quickscanscreen.getOfferId());
		moveToStampCardScreen();
	}
		
	
		}

	@Override
	public void loadDataFail(API_Generic data) {
		SMAlert.showGenericMessage(this);
		}

   /**
    * FLAG_ACTIVITY_CLEAR_TOP reuses a stamp card activity already in the task and closes those
    * above it; the counter in ApplicationManager then rises by one, e.g. 2 becomes 3.
    */
   void moveToStampCardScreen() {
    	
    	intent = new Intent(NowStampingScreenActivity.this, StampCardScreenActivity.class);
    	intent.putExtra("New_Reward",reward);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	int count = ApplicationManager.getInstance().getCameFromStampScreen();
		ApplicationManager.getInstance().setCameFromStampScreen(count+1);
		finish();
    } 

}
