package com.tellelin.android_v2.models;

/**
 * Model representing a country row of the country settings screen
 */
public class CountrySettingsData {

    private String mName;
    private boolean mSelected;

    public CountrySettingsData() {
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
