/*
 * Shows and edits the user's first and last name held on the server. onCreate hides the form and
 * requests the current names through API_SettingsFullName, using the app label and the stored
 * token. The success callback fills both fields and reveals the form. Done sends the edited names
 * through the same API with an extra true flag and sets update, so the same callback then closes
 * the screen. A failure in either request hides the progress dialog and shows a generic alert.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_SettingsFullName;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SettingsScreenFullNameActivity extends GenericScreen implements
		IAPICall {

	/**
	 * These hold the edited names between the done click and building the update request.
	 */
	String firstNameText;
	String lastNameText;
	RelativeLayout layout;
	/**
	 * Both the first load and the update answer arrive in loadDataSuccess; this flag tells them
	 * apart.
	 */
	Boolean update = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_fullname);
		layout = (RelativeLayout) findViewById(R.id.fullNameTextLayout);
		// The form stays invisible until the server names have been written into the fields.
		hideLayout();
		loadScreenData();
	}

	private void hideLayout() {
		layout.setVisibility(View.INVISIBLE);
	}

	private void showLayout() {
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_screens, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.settings_done:
			fullnameDoneButtonClicked(null);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadScreenData() {
		UIHelpers.showProgressDialog(this);

		// loading the token first
		FilesManager mFilesMgr = FilesManager.getInstance(this);
		String tokenInfo = mFilesMgr.retrieveTokenFile();

		// Call API to get the details
		List<Object> postedThings = new ArrayList<Object>();

		// The load request carries only the label and the token.
		postedThings.add(C.kAppWhiteLabelName);
		postedThings.add(new String(tokenInfo));

		API_SettingsFullName API_fullName = new API_SettingsFullName();
		try {
			API_fullName.postData(postedThings, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void fullnameDoneButtonClicked(View view) {
		EditText editText = (EditText) this.findViewById(R.id.fullNameText);
		firstNameText = editText.getText().toString();

		EditText editText2 = (EditText) this.findViewById(R.id.lastNameText);
		lastNameText = editText2.getText().toString();
		loadScreenDataUpdate();
	}

	private void loadScreenDataUpdate() {
		UIHelpers.showProgressDialog(this);
		update = true;

		// loading the token first
		FilesManager mFilesMgr = FilesManager.getInstance(this);
		String tokenInfo = mFilesMgr.retrieveTokenFile();

		// Call API to update the details
		List<Object> postedThings = new ArrayList<Object>();

		postedThings.add(C.kAppWhiteLabelName);
		postedThings.add(new String(tokenInfo));
		// This true entry, placed before the two names, is what sets the update request apart from
		// the load request.
		postedThings.add(true);
		postedThings.add(new String(firstNameText));
		postedThings.add(new String(lastNameText));

		API_SettingsFullName API_fullName = new API_SettingsFullName();
		try {
			API_fullName.postData(postedThings, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadDataSuccess(API_Generic gen) {

		// Hide progress dialog
		UIHelpers.hideProgressDialog(this);

		// Handle feedback
		if (gen instanceof API_SettingsFullName) {
			String firstName = ((API_SettingsFullName) gen).getmFirstName();
			String lastName = ((API_SettingsFullName) gen).getmLastName();

			// "N-A" marks a missing name, and the field then keeps its current text.
			if (!firstName.equals("N-A")) {
				EditText editText = (EditText) this
						.findViewById(R.id.fullNameText);
				editText.setText(firstName);
			}

			if (!lastName.equals("N-A")) {
				EditText editText = (EditText) this
						.findViewById(R.id.lastNameText);
				editText.setText(lastName);
			}

			showLayout();
			// After an update the fields are refilled from the answer, and then the screen closes.
			if (update)
				finish();
		}
	}

	@Override
	public void loadDataFail(API_Generic gen) {
		// Hide progress dialog
		UIHelpers.hideProgressDialog(this);

		SMAlert.showGenericMessage(this);
	}
}
