/*
 * Shows each CountrySettingsData as a row with its name and a radio button checked from the
 * entry's selected flag. Rows are inflated from country_settings_screen_cell only when no recycled
 * view is passed, and both fields are written again on every call.
 */
package com.tellelin.android_v2.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellelin.android.R;
import com.tellelin.android_v2.models.CountrySettingsData;

import java.util.List;

public class CountrySettingsListAdapter extends ArrayAdapter<CountrySettingsData> {

	private Activity mActivity;
	private List<CountrySettingsData> mCountries;
	

	
	public CountrySettingsListAdapter(Activity activity, List<CountrySettingsData> countries) {
		super(activity, R.layout.country_settings_screen_cell, countries);
		this.mActivity = activity;
		this.mCountries = countries;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			row = inflater.inflate(R.layout.country_settings_screen_cell, parent, false);
		}

		CountrySettingsData country = mCountries.get(position);

		TextView countryTextView = (TextView) row.findViewById(R.id.countryName);
		countryTextView.setText(country.getName());

		RadioButton radioButton = (RadioButton) row.findViewById(R.id.countryNameRadioButton);
		// The check state is written on every bind, both true and false, so a reused row never
		// keeps the previous country's check. Which entries are selected is decided entirely by
		// the data; the adapter only mirrors the flag.
		radioButton.setChecked(country.getSelected());
		
		return row;
	}

}
