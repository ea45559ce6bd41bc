/*
 * Builds a stamp card as a sequence of boxes, one per allowed stamp, choosing each box's image and
 * label from the stamped entries and an optional prepay state. The constructor unpacks an untyped
 * list by position, so callers must pass the activity, the max stamp count, the stamped labels and
 * the state in that order and with those types. With no prepay state, the first boxes up to the
 * number of entries are red and labelled, and the rest are white. A "paid" card shows a paid box
 * first, then complete and prepaid boxes; a "not_paid" card shows only unpaid images.
 */
package com.tellelin.android_v2.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelin.android.R;

import java.util.ArrayList;
import java.util.List;

public class StampBoxAdapter extends BaseAdapter {
	public static final int ACTIVITY_CREATE = 10;

	/**
	 * getCount unboxes this value as the number of boxes, so the count passed in must not be null.
	 */
	private Integer mOfferMaxStamps = null;
	/**
	 * Holds one label per stamp. Its size decides which boxes count as stamped, and its entries
	 * supply their labels.
	 */
	private List<String> mOfferStamped = new ArrayList<String>();

	Context mContext;
	Activity mActivity;
	
	private String mPrePayCardState;

	// Expects: activity, max stamps, stamped entries, prepay card state
	public StampBoxAdapter(List<Object> list) {
		// The same first element is cast both as a Context and as an Activity, so it must be an
		// Activity.
		mContext = (Context) list.get(0);
		mActivity = (Activity) list.get(0);
		mOfferMaxStamps = (Integer) list.get(1);
		// This is an unchecked cast; the list's element types are not verified here.
		mOfferStamped = (List<String>) list.get(2);
		mPrePayCardState = (String) list.get(3);
	}

	public int getCount() {
		return mOfferMaxStamps;
	}

	/**
	 * No item objects are exposed, because each box is described only by its position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	

		// A view is inflated only when none is passed in; the content is bound on every call, since
		// a reused convertView still shows the box of its earlier position.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.stamp, null);
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.stamp_icon_text);

		// The label is cleared first, so a recycled box stays blank unless a branch below sets a
		// label.
		textView.setText("");

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.stamp_icon_image);
		
		if(mPrePayCardState!=null)
		{
			// Any non-null state other than "paid" and "not_paid" sets no image, leaving whatever
			// the view already showed.
			if(mPrePayCardState.equals("paid"))
			{
				if(position==0)
				{
				
					imageView.setImageResource(R.drawable.stamp_paid_box);							
					// On a paid card, the first box takes its label from the first entry, so the
					// card needs at least one entry or get(0) throws.
					textView.setText(mOfferStamped.get(position));
					
				}
				else
				{
					// Example: a paid card with 3 entries shows the paid box at 0, complete
					// labelled boxes at 1 and 2, and prepaid boxes from 3 onward.
					if (stampAtPosition(position)) {

						imageView.setImageResource(R.drawable.stamp_complete);
						textView.setText(mOfferStamped.get(position));
						
					} else 
					{

						imageView.setImageResource(R.drawable.stamp_prepaid);
									
					}

				}
				
			}
			else if(mPrePayCardState.equals("not_paid"))
			{
				// A not_paid card ignores the stamped entries and leaves every label blank.
				if(position==0)
				{
					
					imageView.setImageResource(R.drawable.stamp_notpaid_box);			
				}
				else
				{

					imageView.setImageResource(R.drawable.stamp_notpaid);
				}
			}
			
		}
		else
		{
		
			// Example: with a max of 8 and 3 entries, boxes 0 to 2 are red with labels, and boxes
			// 3 to 7 are white.
			if (stampAtPosition(position)) {

				imageView.setImageResource(R.drawable.stamp_red);
				textView.setText(mOfferStamped.get(position));
			} else {

				imageView.setImageResource(R.drawable.stamp_white);
			}
		}

		return convertView;
	}

	private Boolean stampAtPosition(Integer position) {
		Boolean ret = false;
		// A box counts as stamped when its position is below the number of entries, so stamps fill
		// from the first box onward.
		if (position < mOfferStamped.size()) {
			ret = true;
		}
		return ret;
	}

}
