/*
 * Binds each VenueData in a list to a row inflated from around_me_cell, showing the logo image,
 * name, suburb and distance text, plus six tag buttons whose visibility follows the venue's
 * boolean flags. getView reuses the recycled view when one is passed in and inflates a new row
 * only when it is null. Because rows are reused, every field and every tag is written on each
 * call, so no row keeps an earlier venue's values.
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
import com.tellelin.android_v2.models.VenueData;
import com.tellelin.helpers.UIHelpers;

import java.util.List;

public class AroundMeListAdapter  extends ArrayAdapter<VenueData> {

	/**
	 * Used only for its layout inflater, when the list passes no recycled row to reuse.
	 */
	private Activity mActivity;
	private List<VenueData> mVenues;

	public AroundMeListAdapter(Activity activity, List<VenueData> venues) {
		super(activity, R.layout.around_me_cell, venues);
		this.mActivity = activity;
		// getView reads venues from the same list as the base ArrayAdapter, so rows follow its count.
		this.mVenues = venues;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			row = inflater.inflate(R.layout.around_me_cell, parent, false);
		}

		// position stays below the base adapter's count, which is taken from this same list.
		VenueData venue = mVenues.get(position);

		ImageView icon = (ImageView) row.findViewById(R.id.aroundMeCell_icon);
		UIHelpers.displayImage(venue.getLogoUrl(), icon);

		TextView venueView = (TextView) row.findViewById(R.id.aroundMeCell_venue);
		venueView.setText(venue.getName());

		
		
		TextView suburb = (TextView) row.findViewById(R.id.aroundMeCell_suburb);
		suburb.setText(venue.getSuburb());

		TextView distance = (TextView) row.findViewById(R.id.aroundMeCell_distance);
		distance.setText(venue.getDistance());

		
		// Each tag is set to either VISIBLE or GONE on every bind, never left as is, because a
		// reused row may still carry the previous venue's tags. GONE, unlike INVISIBLE, also frees
		// the hidden tag's space so the visible tags close up. Example: a venue with only stamps
		// and deal set shows those two buttons, and the other four take no room.
		if(venue.isHasStamps())
		  	((Button) (row.findViewById(R.id.aroundMeCell_tagStamps))).setVisibility(View.VISIBLE);
		else  ((Button)(row.findViewById(R.id.aroundMeCell_tagStamps))).setVisibility(View.GONE);

		if(venue.isHasDeal())
		  	((Button) (row.findViewById(R.id.aroundMeCell_tagDeal))).setVisibility(View.VISIBLE);
		else  ((Button)(row.findViewById(R.id.aroundMeCell_tagDeal))).setVisibility(View.GONE);

		if(venue.isHasVip())
		  	((Button) (row.findViewById(R.id.aroundMeCell_tagVip))).setVisibility(View.VISIBLE);
		else  ((Button)(row.findViewById(R.id.aroundMeCell_tagVip))).setVisibility(View.GONE);

		if(venue.isHasPoints())
		  	((Button) (row.findViewById(R.id.aroundMeCell_tagPoints))).setVisibility(View.VISIBLE);
		else  ((Button)(row.findViewById(R.id.aroundMeCell_tagPoints))).setVisibility(View.GONE);

		if(venue.isHasCheckin())
		  	((Button) (row.findViewById(R.id.aroundMeCell_tagCheckin))).setVisibility(View.VISIBLE);
		else  ((Button)(row.findViewById(R.id.aroundMeCell_tagCheckin))).setVisibility(View.GONE);

		if(venue.isHasPrepay())
		  	((Button) (row.findViewById(R.id.aroundMeCell_tagPrepay))).setVisibility(View.VISIBLE);
		else  ((Button)(row.findViewById(R.id.aroundMeCell_tagPrepay))).setVisibility(View.GONE);
		
		
		
		return row;
	}
}
