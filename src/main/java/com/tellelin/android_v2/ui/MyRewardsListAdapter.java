/*
 * Binds each RewardData to a row from my_rewards_cell with its logo, reward name, venue and
 * suburb, plus a "valid until" line when the reward has a readable expiry date. The date is first
 * reordered from MM/DD/YYYY to YYYY-MM-DD by prepareBirthDateForSubmittion.
 * updateBirthDateForSubmittion then rewrites it into the format chosen in SettingsManager, so the
 * two helpers must run in that order. With no expiry date, the line is made INVISIBLE and keeps
 * its space.
 */
package com.tellelin.android_v2.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelin.android.App;
import com.tellelin.android.R;
import com.tellelin.android_v2.models.RewardData;
import com.tellelin.helpers.SettingsManager;
import com.tellelin.helpers.UIHelpers;

import java.util.List;

public class MyRewardsListAdapter extends ArrayAdapter<RewardData> {

	private Activity mActivity;
	private List<RewardData> mRewards;

	
	public MyRewardsListAdapter(Activity activity, List<RewardData> rewards) {
		super(activity, R.layout.my_rewards_cell, rewards);

		this.mActivity = activity;
		this.mRewards = rewards;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			row = inflater.inflate(R.layout.my_rewards_cell, parent, false);
		}

		RewardData reward = mRewards.get(position);

		ImageView icon = (ImageView) row.findViewById(R.id.myRewardsCell_icon);
		UIHelpers.displayImage(reward.getLogoUrl(), icon);

		TextView rewards = (TextView) row.findViewById(R.id.myRewardsCell_reward);
		rewards.setText(reward.getName());

		TextView venue = (TextView) row.findViewById(R.id.myRewardCell_venue);
		venue.setText(reward.getVenueName());

		TextView suburb = (TextView) row.findViewById(R.id.myRewardsCell_suburb);
		suburb.setText(reward.getSuburb());

		TextView valid = (TextView)row.findViewById(R.id.myRewardsCell_valid);
		
		String rewardExpiration = reward.getmRewardExpiryDateReadable();
		
		// Both null and empty skip the line. This check must come first, because the split below
		// throws on a string with fewer than three slash-separated parts.
		if(rewardExpiration!=null && !rewardExpiration.isEmpty())
		{
			// Example: an input m/d/y becomes y-m-d, and then, under the default setting, d/m/y.
			// The label text is read through the app-wide context rather than the adapter's
			// activity.
			String expiryDate = updateBirthDateForSubmittion(prepareBirthDateForSubmittion(reward.getmRewardExpiryDateReadable()));
			valid.setText(App.getContext().getResources().getString(R.string.ValidUntil) + " " + expiryDate);	
			
			valid.setVisibility(View.VISIBLE);
		}
		else valid.setVisibility(View.INVISIBLE);
		
		
		
		return row;
	}
	
	
	
	
	// Converts MM/DD/YYYY to YYYY-MM-DD
	private String prepareBirthDateForSubmittion(String date){
		
		// The input needs at least three slash-separated parts, or the indexing throws
		// ArrayIndexOutOfBoundsException; any parts after the third are ignored.
		String[] dateArray = date.split("/");
		date = dateArray[2] + "-" + dateArray[0] + "-" + dateArray[1];
		return date;
	}

	// Formats YYYY-MM-DD according to the user's date format setting
	private String updateBirthDateForSubmittion(String date){

		// An option that is not among the listed formats leaves the date in its YYYY-MM-DD form.
		String option = SettingsManager.getInstance().getDateFormat();
				
		if(date.equals("N-A")){
			return date;
		}

		if(date.equals("")){
			return date;
		}

		// The split expects year, month and day in that order; a value with fewer than three
		// hyphen-separated parts throws here.
		String[] dateArray = date.split("-");


		// No setting, an empty one or "N-A" falls back to day/month/year, the same result as
		// DD/MM/YYYY.
		if(option == null || option.equals("") || option.equals("N-A")){
			date = dateArray[2] + "/" + dateArray[1] + "/" + dateArray[0];
		} else if(option.equals("DD/MM/YYYY")){
			date = dateArray[2] + "/" + dateArray[1] + "/" + dateArray[0];
		} else if(option.equals("MM/DD/YYYY")){
			date = dateArray[1] + "/" + dateArray[2] + "/" + dateArray[0];
		} else if(option.equals("YYYY/MM/DD")){
			date = dateArray[0] + "/" + dateArray[1] + "/" + dateArray[2];
		}

		return date;
	}
	
}
