/*
 * Lets the user pick one country from a list fetched from the server. onCreate requests the list
 * through API_CountriesList. On success each name becomes an unselected CountrySettingsData in
 * mCountries, the country stored in SettingsManager is marked, and the ListView is built. Tapping
 * a row runs countrySelectedClicked, which clears every mark, marks the entry whose name matches
 * the row, and refreshes the adapter. The done item saves the selected name and closes, or shows
 * an alert if nothing is selected.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelin.android_v2.models.CountrySettingsData;
import com.tellelin.android_v2.ui.CountrySettingsListAdapter;
import com.tellelin.apicalls.API_CountriesList;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.SMAlert;
import com.tellelin.helpers.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SettingsScreenCountryActivity extends GenericScreen implements
		IAPICall {

	/**
	 * Backing list for the adapter, holding the selection flags. The helpers below change these
	 * flags, and notifyDataSetChanged redraws the list from them.
	 */
	private List<CountrySettingsData> mCountries = new ArrayList<CountrySettingsData>();
	private Menu mMenu;
	private ArrayAdapter<CountrySettingsData> mListAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_countries);
		loadData();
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
			saveAndExit();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void populateList() {
		// The adapter is built only after the server answer has filled mCountries, so populateList
		// must run after that loop.
		mListAdapter = new CountrySettingsListAdapter(this, mCountries);
		mListView = (ListView) findViewById(R.id.countrySettingsListView);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mListAdapter);
	}

	private void registerForClickEvent() {
	}

	private void loadData() {

		loadCountriesListFromServer();
	}

	// * Server Functions ***//

	private void loadCountriesListFromServer() {
		ArrayList<Object> data = new ArrayList<Object>();

		API_CountriesList API_call = new API_CountriesList();
		try {
			// An empty list is posted; the answer arrives later in loadDataSuccess or
			// loadDataFail.
			API_call.postData(data, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void loadDataSuccess(API_Generic gen) {

		// Handle countries loading from internet
		if (gen instanceof API_CountriesList) {

			// Each returned name is appended as an unselected entry.
			List<String> countriesInfo = ((API_CountriesList) gen)
					.getCountries();
			for (int i = 0; i < countriesInfo.size(); ++i) {
				CountrySettingsData countryData = new CountrySettingsData();
				countryData.setName(countriesInfo.get(i));
				countryData.setSelected(false);
				mCountries.add(countryData);
			}

			// Set selected country
			String selectedCountry = SettingsManager.getInstance().getCountry();
			// If the stored country is not in the list, nothing is marked, and saveAndExit shows
			// the alert until the user taps a row.
			setSelectedCountry(selectedCountry);

			populateList();
		}
	}

	@Override
	public void loadDataFail(API_Generic gen) {
		SMAlert.showGenericMessage(this);
	}

	// *** ListView Handling ***//

	public void countrySelectedClicked(View view) {
		// The tapped view sits inside the row's RelativeLayout; that row's countryName text
		// identifies the country.
		RelativeLayout cell = (RelativeLayout) view.getParent();
		updateSelectedCountryCell(cell);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the matching name from mCountries, or null when no entry has the row's text;
	 * setSelectedCountry(null) then marks nothing.
	 */
	private String findThisCellInCountries(RelativeLayout currentCell) {
		TextView txtViewName = (TextView) currentCell
				.findViewById(R.id.countryName);
		String currentText = txtViewName.getText().toString();

		// Update the current country
		for (int i = 0; i < mCountries.size(); ++i) {
			String name = mCountries.get(i).getName();
			if (name.equals(currentText))
				return name;
		}

		return null;
	}

	private void clearSelectedCountry() {

		// Update the current country
		for (int i = 0; i < mCountries.size(); ++i) {
			mCountries.get(i).setSelected(false);
		}
	}

	private void updateSelectedCountryCell(RelativeLayout currentCell) {

		// Clearing first means a tap moves the mark. For example, with [A, B] and B marked,
		// tapping A clears B and then marks A.
		clearSelectedCountry();

		// Update the current country
		String name = findThisCellInCountries(currentCell);
		setSelectedCountry(name);

	}

	private void setSelectedCountry(String countryName) {
		// Update the current country
		for (int i = 0; i < mCountries.size(); ++i) {
			String nameInList = mCountries.get(i).getName();
			// Marks every entry whose name equals countryName and clears nothing, so callers that
			// need a single mark clear first.
			if (nameInList.equals(countryName))
				mCountries.get(i).setSelected(true);
		}
	}

	/**
	 * Returns the first marked entry, or null if none is marked.
	 */
	CountrySettingsData getSelectedCountry() {
		for (int i = 0; i < mCountries.size(); ++i) {
			if (mCountries.get(i).getSelected() == true)
				return mCountries.get(i);
		}
		return null;
	}

	private void saveAndExit() {
		// Nothing is selected when the list never loaded or the stored country was absent and no
		// row was tapped; the alert shows and the screen stays open.
		if (getSelectedCountry() != null) {
			String selectedCountryName = getSelectedCountry().getName();
			if (selectedCountryName != null)
				SettingsManager.getInstance().setCountry(selectedCountryName);

			finish();
		} else {
			SMAlert.show(this.getResources()
					.getString(R.string.NetworkError), this);
		}
	}
}
