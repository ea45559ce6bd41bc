package com.tellelin.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.tellelin.android_v2.ui.StampMateView;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_StampMateScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.GeoLocationManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Captures the touch points of a stamp and posts them with location, venue, offer and points. On
 * success it stores the venue and offer ids the server returns, then opens the stamp card.
 */
@SuppressLint({ "UseValueOf", "DefaultLocale" })
public class StampMateScreenActivity extends GenericScreen implements IAPICall {
	
	List<String> mPoints = new ArrayList<String>();
	
	String screenType = "";
	String numberOfPoints = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stamp_mate_screen);

		// Check to see if the multi-touch is available or not
		boolean isMultiTouchAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND);
		// Without multi-touch, an error dialog is shown and OK closes the screen.
		if (isMultiTouchAvailable) {

			// With no extras, screenType stays "" and numberOfPoints stays "0", so the screen is
			// not in Points mode and zero points are sent.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				screenType = extras.getString("screen_type");
				numberOfPoints = extras.getString("number_of_points");
			}

			if (screenType.equals("Points")) {
				((TextView) findViewById(R.id.customerIsClaimingText)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.pointsText)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.amountOfPointsText)).setText(numberOfPoints);
				((TextView) findViewById(R.id.amountOfPointsText)).setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.customerIsClaimingText)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.amountOfPointsText)).setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.pointsText)).setVisibility(View.INVISIBLE);
			}

		} else {

			new AlertDialog.Builder(this)

			.setTitle("Error").setMessage("Unfortunately this phone version does not support Stamp Mate").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					StampMateScreenActivity.this.moveBackScreen();
				}

			})

			.setIcon(android.R.drawable.ic_dialog_alert).show();

		}

	}

	void moveBackScreen() {
		this.finish();
	}

	@SuppressLint("DefaultLocale")
	public void copyPointsToActivity(SparseArray<PointF> points) {
		int size = points.size();
		for (int i = 0; i < size; ++i) {
			PointF point = points.valueAt(i);
			// Fixed locale so the decimal separator stays a dot in the JSON array
			String x = String.format(Locale.US, "%f", point.x);
			String y = String.format(Locale.US, "%f", point.y);
			mPoints.add(x);
			mPoints.add(y);
		}
		
		// Play a sound once the points have been captured
		UIHelpers.playSound(this, R.raw.triangle);

		postPointsToServer();
	}

	@SuppressLint("UseValueOf")
	private void postPointsToServer() {
		String token = FilesManager.getInstance(this).retrieveTokenFile();

		String latitude = GeoLocationManager.getInstance(this).getLatitude();
		String longitude = GeoLocationManager.getInstance(this).getLongitude();
		Integer venueId = ApplicationManager.getInstance().getSelectedVenueId();
		Integer offerId = ApplicationManager.getInstance().getSelectedOfferId();

		// Setup the variables to send
		List<Object> params = new ArrayList<Object>();
		// The server expects tag, token, the points array, latitude, longitude, venue id, offer
		// id, then the points count.
		params.add(C.kAppWhiteLabelName);
		params.add(new String(token));

		// Setup the points here (go through list and build them into one string, they will be an array on server side of api)
		int size = mPoints.size();
		String pointsString = "[";

		int pointer = 0;

		// Joins all entries but the last with commas, then appends the last one. For example, one
		// touch gives "[1.000000,2.000000]". mPoints must hold at least one entry, or get(0)
		// throws.
		while (pointer < (size - 1)) {
			pointsString += mPoints.get(pointer) + ",";
			pointer++;
		}

		pointsString += mPoints.get(pointer);

		// Cap off the points string
		pointsString += "]";

		// Add points array
		JSONArray pointsArray = null;
		try {
			pointsArray = new JSONArray(pointsString);
			params.add(pointsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.add(latitude);
		params.add(longitude);
		params.add(new Integer(venueId));
		params.add(new Integer(offerId));
		// numberOfPoints must be integer text, or parseInt throws.
		params.add(Integer.parseInt(numberOfPoints));

		API_StampMateScreen apiCall = new API_StampMateScreen();
		try {
			apiCall.postData(params, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	// API Call Success
	public void loadDataSuccess(API_Generic genericApiCall) {
		
		// Clearing here makes the next capture start from an empty list.
		mPoints.clear();
		
		StampMateView stampMateView = (StampMateView) findViewById(R.id.stampMateView);

		API_StampMateScreen api = (API_StampMateScreen) genericApiCall;
		
		// on Error, let the stamp mate view show the failure
		if (api.getStatus().equals("ERROR")) {

			//Call an error method on the stamp mate view
			stampMateView.stampMateFail();
			
			return;
		
		}
		
		// Show a message if there is one
		String message = "";
		
		if (api.getStatus().equals("OK")) 
			if (!api.getMessage().equals("N-A")) {
				message = api.getMessage();
				SMAlert.showCenterScreen(message,this);
			}
		
		// Set the venue Id and the offer id
		ApplicationManager.getInstance().setSelectedVenueId(api.getVenueId());
		ApplicationManager.getInstance().setSelectedOfferId(api.getOfferId());
		

		
		//Call a success method on the stamp mate view
		stampMateView.stampMateSuccess();
		
		// go to the stamp card screen after a short delay
		final Handler handlerSuccess = new Handler();
		// The one-second delay lets the success animation show before the screen changes.
		handlerSuccess.postDelayed(new Runnable() {
			@Override
		    public void run() {
				moveToStampCardScreen();
		    }
		  }, 1000);
		
	}

	@Override
	// API Call Fail
	public void loadDataFail(API_Generic genericApiCall) {
		// on fail, display the generic error message; as on an error reply, the points are
		// cleared and the stamp mate view takes the next capture
		mPoints.clear();
		((StampMateView) findViewById(R.id.stampMateView)).stampMateFail();
		SMAlert.showGenericMessage(this);

	}

	// Moves to the stamp card screen
	void moveToStampCardScreen() {

		Intent intent = new Intent(this, StampCardScreenActivity.class);
		this.startActivity(intent);
		
		int counted =  ApplicationManager.getInstance().getCameFromStampScreen();
		
		// Points mode sets the counter to 2. Other modes add one.
		if (screenType.equals("Points"))
			ApplicationManager.getInstance().setCameFromStampScreen(2);
		else
			ApplicationManager.getInstance().setCameFromStampScreen(counted + 1);

		this.finish();

	}

}
