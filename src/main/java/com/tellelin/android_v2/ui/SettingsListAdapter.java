/*
 * Renders a fixed-order settings list from SettingsFieldData in rows of settings_screen_cell1,
 * where each row's look depends on its position rather than its data. For each row, getView sets
 * the title and detail, then calls helpers keyed on position for the detail colour, the edit
 * indicator, and whether a section header appears above the row and with what text. Read-only
 * positions get black detail text and a hidden indicator; all other positions get dark blue text
 * and a visible indicator. Headers sit at positions 0, 3, 10, 13 and 19, so reordering the list
 * means changing these numbers too.
 */
package com.tellelin.android_v2.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelin.android.App;
import com.tellelin.android.R;
import com.tellelin.android.SettingsScreenActivity;
import com.tellelin.android_v2.models.SettingsFieldData;

import java.util.List;

public class SettingsListAdapter extends ArrayAdapter<SettingsFieldData> {

	private Activity mActivity;
	private List<SettingsFieldData> mInformation;

	

	/**
	 * These are list positions, not field ids; the helper switches below compare against them
	 * directly.
	 */
	public static final int TOTAL_PUNCHES = 0;
	public static final int TOTAL_REDEEMS = 1;
	public static final int LAST_PUNCH = 2;

	public static final int NAME = 3;
	public static final int EMAIL = 4;

	public static final int DISTANCESETTINGS = 11;
	
	

	public SettingsListAdapter(Activity activity, List<SettingsFieldData> information) {
		super(activity, R.layout.settings_screen_cell1, information);
		this.mActivity = activity;
		this.mInformation = information;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			row = inflater.inflate(R.layout.settings_screen_cell1, parent, false);
		}

		SettingsFieldData data = mInformation.get(position);

		TextView settingsTitle = (TextView) row.findViewById(R.id.title);
		settingsTitle.setText(data.getTitle());
		
		
		TextView settingsDetail = (TextView) row.findViewById(R.id.detail);
		settingsDetail.setText(data.getDetail());		
		// The colour is set on every bind, so a recycled row does not keep the colour of its
		// earlier position.
		settingsDetail.setTextColor (changeTextColor(position));
		
		
		hideIndicatorIfNotEditableCell(position,row);
		
		
		TextView separator = (TextView) row.findViewById(R.id.separator);
		// Visibility and text are both set on every bind. GONE removes the header's space entirely
		// on rows that do not start a section.
		separator.setVisibility(showSeparatorIfNeeded(position, data) );
		separator.setText(setSeparatorText(position));
		
		
		
		
		
		
		return row;
	}

	 
	/**
	 * Returns the header label for the first row of each section, read from the app-wide context's
	 * resources. All other positions get an empty string, and showSeparatorIfNeeded hides their
	 * header.
	 */
	String setSeparatorText(int position)
	{
		
		if(position == 0) return App.getContext().getResources().getString(R.string.AccountInfo);
		if(position == 3) return App.getContext().getResources().getString(R.string.RegistrationInfo);
		if(position == 10) return App.getContext().getResources().getString(R.string.YourPreferences);
		if(position == 13) return App.getContext().getResources().getString(R.string.YourAccount);
		if(position == 19) return App.getContext().getResources().getString(R.string.MoreInfo);
		
		
		return "";
	}
	
	
	/**
	 * Lists the read-only positions. changeTextColor repeats the same set, so the two switches
	 * must be changed together.
	 */
	Boolean cellShouldBeDisabledInThisPosition (int position)
	{
		
		switch (position)
		{
		case TOTAL_PUNCHES: return true;
		case TOTAL_REDEEMS: return true;
		case LAST_PUNCH: return true;
		case DISTANCESETTINGS: return true;	
		// APP_VERSION must differ from the other case labels in this switch, or the code does not
		// compile.
		case SettingsScreenActivity.APP_VERSION: return true;
		}
		
		return false;
	}
	
	
	void hideIndicatorIfNotEditableCell(int position, View row)
	{
		
		// INVISIBLE keeps the indicator's space, so the detail text does not shift on read-only rows.
		if(cellShouldBeDisabledInThisPosition(position))
		{
			((ImageView) row.findViewById(R.id.cellindicator)).setVisibility(View.INVISIBLE);
		}
		else
		{
			((ImageView) row.findViewById(R.id.cellindicator)).setVisibility(View.VISIBLE);
		}
		
	}
	
	
	int changeTextColor (int position)
	{
		
		switch (position)
		{
		case TOTAL_PUNCHES: return Color.BLACK;
		case TOTAL_REDEEMS: return Color.BLACK;
		case LAST_PUNCH: return Color.BLACK;
		case DISTANCESETTINGS: return Color.BLACK;	
		case SettingsScreenActivity.APP_VERSION: return Color.BLACK;
		// Editable rows use the dark blue colour resource, looked up through the adapter's own
		// context.
		default: return getContext().getResources().getColor(R.color.darkblue);
		}
	
	}
	
	/**
	 * Decides by position alone, over the same five positions that setSeparatorText labels.
	 */
	int showSeparatorIfNeeded(int position, SettingsFieldData data)
	{

		if(position == 0) return View.VISIBLE;
		if(position == 3) return View.VISIBLE;
		if(position == 10) return View.VISIBLE;
		if(position == 13) return View.VISIBLE;
		if(position == 19) return View.VISIBLE;
		
		return View.GONE;
		
	}
	
	@Override
	public boolean isEnabled(int position) {
		
		// Every row, read-only ones included, is reported as enabled and so can be clicked.
		// Read-only rows are marked only by their colour and the hidden indicator.
		return true; 
		
	}
}
