/*
 * Lets the user pick the around-me distance from a radio group and saves it to SettingsManager.
 * When the screen opens, loadScreenData checks the button that matches the stored value. The Done
 * menu item calls aroundmeDistanceDoneButtonClicked, which stores the checked button's label and
 * closes the screen, so SettingsScreenActivity reloads on resume.
 */
package com.tellelin.android;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellelin.helpers.SettingsManager;

public class SettingsScreenAroundmeDistanceActivity extends GenericScreen {
	
	private Menu mMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_aroundme_distance);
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
            aroundmeDistanceDoneButtonClicked(null);
			return true;
        } 

        return super.onOptionsItemSelected(item);
    }
	
	private void loadScreenData() {
		String aroundMeDistance = SettingsManager.getInstance().getAroundMeDistance();
		
		RadioGroup group = (RadioGroup)findViewById(R.id.radio_distance_group);
		
		// A stored value other than the three compared here leaves no button checked.
		if (aroundMeDistance.equals("10")) {
			group.check(R.id.radio_ten);
		}
		
		if (aroundMeDistance.equals("100")) {
			group.check(R.id.radio_twentyfive);
		}
		
		if (aroundMeDistance.equals("200")) {
			group.check(R.id.radio_fifty);
		}
	}
	
	public void aroundmeDistanceDoneButtonClicked(View view) {
		
		RadioGroup group = (RadioGroup)findViewById(R.id.radio_distance_group);
		
		int id = group.getCheckedRadioButtonId();
		
		// With nothing checked the stored value is kept, and the screen still closes.
		if (id != -1){ // If we have a selection
			RadioButton radioButton = (RadioButton) findViewById(id);

			// The button's label text itself is what gets stored, not a separate value.
			String text = radioButton.getText().toString();
			
			SettingsManager.getInstance().setAroundMeDistance(text);
		} 
		
		finish();
	}
}
