/*
 * Lets the user pick kilometres or miles. loadScreenData checks the radio button matching the
 * stored distance value. The done item or button saves the checked button's label through
 * SettingsManager and closes the screen.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellelin.helpers.SettingsManager;

public class SettingsScreenDistanceActivity extends GenericScreen {

	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_distance_setting);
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
			distanceDoneButtonClicked(null);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadScreenData() {
		String distance = SettingsManager.getInstance().getDistance();
		RadioGroup distanceSelection = (RadioGroup) this
				.findViewById(R.id.radio_distance_group);

		// Any other stored value leaves both buttons unchecked.
		if (distance.equals("Kilometres"))
			distanceSelection.check(R.id.radio_kilometres);
		if (distance.equals("Miles"))
			distanceSelection.check(R.id.radio_miles);
	}

	public void distanceDoneButtonClicked(View view) {
		RadioGroup distanceGroup = (RadioGroup) this
				.findViewById(R.id.radio_distance_group);
		int selectedId = distanceGroup.getCheckedRadioButtonId();

		// -1 means nothing is checked, so nothing is saved before closing. The saved value is the
		// label, so loadScreenData reselects it only if it reads exactly "Kilometres" or "Miles".
		if (selectedId != -1) { // if something is selected (and valid..)
			// Get selected radio button
			RadioButton radioButton = (RadioButton) this
					.findViewById(selectedId);

			// Update the app settings
			SettingsManager.getInstance().setDistance(
					radioButton.getText().toString());
		}

		finish();
	}
}
