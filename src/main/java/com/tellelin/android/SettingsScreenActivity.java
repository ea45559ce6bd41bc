/*
 * Shows the account settings list, sends each row to its edit screen and runs the account actions.
 * On each resume, loadData collects the stored settings, turns the birth date into year-month-day
 * and posts them with the saved token through API_SettingsScreen. loadDataSuccess takes that
 * reply, fills the list, keeps the logout text, registers row clicks and writes the server's
 * values back into SettingsManager. The same callback also gets the logout, data-request,
 * data-deletion and deactivation replies and tells them apart by response type. Account deletion
 * is a chain: two confirm dialogs, then a delete call whose success starts a deactivate call,
 * whose success clears the token and settings and shows a last dialog that restarts at
 * BootstrapScreenActivity.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tellelin.android_v2.models.SettingsFieldData;
import com.tellelin.android_v2.ui.SettingsListAdapter;
import com.tellelin.apicalls.API_DeactivateAccount;
import com.tellelin.apicalls.API_DeleteUserData;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_Logout;
import com.tellelin.apicalls.API_RequestPersonalData;
import com.tellelin.apicalls.API_SettingsScreen;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.SettingsManager;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements IAPICall so that every request started here reports back to loadDataSuccess or
 * loadDataFail on this instance.
 */
public class SettingsScreenActivity extends GenericScreen implements IAPICall {
	
	private ListView mListView;
	private ArrayAdapter<SettingsFieldData> mListAdapter;
	/**
	 * Rows of the latest settings reply; cleared on resume and refilled only by a settings
	 * response, never by the account-action responses.
	 */
	private List<SettingsFieldData> mSettingsFields = new ArrayList<SettingsFieldData>();
	/**
	 * Text of the logout confirmation, taken from the settings reply; it stays null until the
	 * first reply arrives.
	 */
	private String mLogoutMessage;
	private String mDeactivateMessage;
	
