/*
 * Edits the stored birth date with a DatePicker and writes it back in the user's date format. On
 * open, loadScreenData splits the stored string on '/' and reads year, month and day in the order
 * the format names. Done, from the menu, rebuilds the string in that order from the picker and
 * saves it to SettingsManager before closing. SettingsScreenActivity later turns the same string
 * into year-month-day for the server, so both sides rely on the same three format names.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;

import com.tellelin.helpers.SettingsManager;

public class SettingsScreenBirthdateActivity extends GenericScreen {
	
	private Menu mMenu;
	DatePicker dp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_birthdate);
		
		dp = (DatePicker)findViewById(R.id.datePicker);
        // Shows only the spinner part of the picker, without the calendar view.
        dp.setCalendarViewShown(false);
        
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
        final int itemId = item.getItemId();
        
        if (itemId == R.id.settings_done) {
        	birthDateDoneButtonClicked(null);
			return true;
        } 

        return super.onOptionsItemSelected(item);
    }
	
	private void loadScreenData() {
		
		String birthdate = SettingsManager.getInstance().getBirthDate();
		
		String dateFormat = SettingsManager.getInstance().getDateFormat();
		
		// '' and 'N-A' mean no date is set; the picker then keeps the date it starts with.
		if (birthdate.equals("") || birthdate.equals("N-A")) {
			// the field is empty. Do not prepopulate it.
		} else {
		
			// let's update the DatePicker with the stored date

			String[] components = birthdate.split("/");
			
			// init
			Integer year = 0;
			Integer month = 0;
			Integer day = 0;
			
			// For example '5/3/1990' with DD/MM/YYYY gives day 5, month 3, year 1990; parseInt
			// accepts the unpadded parts that birthDateDoneButtonClicked writes. If the format
			// matches none of the three, all three values stay 0.
			if (dateFormat.equals("DD/MM/YYYY")) {
				year = Integer.parseInt(components[2]);
				month = Integer.parseInt(components[1]);
				day = Integer.parseInt(components[0]);
			}
			
			if (dateFormat.equals("MM/DD/YYYY")) {
				year = Integer.parseInt(components[2]);
				month = Integer.parseInt(components[0]);
				day = Integer.parseInt(components[1]);
			}
			
			if (dateFormat.equals("YYYY/MM/DD")) {
				year = Integer.parseInt(components[0]);
				month = Integer.parseInt(components[1]);
				day = Integer.parseInt(components[2]);
			}
			
			DatePicker dp = (DatePicker)findViewById(R.id.datePicker);
			// DatePicker months start at 0, so March, read as 3, is passed as 2.
			dp.updateDate(year, month - 1, day);
		}
	}
	
	public void birthDateDoneButtonClicked(View view) {
		
		Integer year = dp.getYear();
		Integer month = dp.getMonth() + 1; // January month shows as 0
		Integer day = dp.getDayOfMonth();
		
		// 'N-A' is stored only when the format matches none of the three below.
		String birthdate = "N-A";
		
		String dateFormat = SettingsManager.getInstance().getDateFormat();
		
		if (dateFormat.equals("DD/MM/YYYY")) {
			// Parts are not zero-padded: 5 March 1990 becomes '5/3/1990'.
			birthdate = day + "/" + month + "/" + year;
		}
		
		if (dateFormat.equals("MM/DD/YYYY")) {
			birthdate = month + "/" + day + "/" + year;
		}
		
		if (dateFormat.equals("YYYY/MM/DD")) {
			birthdate = year + "/" + month + "/" + day;
		}
		
		SettingsManager.getInstance().setBirthDate(birthdate);
		
		finish();
	}
}
