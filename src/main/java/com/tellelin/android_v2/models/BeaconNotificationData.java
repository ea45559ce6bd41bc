/*
 * Mutable holder for one notification: message text, offer, venue and offer-venue ids and a sound
 * name, each set and read through a getter and setter pair that stores the value unchanged.
 */
package com.tellelin.android_v2.models;

public class BeaconNotificationData {
    /**
     * These fields have no access modifier, so same-package code can assign them directly and
     * bypass the setters; any field never set stays null.
     */
    String mMessage;
    Integer mOfferId;
    Integer mVenueId;
    Integer mOfferVenueId;
    String mSound;

    public BeaconNotificationData() {};

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(final String msg) {
        mMessage = msg;
    }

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

    public Integer getOfferVenueId() {
        return mOfferVenueId;
    }

    public void setOfferVenueId(final Integer id) {
        mOfferVenueId = id;
    }

    public String getSound() {
        return mSound;
    }

    public void setSound(final String sound) {
        mSound = sound;
    }
}
