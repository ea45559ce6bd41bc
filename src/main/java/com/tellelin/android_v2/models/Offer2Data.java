/*
 * Holds one offer as plain fields, each null until its setter runs. No setter checks or converts
 * its value, so ids stay boxed and coordinates stay text. The getters return exactly what was
 * stored.
 */
package com.tellelin.android_v2.models;

/**
 * Model representing an offer row of the multiple offers screen, and the map/about context of the
 * stamp card screen
 */
public class Offer2Data {

    /**
     * Boxed Integer, so an id that was never set stays null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer mOfferId;
    private Integer mVenueId;
    private String mName;
    private String mlogoUrl;
    private String mType;

    private String mAboutUrl;
    /**
     * Latitude and longitude are kept as text, not numbers, so any distance or map maths first has
     * to parse them.
     */
    private String mVenueLatitude;
    private String mVenueLongitude;
    private String mVenueName;
    private Integer mNumberOfRewards;

    public Offer2Data() {
    }

    public Integer getOfferId() {
        return mOfferId;
    }

    /**
     * final only stops the parameter being reassigned inside the setter; the field itself can
     * still be replaced by any later call.
     */
    public void setOfferId(final Integer id) {
        mOfferId = id;
    }

    public Integer getVenueId() {
        return mVenueId;
    }

    public void setVenueId(final Integer id) {
        mVenueId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getLogoUrl() {
        return mlogoUrl;
    }

    public void setLogoUrl(String logo_url) {
        this.mlogoUrl = logo_url;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getmAboutUrl() {
        return mAboutUrl;
    }

    public void setmAboutUrl(String mAboutUrl) {
        this.mAboutUrl = mAboutUrl;
    }

    public String getmVenueLatitude() {
        return mVenueLatitude;
    }

    public void setmVenueLatitude(String mVenueLatitude) {
        this.mVenueLatitude = mVenueLatitude;
    }

    public String getmVenueLongitude() {
        return mVenueLongitude;
    }

    public void setmVenueLongitude(String mVenueLongitude) {
        this.mVenueLongitude = mVenueLongitude;
    }

    public String getmVenueName() {
        return mVenueName;
    }

    public void setmVenueName(String mVenueName) {
        this.mVenueName = mVenueName;
    }

    /**
     * May return null. Unboxing the result into an int throws if it was never set.
     */
    public Integer getmNumberOfRewards() {
        return mNumberOfRewards;
    }

    public void setmNumberOfRewards(Integer mNumberOfRewards) {
        this.mNumberOfRewards = mNumberOfRewards;
    }
}
