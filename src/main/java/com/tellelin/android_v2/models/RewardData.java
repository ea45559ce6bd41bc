/*
 * Mutable holder for one customer reward: its ids, validation flag, stamp type, names, suburb, two
 * logo URLs, two expiry strings and a reward type. Every accessor stores or returns its field
 * unchanged, and no field is derived from another.
 */
package com.tellelin.android_v2.models;

public class RewardData {

    /**
     * All ids are boxed Integers, so each reads as null until its setter is called; unboxing an
     * unset id to int throws NullPointerException.
     */
    private Integer mCustomerRewardId;
    private Integer mOfferId;
    private Integer mVenueId;
    /**
     * Boxed Boolean, so it has three states: true, false, and null when never set; testing it
     * directly in an if statement throws on null.
     */
    private Boolean mIsRequiredValidation;
    private String mStampType;
    private String mName;
    private String mVenueName;
    private String mSuburb;
    /**
     * mLogoUrl and mRewardLogoUrl are independent fields; setting one never fills in the other, so
     * a caller wanting a fallback must choose it itself.
     */
    private String mLogoUrl;
    private String mRewardLogoUrl;
    /**
     * The readable and raw expiry strings are set separately and are not kept in step; updating
     * one leaves the other unchanged.
     */
    private String mRewardExpiryDateReadable;
    private String mRewardExpiryDate;
    private String mRewardType;

    public String getmStampType() {
        return mStampType;
    }

    public void setmStampType(String mStampType) {
        this.mStampType = mStampType;
    }

    public Boolean getmIsRequiredValidation() {
        return mIsRequiredValidation;
    }

    public void setmIsRequiredValidation(Boolean mIsRequiredValidation) {
        this.mIsRequiredValidation = mIsRequiredValidation;
    }

    public String getmRewardExpiryDateReadable() {
        return mRewardExpiryDateReadable;
    }

    public void setmRewardExpiryDateReadable(String mRewardExpiryDateReadable) {
        this.mRewardExpiryDateReadable = mRewardExpiryDateReadable;
    }

    public String getmRewardExpiryDate() {
        return mRewardExpiryDate;
    }

    public void setmRewardExpiryDate(String mRewardExpiryDate) {
        this.mRewardExpiryDate = mRewardExpiryDate;
    }

    public Integer getCustomerRewardId() { return mCustomerRewardId; }

    public void setCustomerRewardId(final Integer id) { mCustomerRewardId = id; }

    public Integer getOfferId() {
        return mOfferId;
    }

    public void setOfferId(final Integer id) {
        mOfferId = id;
    }

    public Integer getVenueId() {
        return mVenueId;
    }

    public void setVenueId(final Integer id) {
        mVenueId = id;
    }

    public String getName() { return mName; }

    public void setName(String name) {
        this.mName = name;
    }

    public String getVenueName() { return mVenueName; }

    public void setVenueName(final String name) { this.mVenueName = name; }

    public String getSuburb() {
        return mSuburb;
    }

    public void setSuburb(String suburb) { this.mSuburb = suburb; }

    public String getRewardLogoUrl() { return mRewardLogoUrl; }

    public void setRewardLogoUrl(String rewardLogoUrl) { this.mRewardLogoUrl = rewardLogoUrl; }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logo_url) {
        this.mLogoUrl = logo_url;
    }

    public String getRewardType() { return mRewardType; }

    public void setRewardType(final String type) { mRewardType = type; }
}
