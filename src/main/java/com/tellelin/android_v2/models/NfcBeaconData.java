package com.tellelin.android_v2.models;

import java.util.List;

/**
 * Model representing an NFC tag of an offer
 */
public class NfcBeaconData {

    /**
     * Kept as text, unlike the Integer venue of BeaconData.
     */
    private String mOfferVenue;
    private String mTagText;
    /**
     * Null until setSerialNumbers runs.
     */
    private List<String> mSerialNumbers;

    public NfcBeaconData() {
    }

    public String getOfferVenue() {
        return mOfferVenue;
    }

    public void setOfferVenue(String offerVenue) {
        mOfferVenue = offerVenue;
    }

    public String getTagText() {
        return mTagText;
    }

    public void setTagText(String tagText) {
        mTagText = tagText;
    }

    public List<String> getSerialNumbers() {
        return mSerialNumbers;
    }

    public void setSerialNumbers(List<String> serialNumbers) {
        mSerialNumbers = serialNumbers;
    }
}
