/*
 * Lets the user choose how many stamps to request, starting at 1, with minus and plus buttons that
 * update the count and switch the label between singular and plural. Start stores the count as
 * text and the offer type "stamp" in ApplicationManager's offer type object, then replaces this
 * screen with the beacon screen.
 */
package com.tellelin.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellelin.helpers.ApplicationManager;

public class NumberOfStampsActivity extends GenericScreen{

	private int num = 1;
	TextView numberOfStamps;
	TextView numberOfStampsStamp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.number_of_stamps);
		numberOfStamps = (TextView) findViewById(R.id.numberOfStamps);
		numberOfStamps.setText(String.valueOf(num));
		numberOfStampsStamp = (TextView) findViewById(R.id.numberOfStamps_stamp);
	}

	public void MinusButtonClicked(View v) {
		
		// The count never goes below 1: at 1 minus changes nothing, though the label is still
		// refreshed.
		if (num >= 2) {
			num--;
			numberOfStamps.setText(String.valueOf(num));
		}
		if (num > 1)
			numberOfStampsStamp.setText(this.getResources().getString(R.string.Stamps));
		else
			numberOfStampsStamp.setText(this.getResources().getString(R.string.Stamp));
	}
	
	public void PlusButtonClicked(View v) {
		
			// No upper limit is applied to the count.
			num++;
		
		numberOfStamps.setText(String.valueOf(num));
		if (num > 1)
			numberOfStampsStamp.setText(this.getResources().getString(R.string.Stamps));
		else
			numberOfStampsStamp.setText(this.getResources().getString(R.string.Stamp));
	}
	
	public void StartClicked(View v) {
		 Intent intent = new Intent(NumberOfStampsActivity.this, BeaconScreenActivity.class);
    	 String numText=String.valueOf(num);
		 ApplicationManager.getInstance().getOfferType().setNum(numText);
		 ApplicationManager.getInstance().getOfferType().setTypeOfOffer("stamp");
    	 startActivity(intent);
    	 finish();
	}
	
}
