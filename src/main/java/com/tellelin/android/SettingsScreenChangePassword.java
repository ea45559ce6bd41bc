/*
 * Lets the user change the account password on the server. The done item or button reads the new
 * password and hashes it with SHA-256. It then posts the app label, the stored token and the hash
 * through API_ChangePasswordScreen. The answer comes back through the IAPICall callbacks: success
 * closes the screen, and failure hides the progress dialog and shows a generic alert. An empty
 * field closes the screen without sending any request.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.tellelin.apicalls.API_ChangePasswordScreen;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.EncryptionManager;
import com.tellelin.helpers.FilesManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.UIHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SettingsScreenChangePassword extends GenericScreen implements
		IAPICall {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_screen_change_password);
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
			changePasswordDoneButtonClicked(null);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void changePasswordDoneButtonClicked(View view) {
		EditText editText = (EditText) this
				.findViewById(R.id.changePasswordText);
		String newPassword = editText.getText().toString();

		// An empty field means no change, so the screen closes and nothing is hashed or sent.
		if (newPassword.equals(""))
			finish();
		else {
			// Hash the password. The user of this function don't know about the
			// hashing process.
			String passwordHash = EncryptionManager.getInstance().sha256(
					newPassword);
			changePassword(passwordHash);
		}

	}

	/**
	 * newPassword is already the SHA-256 hash made by changePasswordDoneButtonClicked, not the
	 * typed text.
	 */
	private void changePassword(String newPassword) {
		// Show progres dialog
		UIHelpers.showProgressDialog(this);

		FilesManager mFilesMgr = FilesManager.getInstance(this);
		String tokenInfo = mFilesMgr.retrieveTokenFile();

		// Call API to change the password
		List<Object> postedThings = new ArrayList<Object>();
		// Items are added in the order label, token, hash, and postData receives them in that
		// order.
		postedThings.add(C.kAppWhiteLabelName);
		postedThings.add(new String(tokenInfo));
		postedThings.add(new String(newPassword));

		API_ChangePasswordScreen API_changePassword = new API_ChangePasswordScreen();
		try {
			API_changePassword.postData(postedThings, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadDataSuccess(API_Generic gen) {
		// Success only closes the screen; the progress dialog is hidden only on the failure path.
		finish();
	}

	@Override
	public void loadDataFail(API_Generic gen) {
		// Hide progress dialog
		UIHelpers.hideProgressDialog(this);

		SMAlert.showGenericMessage(this);
	}
}
