/*
 * Lets the user choose one of three date formats and rewrites the stored birth date to match.
 * loadScreenData checks the radio button for the stored format. On done, the stored birth date is
 * first turned into YYYY-MM-DD using the old format. Then the new format is saved, and the date is
 * rebuilt from YYYY-MM-DD in that format and saved. Both helpers read the format from
 * SettingsManager, so this order is required.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellelin.helpers.SettingsManager;

public class SettingsScreenDateFormatActivity extends GenericScreen {

	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_date_format);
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
			dateFormatDoneButtonClicked(null);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadScreenData() {
		String dateFormatValue = SettingsManager.getInstance().getDateFormat();

		RadioGroup dateFormatSelection = (RadioGroup) this
				.findViewById(R.id.radio_distance_group);

		// A stored format matching none of the three strings leaves every button unchecked.
		if (dateFormatValue.equals("DD/MM/YYYY"))
			dateFormatSelection.check(R.id.radio_day);
		if (dateFormatValue.equals("MM/DD/YYYY"))
			dateFormatSelection.check(R.id.radio_month);
		if (dateFormatValue.equals("YYYY/MM/DD"))
			dateFormatSelection.check(R.id.radio_year);
	}

	public void dateFormatDoneButtonClicked(View view) {
		String oldBirthDate;
		String newBirthDate;
		RadioGroup dateFormatGroup = (RadioGroup) this
				.findViewById(R.id.radio_distance_group);
		// -1 means no button is checked; then neither format nor birth date changes, and the
		// screen just closes.
		int selectedId = dateFormatGroup.getCheckedRadioButtonId();

		if (selectedId != -1) { // if something is selected (and valid..)
			// Get selected radio button
			RadioButton radioButton = (RadioButton) this
					.findViewById(selectedId);

			// Update the birth date
			oldBirthDate = prepareBirthDateForSubmittion(SettingsManager
					.getInstance().getBirthDate()); // Must be done before
													// setting the new date
													// format
			SettingsManager.getInstance().setDateFormat(
					radioButton.getText().toString());
			// The new format is the button's label. If it is not one of the three literal formats,
			// the date stays in YYYY-MM-DD. Example: "25/12/1990" under DD/MM/YYYY becomes
			// "1990-12-25", then under MM/DD/YYYY becomes "12/25/1990".
			newBirthDate = updateBirthDateForSubmittion(oldBirthDate);
			SettingsManager.getInstance().setBirthDate(newBirthDate);
		}

		finish();
	}

	// Changing the date into the format that can be submitted
	private String prepareBirthDateForSubmittion(String oldBirthDate) {
		String dateFormatValue = SettingsManager.getInstance().getDateFormat();
		String newBirthDate = oldBirthDate;

		// "N-A" and "" mean no birth date and are returned unchanged, skipping the split.
		if (oldBirthDate.equals("N-A"))
			return newBirthDate;
		if (oldBirthDate.equals(""))
			return newBirthDate;

		// The parts are used by index, so a date with fewer than three slash-separated parts would
		// throw below.
		String[] dateParts = oldBirthDate.split("/");

		// Reorders the parts to year, month, day; an unknown format returns the date unchanged.
		if (dateFormatValue.equals("DD/MM/YYYY")) {
			newBirthDate = dateParts[2] + "-" + dateParts[1] + "-"
					+ dateParts[0];
		}
		if (dateFormatValue.equals("MM/DD/YYYY")) {
			newBirthDate = dateParts[2] + "-" + dateParts[0] + "-"
					+ dateParts[1];
		}
		if (dateFormatValue.equals("YYYY/MM/DD")) {
			newBirthDate = dateParts[0] + "-" + dateParts[1] + "-"
					+ dateParts[2];
		}

		return newBirthDate;
	}

	// Changing a submitted YYYY-MM-DD date into the current date format
	private String updateBirthDateForSubmittion(String updatedBirthDate) {
		String dateFormatValue = SettingsManager.getInstance().getDateFormat();
		String submittedBirthDate = updatedBirthDate;

		if (updatedBirthDate.equals("N-A"))
			return submittedBirthDate;
		if (updatedBirthDate.equals(""))
			return submittedBirthDate;

		// After the split the parts are year, month, day.
		String[] dateParts = updatedBirthDate.split("-");

		if (dateFormatValue.equals("DD/MM/YYYY")) {
			submittedBirthDate = dateParts[2] + "/" + dateParts[1] + "/"
					+ dateParts[0];
		}
		// Example: "1990-12-25" becomes "12/25/1990".
		if (dateFormatValue.equals("MM/DD/YYYY")) {
			submittedBirthDate = dateParts[1] + "/" + dateParts[2] + "/"
					+ dateParts[0];
		}
		if (dateFormatValue.equals("YYYY/MM/DD")) {
			submittedBirthDate = dateParts[0] + "/" + dateParts[1] + "/"
					+ dateParts[2];
		}

		return submittedBirthDate;
	}
}
