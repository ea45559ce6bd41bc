/*
 * Binds each Offer2Data to a row from multiple_offers_cell, showing the offer's logo, its name and
 * a tag button for its type. The tag's background drawable and label are picked from the type
 * string by an exact, case-sensitive match against six known values. Rows are inflated only when
 * no recycled view is given, and they are filled again on every call.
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
import com.tellelin.android_v2.models.Offer2Data;
import com.tellelin.helpers.UIHelpers;

import java.util.List;

public class MultipleOffersListAdapter extends ArrayAdapter<Offer2Data> {

	private Activity mActivity;
	private List<Offer2Data> mOffers;

	public MultipleOffersListAdapter(Activity activity, List<Offer2Data> offers) {
		super(activity, R.layout.multiple_offers_cell, offers);

		this.mActivity = activity;
		this.mOffers = offers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			row = inflater.inflate(R.layout.multiple_offers_cell, parent, false);
		}

		Offer2Data offer = mOffers.get(position);

		ImageView icon = (ImageView) row.findViewById(R.id.multipleOffersCell_icon);
		UIHelpers.displayImage(offer.getLogoUrl(), icon);

	    TextView venue = (TextView) row.findViewById(R.id.multipleOffersCell_offer);
	    venue.setText(offer.getName());

	    // The tag button's id is looked up inside this row, even though its name carries the
	    // around-me prefix.
	    Button offerType = (Button) row
				.findViewById(R.id.aroundMeCell_type);

		// getType() is dereferenced, so it must not return null. Example: the type "Deal" gives
		// the tag_deal background with the ButtonDeal label. A type that matches none of the six,
		// including one that differs only in case, leaves the button's background and text
		// untouched.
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

		return row;
	}
	
	
	

}
