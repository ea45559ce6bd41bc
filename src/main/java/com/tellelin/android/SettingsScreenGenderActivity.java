/*
 * Lets the user pick male or female. loadScreenData checks the button for a stored "Male" or
 * "Female", and done saves a value and closes. The stored value stays in English. With a
 * non-English device language, the checked label is compared with the localized Male and Female
 * strings from Language and mapped back.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellelin.helpers.Language;
import com.tellelin.helpers.SettingsManager;

import java.util.Locale;

public class SettingsScreenGenderActivity extends GenericScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_gender);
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
			doneButtonClicked(null);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadScreenData() {
		String genderValue = SettingsManager.getInstance().getGender();

		RadioGroup genderSelection = (RadioGroup) this
				.findViewById(R.id.radio_gender_group);

		if (genderValue.equals("Male"))
			genderSelection.check(R.id.radio_male);
		if (genderValue.equals("Female"))
			genderSelection.check(R.id.radio_female);
	}

	public void doneButtonClicked(View view) {
		RadioGroup genderGroup = (RadioGroup) this
				.findViewById(R.id.radio_gender_group);
		int selectedId = genderGroup.getCheckedRadioButtonId();

		if (selectedId != -1) { // if something is selected (and valid..)
			// Get selected radio button
			RadioButton radioButton = (RadioButton) this
					.findViewById(selectedId);

			// getLanguage gives a language code, and only exactly "en" saves the label directly.
			// That label must read "Male" or "Female" for loadScreenData to recognise it later.
			String locale = Locale.getDefault().getLanguage();
			if (!locale.equals("en")) {
				// Map the localized label back to the English value
				String maleString = Language.getStringByLocal(R.string.Male,
						locale);
				String femaleString = Language.getStringByLocal(R.string.Female,
						locale);

				// A label matching neither localized string saves nothing.
				if (radioButton.getText().equals(maleString))
					SettingsManager.getInstance().setGender("Male");
				if (radioButton.getText().equals(femaleString))
					SettingsManager.getInstance().setGender("Female");
			} else {
				// Update the app settings
				SettingsManager.getInstance().setGender(
						radioButton.getText().toString());
			}

		}

		finish();
	}

}
