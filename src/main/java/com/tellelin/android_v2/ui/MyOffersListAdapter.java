/*
 * Binds each OfferData to a row from my_offers_cell, showing its logo, reward name, venue name and
 * a type tag whose background and label come from the type string. The line under the names and a
 * background image both depend on the type. For "Deal", the line shows the user's claims against
 * the total plus the distance, and the background appears once every claim is used. For every
 * other type, the line shows the suburb and the background is hidden. Rows are inflated only when
 * none is recycled.
 */
package com.tellelin.android_v2.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelin.android.R;
import com.tellelin.android_v2.models.OfferData;
import com.tellelin.helpers.UIHelpers;

import java.util.List;

public class MyOffersListAdapter extends ArrayAdapter<OfferData> {

	private Activity mActivity;
	private List<OfferData> mOffers;
	

	public MyOffersListAdapter(Activity activity, List<OfferData> offers) {
		super(activity, R.layout.my_offers_cell, offers);

		this.mActivity = activity;
		this.mOffers = offers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			row = inflater.inflate(R.layout.my_offers_cell, parent, false);
		}

		OfferData offer = mOffers.get(position);

		ImageView icon = (ImageView) row.findViewById(R.id.myOffersCell_icon);
		UIHelpers.displayImage(offer.getLogoUrl(), icon);

		TextView reward = (TextView) row.findViewById(R.id.myOffersCell_reward);
		reward.setText(offer.getName());

		TextView venue = (TextView) row.findViewById(R.id.myOffersCell_venue);
		venue.setText(offer.getVenueName());

		Button offerType = (Button) row
				.findViewById(R.id.myOffersCell_type);

		// Matching is exact and case-sensitive, and getType() must not be null. An unknown type
		// leaves the tag's background and label untouched. Example: "PrePay" gives the tag_prepaid
		// background with the ButtonPrepaid label.
		if (offer.getType().equals("Offer")) {
			offerType.setBackgroundResource(R.drawable.tag_stamps);
			offerType.setText(R.string.ButtonStamp);

		} else if (offer.getType().equals("Deal")) {
			offerType.setBackgroundResource(R.drawable.tag_deal);
			offerType.setText(R.string.ButtonDeal);
		} else if (offer.getType().equals("VIP")) {
			offerType.setBackgroundResource(R.drawable.tag_vip);
			offerType.setText(R.string.ButtonVip);
		} else if (offer.getType().equals("Points")) {
			offerType.setBackgroundResource(R.drawable.tag_points);
			offerType.setText(R.string.ButtonPoints);
		} else if (offer.getType().equals("CheckIn")) {
			offerType.setBackgroundResource(R.drawable.tag_checkin);
			offerType.setText(R.string.ButtonCheckin);

		} else if (offer.getType().equals("PrePay")) {
			offerType.setBackgroundResource(R.drawable.tag_prepaid);
			offerType.setText(R.string.ButtonPrepaid);
		}

		// The type is tested again here, separately from the tag chain above, to choose which text
		// and background the row gets.
		if (offer.getType().equals("Deal")) {
			
			TextView suburb = (TextView) row.findViewById(R.id.myOffersCell_suburb);
			// The values are joined exactly as the getters return them, with no formatting.
			// Example: 2 claimed of 5, distance 1.3 and unit km give "Claimed 2 of 5" and then, on
			// a new line, "1.3 km away".
			suburb.setText("Claimed " + offer.getmUserClaimed()+ " of " + offer.getmTotalClaims() + "\n" +
					offer.getDistance() + " " + offer.getmDistanceUnit() + " away");
			
			ImageView backgroundImage =  (ImageView) row.findViewById(R.id.myOffersCell_background);
			
			// The background image appears only once every claim is used; it is set on every bind
			// so recycled rows stay correct.
			if(offer.getmTotalClaims()==offer.getmUserClaimed())
					backgroundImage.setVisibility(View.VISIBLE); 
			  else 	backgroundImage.setVisibility(View.INVISIBLE); 
				
			
		} else {
			
			// Other types show the plain suburb in the same view, and never the background image
			// that a recycled deal row may still show.
			TextView suburb = (TextView) row.findViewById(R.id.myOffersCell_suburb);
			// The suburb is written on every bind, so a recycled deal row loses its claim text.
			suburb.setText(offer.getSuburb());
			row.findViewById(R.id.myOffersCell_background).setVisibility(View.INVISIBLE);
			
		}
			

		return row;
	}

}
