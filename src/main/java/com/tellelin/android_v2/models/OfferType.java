/*
 * Mutable holder for how an offer is presented: offer type, a count, screen type, points, a paid
 * flag and a message, each kept as a String and passed through its getter and setter unchanged.
 */
package com.tellelin.android_v2.models;

public class OfferType {
    private String typeOfOffer;
    private String num;
    private String screenType;
    /**
     * Points and paid are text rather than numbers or booleans, so callers must parse them and
     * handle null or non-numeric values themselves.
     */
    private String numberOfPoints;
    private String paid;
    private String message;

    public String getTypeOfOffer() {
        return typeOfOffer;

    }

    public void setTypeOfOffer(String typeOfOffer) {
        this.typeOfOffer = typeOfOffer;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public String getNumberOfPoints() {
        return numberOfPoints;
    }

    public void setNumberOfPoints(String numberOfPoints) {
        this.numberOfPoints = numberOfPoints;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
