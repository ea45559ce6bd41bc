/*
 * Mutable holder for one offer's display data: offer and venue ids, names, suburb, distance with
 * its unit, reward and expiry text, claim counts, stamp type and a page number. Each field is
 * stored and returned unchanged by its getter and setter, with no parsing, defaults or checks
 * between related fields.
 */
package com.tellelin.android_v2.models;

/**
 * Model representing an offer
 */
public class OfferData {

 

    private String mlogoUrl;
    private Integer mOfferId;
    private Integer mVenueId;
    private String mType;
    private String mName;
    private String mVenueName;
    private String mSuburb;
    /**
     * Distance is kept as text, separate from mDistanceUnit; nothing here combines or converts the
     * two, so a caller must pair them itself.
     */
    private String mdistance;
    private String mRewardName;
    /**
     * The expiry date is an unparsed string, so any date handling is left to callers.
     */
    private String mExpiryDate;
    private String mDistanceUnit;
    /**
     * The claim counts are primitive ints and read as 0 until set, whereas the boxed Integer
     * fields read as null, so callers must null-check those before unboxing.
     */
    private int mTotalClaims;
    private int mUserClaimed;
    private Integer mNumberOfRewards;
    private String mStampType;

    /**
     * Page is a boxed Integer, so getPage returns null for an offer that was never given a page,
     * and unboxing that to int throws NullPointerException.
     */
    private Integer mPage;

    public String getmDistanceUnit() {
        return mDistanceUnit;
    }

    public void setmDistanceUnit(String mDistanceUnit) {
        this.mDistanceUnit = mDistanceUnit;
    }

    public String getmRewardName() {
        return mRewardName;
    }

    public void setmRewardName(String mRewardName) {
        this.mRewardName = mRewardName;
    }

    public String getmExpiryDate() {
        return mExpiryDate;
    }

    public void setmExpiryDate(String mExpiryDate) {
        this.mExpiryDate = mExpiryDate;
    }

    public int getmTotalClaims() {
        return mTotalClaims;
    }

    public void setmTotalClaims(int mTotalClaims) {
        this.mTotalClaims = mTotalClaims;
    }

    public int getmUserClaimed() {
        return mUserClaimed;
    }

    public void setmUserClaimed(int mUserClaimed) {
        this.mUserClaimed = mUserClaimed;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }


    public String getVenueName() {
        return mVenueName;
    }

    public void setVenueName(String name) {
        this.mVenueName = name;
    }


    public String getSuburb() {
        return mSuburb;
    }

    public void setSuburb(String suburb) {
        this.mSuburb = suburb;
    }


    public String getDistance() {
        return mdistance;
    }

    public void setDistance(String distance) {
        this.mdistance = distance;
    }

    public String getLogoUrl() {
        return mlogoUrl;
    }

    public void setLogoUrl(String logo_url) {
        this.mlogoUrl = logo_url;
    }

    public Integer getVenueId() {
        return mVenueId;
    }

    public void setVenueId(final Integer id) {
        mVenueId = id;
    }

    public Integer getOfferId() {
        return mOfferId;
    }

    public void setOfferId(final Integer id) {
        mOfferId = id;
    }

    public Integer getNumberOfRewards() {
        return mNumberOfRewards;
    }

    public void setNumberOfRewards(final Integer numberOfRewards) {
        mNumberOfRewards = numberOfRewards;
    }

    public String getStampType() {
        return mStampType;
    }

    public void setStampType(String stampType) {
        mStampType = stampType;
    }

    public Integer getPage() {
        return mPage;
    }

    public void setPage(Integer page) {
        mPage = page;
    }
}