	/**
	 * Row positions in the server's field list, used twice: itemSelected maps a clicked position
	 * to its screen, and updateSettingsManager reads values by the same index. The reply must keep
	 * this order and hold at least 13 rows, since index 12 is the highest read, or get throws
	 * IndexOutOfBoundsException.
	 */
	public static final int TOTAL_STAMPS = 0;
	public static final int TOTAL_REDEEMS = 1;
	public static final int LAST_STAMP = 2;
	public static final int NAME = 3;
	public static final int EMAIL = 4;
	public static final int GENDER = 5;
	public static final int BIRTHDATE = 6;
	public static final int COUNTRY = 7;
	public static final int CELLNUMBER = 8;
	public static final int ZIPCODE = 9;
	public static final int DATE = 10;
	public static final int DISTANCESETTINGS = 11;
	public static final int DISTANCE = 12;
	public static final int PRIVACY = 13;
	public static final int TERMS = 14;
	public static final int REQUESTDATA = 15;
	public static final int DEACTIVATE = 16;
	public static final int CHANGEPASSWORD = 17;
	public static final int LOGOUT = 18;
	public static final int APP_VERSION = 19;
	public static final int HOW_IT_WORKS = 20;
	public static final int REFER_A_BUSINESS = 21;
	public static final int FEEDBACK = 22;
	public static final int FAQ = 23;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SettingsManager.getInstance().getPostcode();
		// Clears the rows and tells the adapter that populateList built over this list to redraw,
		// so old values do not show while the reload runs; on the first resume there is no adapter
		// yet.
		mSettingsFields.clear();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		loadData();
	}	
	
	private void loadData() {
		// The dialog is hidden again in loadDataSuccess or loadDataFail, whichever the reply
		// reaches.
		UIHelpers.showProgressDialog(this);
		
		// Step 1 - gather all data
		String token = FilesManager.getInstance(this).retrieveTokenFile();
		String gender = SettingsManager.getInstance().getGender();
		String birthdate = SettingsManager.getInstance().getBirthDate();
		Log.d("birthday setting", SettingsManager.getInstance().getBirthDate());
		String country = SettingsManager.getInstance().getCountry();
		String cellnumber = SettingsManager.getInstance().getPhone();
		String zipcode = SettingsManager.getInstance().getPostcode();
		String dateformat = SettingsManager.getInstance().getDateFormat();
		String distance = SettingsManager.getInstance().getDistance();
		String aroundMeDistance = SettingsManager.getInstance().getAroundMeDistance();
		
		
		// birthdate interchanging
		birthdate = this.prepareBirthDateForSubmittion(birthdate);
		
		
		// Step 2 - create a list with the order the data will be send to server
		List<Object> objectList = new ArrayList<Object>();
		// Server order: white-label name, token, gender, birth date, country, phone, postcode,
		// date format, distance, around-me distance. Each new String(...) throws
		// NullPointerException if its stored value is null.
		objectList.add(C.kAppWhiteLabelName);
		objectList.add(new String(token));
		objectList.add(new String(gender));
		objectList.add(new String(birthdate));
		objectList.add(new String(country));
		objectList.add(new String(cellnumber));
		objectList.add(new String(zipcode));
		objectList.add(new String(dateformat));
		objectList.add(new String(distance));
		objectList.add(new String(aroundMeDistance));
		
		
		// Step 3 - send data to API and specify the class that will process the network traffic (this class)
		API_SettingsScreen myAccountService = new API_SettingsScreen();
		try {
			// The reply comes back to loadDataSuccess as this API_SettingsScreen instance, which
			// the else branch there casts to read the fields.
			myAccountService.postData(objectList, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the local birth date into year-month-day: '25/12/1990' with DD/MM/YYYY gives
	 * '1990-12-25', and '12/25/1990' with MM/DD/YYYY gives the same. A format matching none of the
	 * three leaves the value as it was, slashes included.
	 */
	private String prepareBirthDateForSubmittion(String birthdate) {
		
		String prepared = birthdate;
		String dateFormat = SettingsManager.getInstance().getDateFormat();
		
		// 'N-A' and '' pass through unchanged; returning before the split matters, because they
		// give a single component and reading [2] would throw ArrayIndexOutOfBoundsException.
		if (prepared.equals("N-A")) {
			return prepared;
		}
		
		if (prepared.equals("")) {
			return prepared;
		}
		
		String[] datesComponents = prepared.split("/");
		
		// whatever the local date format, the date is sent to the server in the y-m-d format
		
		if (dateFormat.equals("DD/MM/YYYY")) {
			prepared = datesComponents[2] + "-" + datesComponents[1] + "-" + datesComponents[0];
		}
		
		if (dateFormat.equals("MM/DD/YYYY")) {
			prepared = datesComponents[2] + "-" + datesComponents[0] + "-" + datesComponents[1];
		}
		
		if (dateFormat.equals("YYYY/MM/DD")) {
			// Only the separators change here: '1990/12/25' becomes '1990-12-25'.
			prepared = datesComponents[0] + "-" + datesComponents[1] + "-" + datesComponents[2];
		}

		return prepared;
	}
	
	/**
	 * Single callback for the five request types started here; the instanceof checks pick the
	 * branch, and anything else is taken as the settings reply and cast. The progress dialog is
	 * hidden first because every one of these requests shows it.
	 */
	@Override
	public void loadDataSuccess(API_Generic response) {
		UIHelpers.hideProgressDialog(this);
		
		// Logout: the token and settings are wiped before restarting at the root, so none of them
		// stay stored; finish also closes this screen.
		if (response instanceof API_Logout) {
			FilesManager.getInstance(this).eraseUserToken();
			SettingsManager.getInstance().clear();
			popToRootActivity();
			this.finish();
		} else if (response instanceof API_DeactivateAccount) {
			// Last step of the deletion chain; unlike logout, the restart waits until the user
			// confirms the success dialog.
			FilesManager.getInstance(this).eraseUserToken();
			SettingsManager.getInstance().clear();
			this.showDeactivateSuccess();
		} else if (response instanceof API_RequestPersonalData) {
			
			generateReport();
			
		} else if (response instanceof API_DeleteUserData) {
			// Deletion succeeded, so the chain goes on to the deactivate call; a failed deletion
			// reaches loadDataFail instead and the chain stops there.
			deactivatePersonalAccount();
		} else {

			
			// Get a reference to the object that called the API and this is because we need
			// to be able to access the API_SettingsScreen class in order to obtain the data
			API_SettingsScreen settingsService = (API_SettingsScreen)response;
			
			// 1. retrieve the settings fields list
			List<SettingsFieldData> dataList = settingsService.getSettingsFields();
			ArrayList<SettingsFieldData> tempArray = new ArrayList<SettingsFieldData>(dataList);
			
			// 2. copy the settings field data on a member of this screen, replacing the rows of
			// an earlier response
			mSettingsFields.clear();
			mSettingsFields.addAll(tempArray);
			
			// 3. get the logout message
			mLogoutMessage = settingsService.getLogoutMessage();
			
			// 3.1 deactivate account message
			mDeactivateMessage = settingsService.getDeactivateAccountMessage();
			
			// 4. populate the list
			populateList();
			
			// 5. register for click events on the list view
			registerForClickEvent();
			
			// 6. update the global SettingsManager singleton
			updateSettingsManager(settingsService);
			
			// 7. we need to check here if the postcode was changed and pop to root activity
			if (SettingsManager.getInstance().isPostcodeChanged() == true) {
				// The flag is reset before popping, so a later settings reply does not restart the
				// app again for the same change.
				SettingsManager.getInstance().setPostcodeChanged(false);
				popToRootActivity();
			}
		}

	}
	
	/**
	 * Every failing request, of any kind, ends here with the same generic alert, and the deletion
	 * chain or logout goes no further.
	 */
	@Override
	public void loadDataFail(API_Generic response) {
		UIHelpers.hideProgressDialog(this);
		SMAlert.showGenericMessage(this);
	}
	
	/**
	 * Copies the reply's detail values into SettingsManager by row index. The DISTANCE row sets
	 * the around-me distance and the DISTANCESETTINGS row sets the distance value.
	 */
	private void updateSettingsManager(API_SettingsScreen settingsService) {
		
		List<SettingsFieldData> dataList = settingsService.getSettingsFields();
		
		// Global Settings Manager Singleton
		if (SettingsManager.getInstance() != null) {
			
			// 1. make sure the list is not null
			if (dataList == null || dataList.isEmpty()) {
				// A null or empty list gets the network error alert and leaves the stored settings
				// as they were.
				SMAlert.show(
						this.getResources().getString(R.string.NetworkError), 
						this);
			} else {
				SettingsManager.getInstance().setGender(dataList.get(GENDER).getDetail());
				SettingsManager.getInstance().setBirthDate(dataList.get(BIRTHDATE).getDetail());
				SettingsManager.getInstance().setCountry(dataList.get(COUNTRY).getDetail());
				SettingsManager.getInstance().setPhone(dataList.get(CELLNUMBER).getDetail());
				SettingsManager.getInstance().setPostcode(dataList.get(ZIPCODE).getDetail());
				SettingsManager.getInstance().setAroundMeDistance(dataList.get(DISTANCE).getDetail());
				SettingsManager.getInstance().setDateFormat(dataList.get(DATE).getDetail());
				SettingsManager.getInstance().setDistance(dataList.get(DISTANCESETTINGS).getDetail());
			}
			
		} else {
			SMAlert.show(
					this.getResources().getString(R.string.NetworkError), 
					this);
		}
	}
	
	/**
	 * Builds a new adapter over mSettingsFields for each settings reply and attaches it to the
	 * list view.
	 */
	private void populateList() {
		mListAdapter = new SettingsListAdapter(this, mSettingsFields);
		mListView = (ListView)findViewById(R.id.settingsListView);
		mListView.setAdapter(mListAdapter);
	}
	
	/**
	 * Runs after the messages are stored, so a row click, and with it the logout dialog, can only
	 * happen once mLogoutMessage holds the reply's text. Setting the listener again on each reply
	 * replaces the earlier one.
	 */
	private void registerForClickEvent() {
		mListView = (ListView)findViewById(R.id.settingsListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				itemSelected(position);
			}
		});
	}
	
	/**
	 * The clicked position is matched to the row constants; TOTAL_STAMPS, TOTAL_REDEEMS,
	 * LAST_STAMP, DISTANCESETTINGS and APP_VERSION do nothing, and neither does a position past
	 * FAQ.
	 */
	private void itemSelected(Integer position) {
		switch (position) {
	        case TOTAL_STAMPS:
	            break;
	        case TOTAL_REDEEMS:
	            break;
	        case LAST_STAMP:
	            break;
	        case NAME:
	            moveToFullNameSettingsScreen();
	            break;
	        case EMAIL:
	            moveToEmailSettingsScreen();
	            break;
	        case GENDER:
	            moveToGenderSettingsScreen();
	            break;
	        case BIRTHDATE:
	            moveToBirthdateSettingsScreen();
	            break;
	        case COUNTRY:
	            moveToCountrySettingsScreen();
	            break;
	        case CELLNUMBER:
	            moveToCellnumberSettingsScreen();
	            break;
	        case ZIPCODE:
	            moveToZipcodeSettingsScreen();
	            break;
	        case DATE:
	            moveToDateFormatScreen();
	            break;
	        case DISTANCESETTINGS:
	            break;
	        case DISTANCE:
	            moveToAroundmeDistanceScreen();
	            break;
	        case PRIVACY:
	            moveToPrivacyScreen();
	            break;
	        case TERMS:
	            moveToTermsScreen();
	            break;
	        case REQUESTDATA:
	            showRequestData();
	        	break;
	        // Starts the deletion chain: showDeactivateMessage, then showDeactivateContinue, then
	        // deleteUserData.
	        case DEACTIVATE:
	            showDeactivateMessage();
				break;
	        case CHANGEPASSWORD:
	        	moveToChangePasswordScreen();
	            break;
	        case LOGOUT:
	            showLogoutMessage();
	            break;
	        case APP_VERSION:
	            break;
	        case HOW_IT_WORKS:
	        	moveToHowItWorksScreen();
	            break;
	        case REFER_A_BUSINESS:
	        	moveToReferABusinessScreen();
	            break;
	        case FEEDBACK:
	        	moveToFeedbackScreen();
	            break;
	        case FAQ:
	        	moveToFaqsScreen();
	            break;
	    }
	}
	
	//
	// Move to the specific settings screens
	//
	
	void moveToFullNameSettingsScreen() {
		// Each of these methods starts its screen on top of this one; when the user returns,
		// onResume reloads the list, so edits made there show up.
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenFullNameActivity.class);
		startActivity(intent);
	}
	
	void moveToEmailSettingsScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsEmailActivity.class);
		startActivity(intent);
	}
	
	void moveToGenderSettingsScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenGenderActivity.class);
		startActivity(intent);
	}
	
	void moveToBirthdateSettingsScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenBirthdateActivity.class);
		startActivity(intent);
	}
	
	void moveToCountrySettingsScreen() { 
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenCountryActivity.class);
		startActivity(intent);
	}
	
	void moveToCellnumberSettingsScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenCellnumberActivity.class);
		startActivity(intent);
	}
	
	void moveToZipcodeSettingsScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenZipcodeActivity.class);
		startActivity(intent);
	}
	
	void moveToDateFormatScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenDateFormatActivity.class);
		startActivity(intent);
	}
	
	void moveToDistanceSettings() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenDistanceActivity.class);
		startActivity(intent);
	}
	
	void moveToAroundmeDistanceScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenAroundmeDistanceActivity.class);
		startActivity(intent);
	}
	
	void moveToChangePasswordScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, SettingsScreenChangePassword.class);
		startActivity(intent);
	}
	
	void moveToTermsScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, TermsAndConditionsActivity.class);
		startActivity(intent);
	}
	
	void moveToPrivacyScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, PrivacyPolicyActivity.class);
		startActivity(intent);
	}
	
	void moveToHowItWorksScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, HowItWorksActivity.class);
		startActivity(intent);
	}
	
	void moveToReferABusinessScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, ReferABusinessActivity.class);
		startActivity(intent);
	}
	
	void moveToFeedbackScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, FeedbackActivity.class);
		startActivity(intent);
	}
	
	void moveToFaqsScreen() {
		Intent intent = new Intent(SettingsScreenActivity.this, FaqsActivity.class);
		startActivity(intent);
	}
	
	void showRequestData() {
		// The isFinishing check keeps the dialog from being shown on a screen that is already
		// closing.
		if (!this.isFinishing()) {
			new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
			.setTitleText(this.getResources().getString(R.string.RequestData))
			.setCustomImage(R.drawable.logo)
			.setContentText(this.getResources().getString(R.string.WeWillSend) + " " + SettingsManager.getInstance().getmEmail())
			.setConfirmText(this.getResources().getString(R.string.Confirm))
			.setCancelText(this.getResources().getString(R.string.Cancel))
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismissWithAnimation();
					// Confirm sends the request; its success reaches loadDataSuccess as
					// API_RequestPersonalData, which shows generateReport.
					requestPersonalData();
				}
			})
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
				}
			})
			.showCancelButton(true)
			.show();
		}
	}
	
	void generateReport() {
		// Only acknowledges the data request; its button just closes the dialog.
		new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
		.setTitleText("")
		.setCustomImage(R.drawable.logo)
		.setContentText(this.getResources().getString(R.string.GenerateReport))
		.setConfirmText(this.getResources().getString(R.string.GotIt))
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismissWithAnimation();
			}
		}).show();
	}
	
	void showDeactivateMessage() {
		// First of two confirmations before deletion; Continue only opens the second one, so a
		// single tap cannot delete the account.
		if (!this.isFinishing()) {
			new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
			.setTitleText(this.getResources().getString(R.string.DeletePersonalData))
			.setCustomImage(R.drawable.logo)
			.setContentText(this.getResources().getString(R.string.OnceWeValidate))
			.setConfirmText(this.getResources().getString(R.string.Continue))
			.setCancelText(this.getResources().getString(R.string.Cancel))
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismissWithAnimation();
					showDeactivateContinue();			
				}
			})
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
				}
			})
			.showCancelButton(true)
			.show();
		}
	}
	
	void showDeactivateContinue() {
		if (!this.isFinishing()) {
			// Second confirmation, shown as an error-type dialog; only Confirm here sends the
			// delete request.
			new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
			.setTitleText(this.getResources().getString(R.string.DeletePersonalData))
			.setContentText(this.getResources().getString(R.string.YourAccountAndData))
			.setConfirmText(this.getResources().getString(R.string.Confirm))
			.setCancelText(this.getResources().getString(R.string.Cancel))
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismissWithAnimation();
					deleteUserData();
				}
			})
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
				}
			})
			.showCancelButton(true)
			.show();
		}
		
	}
	
	void showDeactivateSuccess() {
		if (!this.isFinishing()) {
			new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
			.setTitleText(this.getResources().getString(R.string.Successful))
			.setCustomImage(R.drawable.logo)
			.setContentText(this.getResources().getString(R.string.OnceValidated))
			.setConfirmText(this.getResources().getString(R.string.OK))
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismissWithAnimation();
					// By this point loadDataSuccess has already erased the token and cleared the
					// settings, so the restart happens without them.
					popToRootActivity();
				}
			}).show();
		}
	}
	
	void deleteUserData() {
		UIHelpers.showProgressDialog(this);
		
		
		// Step 1. retrieve the token from the file
		String token = FilesManager.getInstance(this).retrieveTokenFile();
		// The first-time-run value is written as 'N-A' before the request is sent, and it stays so
		// even if the request fails.
		FilesManager.getInstance(this).writeFirstTimeRun("N-A");
		
		
		//
		// Step 2. attach the data we need to send to the server in an array list in this exact order
		//
		List<Object> objectList = new ArrayList<Object>();
		// The payload is the white-label name followed by the token; all four account calls in
		// this class send this same two-item list.
		objectList.add(C.kAppWhiteLabelName);
		objectList.add(new String(token));
		
		API_DeleteUserData deleteUserDataService = new API_DeleteUserData();
		try {
			// Success arrives in loadDataSuccess as API_DeleteUserData, which starts
			// deactivatePersonalAccount.
			deleteUserDataService.postData(objectList, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void deactivatePersonalAccount() {
		// Runs only after deleteUserData succeeds, never from a row. Its own success clears the
		// local token and settings and calls showDeactivateSuccess.
		UIHelpers.showProgressDialog(this);
		
		
		// Step 1. retrieve the token from the file
		String token = FilesManager.getInstance(this).retrieveTokenFile();
		FilesManager.getInstance(this).writeFirstTimeRun("N-A");
		
		
		//
		// Step 2. attach the data we need to send to the server in an array list in this exact order
		//
		List<Object> objectList = new ArrayList<Object>();
		objectList.add(C.kAppWhiteLabelName);
		objectList.add(new String(token));
		
		API_DeactivateAccount deactivateAccountService = new API_DeactivateAccount();
		try {
			deactivateAccountService.postData(objectList, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void requestPersonalData() {
		UIHelpers.showProgressDialog(this);
		
		
		// Step 1. retrieve the token from the file
		String token = FilesManager.getInstance(this).retrieveTokenFile();
		FilesManager.getInstance(this).writeFirstTimeRun("N-A");
		
		
		//
		// Step 2. attach the data we need to send to the server in an array list in this exact order
		//
		List<Object> objectList = new ArrayList<Object>();
		objectList.add(C.kAppWhiteLabelName);
		objectList.add(new String(token));
		
		API_RequestPersonalData personalDataService = new API_RequestPersonalData();
		try {
			// Success only shows generateReport; nothing stored on the device changes.
			personalDataService.postData(objectList, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void showLogoutMessage() {
		
		if (!this.isFinishing()) {
			new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
			.setTitleText("")
			.setCustomImage(R.drawable.info_icon)
			.setContentText(mLogoutMessage)
			.setConfirmText(this.getResources().getString(R.string.kYES))
			.setCancelText(this.getResources().getString(R.string.kNO))
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismissWithAnimation();
					// YES sends the logout request; the local token and settings are wiped only
					// after the server reports success, so a failed logout leaves them in place.
					logoutTheApp();
				}
			})
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
				}
			})
			.showCancelButton(true)
			.show();
		}
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TASK every activity of the task is finished, including this one, and
	 * BootstrapScreenActivity starts again as its only screen.
	 */
	void popToRootActivity() {
		Intent i = new Intent(SettingsScreenActivity.this, BootstrapScreenActivity.class);
	    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which
	    // is why both are set.
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(i);
	}
	
	void logoutTheApp() {
		UIHelpers.showProgressDialog(this);
		
		
		// Step 1. retrieve the token from the file
		String token = FilesManager.getInstance(this).retrieveTokenFile();
		// Like the deletion calls, this writes 'N-A' as the first-time-run value before sending.
		FilesManager.getInstance(this).writeFirstTimeRun("N-A");
		
		
		//
		// Step 2. attach the data we need to send to the server in an array list in this exact order
		//
		List<Object> objectList = new ArrayList<Object>();
		objectList.add(C.kAppWhiteLabelName);
		objectList.add(new String(token));
		
		API_Logout logoutService = new API_Logout();
		try {
			// Success arrives in loadDataSuccess as API_Logout.
			logoutService.postData(objectList, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
