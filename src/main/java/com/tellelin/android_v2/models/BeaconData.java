package com.tellelin.android_v2.models;

import org.json.JSONObject;

/**
 * Model representing a beacon of an offer, from the server or from a scan
 */
public class BeaconData {

    /**
     * Boxed, so callers can compare with equals. The server's "null" and "N-A" are stored as -1.
     */
    private Integer mMajor;
    private Integer mMinor;
    private Integer mOfferVenue;
    private String mProximity;
    private JSONObject mKontaktData;

    public BeaconData() {
    }

    public Integer getMajor() {
        return mMajor;
    }

    public void setMajor(final Integer major) {
        mMajor = major;
    }

    public Integer getMinor() {
        return mMinor;
    }

    public void setMinor(final Integer minor) {
        mMinor = minor;
    }

    public Integer getOfferVenue() {
        return mOfferVenue;
    }

    public void setOfferVenue(final Integer offerVenue) {
        mOfferVenue = offerVenue;
    }

    public String getProximity() {
        return mProximity;
    }

    public void setProximity(String proximity) {
        mProximity = proximity;
    }

    /**
     * The scanned beacon as JSON (BeaconNewData.toJSON()); null for beacons from the server.
     */
    public JSONObject getKontaktData() {
        return mKontaktData;
    }

    public void setKontaktData(JSONObject kontaktData) {
        mKontaktData = kontaktData;
    }
}
