/*
 * Fills each row of a list with the name, address and suburb of the VenueData at that position in
 * the supplied list.
 */
package com.tellelin.android_v2.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellelin.android.R;
import com.tellelin.android_v2.models.VenueData;

import java.util.List;

public class StampcardVenueListAdapter extends ArrayAdapter<VenueData> {

    private List<VenueData> mVenues;
    private Activity mActivity;

    public StampcardVenueListAdapter(Activity context, List<VenueData> venues) {
        super(context, R.layout.stamp_card_screen_venue_list_cell, venues);
        mActivity = context;

        // the same list as the base ArrayAdapter, so rows follow its count
        mVenues = venues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing the recycled row skips inflating, and every field is overwritten below, so no
        // text from an earlier position remains.
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // attachToRoot is false because the list view attaches the returned row itself.
            rowView = inflater.inflate(R.layout.stamp_card_screen_venue_list_cell, parent, false);
        }

        VenueData venue = mVenues.get(position);

        TextView venueNameTextView = (TextView) rowView.findViewById(R.id.stampcardvenue);
        // A null value from a getter leaves the TextView empty, since setText treats null as empty
        // text.
        venueNameTextView .setText(venue.getName());

        TextView venueAddressTextView = (TextView) rowView.findViewById(R.id.stampcardvenue_address);
        venueAddressTextView .setText(venue.getmAddress());

        TextView venueSuburbTextView = (TextView) rowView.findViewById(R.id.stampcardvenue_suburb);
        venueSuburbTextView  .setText(venue.getSuburb());

        return rowView;
    }
}
