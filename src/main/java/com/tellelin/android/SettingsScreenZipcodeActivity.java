/*
 * Edits the stored postcode. loadScreenData shows the stored value unless it is "N-A". Done saves
 * the field's text only when it differs from the stored value, then closes. The location button
 * collects latitude and longitude from GeoLocationManager into a list. loadDataFail shows a
 * generic alert, and loadDataSuccess does nothing.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.GeoLocationManager;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsScreenZipcodeActivity extends GenericScreen implements
		IAPICall {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_zipcode);
		loadScreenData();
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
			zipcodeDoneButtonClicked(null);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadScreenData() {
		String zipCode = SettingsManager.getInstance().getPostcode();
		EditText editText = (EditText) this.findViewById(R.id.zipcodeText);
		if (!zipCode.equals("N-A"))
			editText.setText(zipCode);
	}

	public void zipcodeDoneButtonClicked(View view) {
		// An unchanged value is not written again. When "N-A" is stored, the field starts empty,
		// so closing it unedited saves "" because "" differs from "N-A".
		EditText editText = (EditText) this.findViewById(R.id.zipcodeText);
		// Modify postcode only if necessary
		if (!editText.getText().toString()
				.equals(SettingsManager.getInstance().getPostcode()))
			SettingsManager.getInstance().setPostcode(
					editText.getText().toString());

		finish();
	}

	public void zipcodeLocationButtonClicked(View view) {
		String lat = GeoLocationManager.getInstance(this).getLatitude();
		String longt = GeoLocationManager.getInstance(this).getLongitude();

		// Latitude is added first, then longitude.
		List<String> postedThings = new ArrayList<String>();
		postedThings.add(new String(lat));
		postedThings.add(new String(longt));
	}

	@Override
	public void loadDataSuccess(API_Generic gen) {

	}

	@Override
	public void loadDataFail(API_Generic gen) {
		SMAlert.showGenericMessage(this);
	}
}
