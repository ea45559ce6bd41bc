/*
 * Decides, on each resume, which screen the app opens first. Unless the launch intent carries
 * push-notification extras, which schedule a popup instead, the chain runs getGcmToken and then
 * startThisApp. startThisApp reads the saved token and sends a user without one to sign-in;
 * otherwise registerInBackground resolves the advertising ID and postToServer sends the bootstrap
 * request. loadDataSuccess and loadDataFail then open sign-in, home or the offer variant of home,
 * and finish this activity. mDeviceInformation, gcmToken and language are shared along the chain,
 * so startThisApp must run before the advertising-ID step and the request.
 */
package com.tellelin.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jaredrummler.android.device.DeviceName;
import com.tellelin.apicalls.API_BootstrapScreen;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_Languages;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.C;
import com.tellelin.helpers.DeviceInformationData;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class BootstrapScreenActivity extends GenericScreen implements IAPICall
{
	/**
	 * Set to true only when handleActivityExtras finds push-notification extras. Nothing here sets
	 * it back, so later resumes of this instance skip the whole chain and leave the popup in
	 * charge.
	 */
	private Boolean doNotContinue = false;

	private String gcmToken = null;
	private String language = null;

    private DeviceInformationData mDeviceInformation = null;
	
	private AsyncTask<Void, Void, String> task;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bootstrap_screen);
		
		ApplicationManager.getInstance().setAppVersion(this);
		ApplicationManager.getInstance().setDeviceName(DeviceName.getDeviceName());
		ApplicationManager.getInstance().setAroundBeaconsList();
		// Language code of the device locale, such as "en", sent with the bootstrap request.
		language = Locale.getDefault().getLanguage();
		// Location and advertising ID start as the "N-A" marker on each creation, so
		// registerInBackground fetches the advertising ID again unless something sets it in
		// between.
		ApplicationManager.getInstance().setLatitude("N-A");
		ApplicationManager.getInstance().setLongitude("N-A");
		ApplicationManager.getInstance().setAdid("N-A");
		ApplicationManager.getInstance().setMyRewardsValidation(false);
		Typeface font = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/Oswald-Medium.ttf");
    	TextView rewarding = (TextView) findViewById(R.id.rewarding);
    	rewarding.setTypeface(font);		
		Log.d("Jordan Debug", "BootstrapScreenActivity.onCreate()");
	}
	
	@Override
    public void onRestart()
	{
        super.onRestart();
  	}	
	
	/**
	 * Needs mDeviceInformation, which startThisApp creates first. If the stored advertising ID is
	 * missing, empty or "N-A", it is looked up off the main thread and the request is sent from
	 * onPostExecute; otherwise the stored ID is used and the request is sent at once.
	 */
	private void registerInBackground()
	{
		String adid = ApplicationManager.getInstance().getAdid();
		if (adid == null || adid.equals("N-A") || adid.equals("")) {
            task = new AsyncTask<Void, Void, String>() {
               @Override
               protected String doInBackground(Void... params) {
                   AdvertisingIdClient.Info adInfo = null;
                   try {
                       adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.getContext());
                   } catch (GooglePlayServicesNotAvailableException e) {
                       e.printStackTrace();
                   } catch (GooglePlayServicesRepairableException e) {
                       e.printStackTrace();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }

                   // If the lookup threw, adInfo is still null, so getId throws and the task
                   // returns null; onPostExecute then stores null as the advertising ID and still
                   // sends the request.
                   String id = null;
                   try {
                       id = adInfo.getId();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }

                   return id;
               }

               @Override
               protected void onPostExecute(String adid) {
                   ApplicationManager.getInstance().setAdid(adid);
                   mDeviceInformation.setmDeviceAdvertisingIdentifier(adid);
                   getUserInformationFromServer();
               }
            };
            task.execute();
		}
		else {
            mDeviceInformation.setmDeviceAdvertisingIdentifier(adid);
            getUserInformationFromServer();
		}
	}
	
	/**
	 * Both outcomes continue the chain. On success the registration ID is kept in gcmToken; on
	 * failure gcmToken stays as it was, and postToServer later substitutes its own value.
	 */
	private void getGcmToken()
	{
		GCMClientManager pushClientManager = new GCMClientManager(this, "YOUR_GCM_SENDER_ID");
		pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
		@Override
		public void onSuccess(String registrationId, boolean isNewRegistration) {
			Log.d("Registration id", registrationId);
			gcmToken = registrationId;
			continueWithTheApp();
		}
		@Override
		public void onFailure(String ex) {
			super.onFailure(ex);
			continueWithTheApp();
		}
		});		
	}
	
	private void continueWithTheApp()
	{	
		startThisApp();
	}
	
	/**
	 * Creates mDeviceInformation before anything reads it. A stored token equal to "N-A" means no
	 * signed-in user and goes straight to sign-in; any other token continues to the advertising ID
	 * and the bootstrap request.
	 */
	private void startThisApp()
	{
		mDeviceInformation = new DeviceInformationData(this);

		String token = FilesManager.getInstance(this).retrieveTokenFile();

		if ( token.equals("N-A") ) {
			moveToSignInScreen();
		}

		else if ( token.equals("N-A") ) {
			moveToSignInScreen();
		}
		else {
			registerInBackground();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so the next onResume reads the new extras; without it
		// getIntent would still return the intent that first started this activity.
		this.setIntent(intent);
	}

    @Override
    public void onResume()
    {
        // Runs on every resume. The chain ends by starting the next screen and finishing this one,
        // so Back from that screen leaves the app instead of running the chain again.
        super.onResume();
        // Must run first, because it may set doNotContinue, which decides whether the chain
        // starts.
        handleActivityExtras();
        if ( doNotContinue == true ) {
            return;
        }
        getGcmToken();
    }
	
	private void getUserInformationFromServer()
	{
        try {	
			postToServer();
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}		             
	}	
	
	/**
	 * Builds a positional list: app white-label name, stored token, push token, language code,
	 * device information JSON. API_BootstrapScreen reports back through loadDataSuccess or
	 * loadDataFail on this activity.
	 */
	private void postToServer() throws JSONException
	{	
	    List<Object> params = new ArrayList<Object>();	
	    params.add(C.kAppWhiteLabelName);
        params.add(new String(FilesManager.getInstance(this).retrieveTokenFile()));
        // A null, empty or "N-A" push token is replaced by "fake_gcm_id". The field itself is
        // overwritten, so later calls see that value too.
        if (gcmToken != null && !gcmToken.isEmpty() && !gcmToken.equals("N-A"))
        {
        	params.add(new String(gcmToken));
        }
        else
        {
        	gcmToken = "fake_gcm_id";
        	params.add(new String(gcmToken));
        }
        params.add(new String(language));
        params.add(mDeviceInformation.toJSON());
        
        API_BootstrapScreen request = new API_BootstrapScreen();
		request.postData(params, this);	
	}
	
	/**
	 * An API_Languages response restarts startThisApp. For the bootstrap response the beacon UUID
	 * is saved first, whatever the status. Then ERROR shows the server message and goes to
	 * sign-in, offers go to the offer variant of home, and otherwise the anonymous and start-time
	 * files decide between home and sign-in.
	 */
	@Override
	public void loadDataSuccess(API_Generic response) 
	{
		if(response instanceof API_Languages)
		{
		    startThisApp();
		}
		else if(response instanceof API_BootstrapScreen)
		{
			API_BootstrapScreen responseData = (API_BootstrapScreen) response;
			FilesManager.getInstance(this).writeBeaconUuidFile(responseData.getBeaconUUID());
			if ( responseData.getStatus().equals("ERROR") ) {
            	SMAlert.show(responseData.getMessage(), this);
            	moveToSignInScreen();
			}
			else {
				if ( responseData.isUserHasOffers() == true ) {
					moveToOfferScreen();
				}
				else {
					String anonymous = FilesManager.getInstance(this).retrieveAnonymousFile();
					if ( anonymous.equals("N-A") ) {
						moveToHomeScreen();
					}
					else {
						String str_startTime = FilesManager.getInstance(this).retrieveStartTimeFile();

						if ( str_startTime.equals("N-A") ) {
							moveToSignInScreen();
						}
						else {
							// Elapsed whole seconds since the stored start time in milliseconds.
							// Example: start 1,000,000 and now 1,099,999 give 99 s, under 100, so
							// home opens; now 1,100,000 gives 100 s, so sign-in opens.
							long startTime = Long.parseLong(str_startTime);
							long endTime = System.currentTimeMillis();

							long duration = (endTime - startTime) / 1000l;

							if ( duration < 100l ) {
								moveToHomeScreen(); // if session is active
							}
							else {
								moveToSignInScreen(); // if session expired
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Any failed request shows the generic message and falls back to sign-in.
	 */
	@Override
	public void loadDataFail(API_Generic response)
	{
		SMAlert.showGenericMessage(this);
		moveToSignInScreen();
	}
	
	private void moveToSignInScreen()
	{
		Intent signInActivity = new Intent(this, SignInScreenActivity.class);
		startActivity(signInActivity);
		finish();
	}

	/**
	 * Opens the same HomeScreenActivity as moveToHomeScreen, marked by the string extra "Has
	 * Offer" set to "true".
	 */
	private void moveToOfferScreen()
	{
		Intent offerActivity = new Intent(this, HomeScreenActivity.class);
		offerActivity.putExtra("Has Offer", "true");
		startActivity(offerActivity);
		finish();
	}

	private void moveToHomeScreen()
	{
		Intent homeActivity = new Intent(this, HomeScreenActivity.class);
		startActivity(homeActivity);
		finish();
	}

	void handleActivityExtras()
	{
		try
		{
			// When the application was launched from push notification we are using intent extras.
			Bundle extras = getIntent().getExtras();
			if ( extras == null ) {
			    return; // No extras passed.
			}
			// Push extras take priority: the popup is scheduled one second later on the shared
			// worker thread, and doNotContinue stops the chain.
			if ( isThisPushNotificationExtras(extras) == true )
			{
                final String title = extras.getString("title");
                final String message = extras.getString("message");

                doNotContinue = true;

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        showMessagePopup(title, message);
                    }
                };

                worker.schedule(task, 1, TimeUnit.SECONDS);

			} else {

				String beaconNotificationData = extras.getString("beaconNotificationData");
				if ( beaconNotificationData.equals("YES") )
				{
					// Bundle.getInt returns 0 for a missing key, so absent ids are stored as 0.
					ApplicationManager.getInstance().setNotifOfferVenueId( extras.getInt("offerVenueId") );
					ApplicationManager.getInstance().setNotifOfferId( extras.getInt("offerId") );
					ApplicationManager.getInstance().setNotifVenueId( extras.getInt("venueId") );
				}
			}
		}
		catch (Exception e)
		{
			// Missing or incomplete extras are ignored.
		}
	}

	/**
	 * One static single-thread scheduler shared by every instance. Its tasks run off the main
	 * thread, which is why showMessagePopup switches to the UI thread.
	 */
	final static ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	private void showMessagePopup(final String title, final String message){
		runOnUiThread(new Runnable() {
			public void run() {
				// The popup was scheduled a second earlier; if the activity is finishing by then,
				// no dialog is shown and nothing restarts the chain.
				if ( isFinishing() == false ) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(BootstrapScreenActivity.this);
					alertDialog.setTitle(title);
					alertDialog.setMessage(message);
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog cannot be cancelled, so this button is the only way on:
							// the activity is finished and relaunched with the flags below.
							popToRootView();
						}
					});

					alertDialog.create().show();
				}
			}
		});
	}

	/**
	 * The new intent carries no extras, so the fresh instance's handleActivityExtras returns early
	 * and the normal startup chain runs.
	 */
	private void popToRootView(){
		finish();
		Intent i = new Intent(this, BootstrapScreenActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	/**
	 * Push extras are recognised only when message, app_name and title are all present; if any one
	 * is missing, the extras fall through to the beacon handling.
	 */
	private boolean isThisPushNotificationExtras(Bundle extras){
		String message = extras.getString("message");
		if ( message == null ) {
			return false;
		}
		String app_name = extras.getString("app_name");
		if ( app_name == null ) {
			return false;
		}
		String title = extras.getString("title");
		if ( title == null ) {
			return false;
		}
		return true;
	}

	void downloadAppLanguages()
	{
		try
		{
			getAppLanguagesFromServer();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	private void getAppLanguagesFromServer() throws JSONException
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating any items, so the options menu has no entries.
		return true;
	}
}
