/*
 * A title and detail text pair for one settings row. Both stay null until set, and neither setter
 * checks its value.
 */
package com.tellelin.android_v2.models;

/**
 * Model representing a row of the settings screen
 */
public class SettingsFieldData {

    private String mTitle;
    private String mDetail;

    public SettingsFieldData() {
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }
}
