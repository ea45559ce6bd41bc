/*
 * Lets the user edit the stored phone number. onCreate fills the text field from SettingsManager.
 * The menu's done item and the done button both run cellnumberDoneButtonClicked, which checks the
 * text, saves it and closes the screen. An invalid number shows an alert and keeps the screen
 * open.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.SettingsManager;
import com.tellelin.helpers.UIHelpers;

public class SettingsScreenCellnumberActivity extends GenericScreen {

	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_cellnumber);
		loadScreenData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_screens, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.settings_done:
			cellnumberDoneButtonClicked(null);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadScreenData() {
		String cellNumber = SettingsManager.getInstance().getPhone();
		EditText editText = (EditText) this.findViewById(R.id.cellNumberText);
		// "N-A" is treated as no stored number, so the field stays empty instead of showing that
		// marker.
		if (!cellNumber.equals("N-A"))
			editText.setText(cellNumber);
	}

	public void cellnumberDoneButtonClicked(View view) {
		EditText editText = (EditText) this.findViewById(R.id.cellNumberText);

		// On failure this returns before setPhone, so the stored number keeps its old value and
		// the user can correct the text.
		if (!UIHelpers.isValidPhone(editText.getText().toString())) {
			SMAlert.show(
					this.getResources().getString(R.string.kValidCellNumber),
					this);
			return;
		}
		SettingsManager.getInstance().setPhone(editText.getText().toString());

		finish();
	}
}
