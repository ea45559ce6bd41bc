/*
 * Holds the user's profile and settings as strings in one lazily created shared instance. Every
 * string field starts as C.kNoneAvailable, and clear puts them all back to it. mPostcodeChanged is
 * a separate flag that changes only through its own setter.
 */
package com.tellelin.helpers;

public class SettingsManager {
    private static SettingsManager mInstance;
    private String mGender = C.kNoneAvailable;
    private String mBirthDate = C.kNoneAvailable;
    private String mCountry = C.kNoneAvailable;
    private String mPhone = C.kNoneAvailable;
    private String mPostcode = C.kNoneAvailable;
    private String mDateFormat = C.kNoneAvailable;
    private String mDistance = C.kNoneAvailable;
    private String mAroundMeDistance = C.kNoneAvailable;
    private String mPassword = C.kNoneAvailable;
    /**
     * Untouched by setPostcode and clear, so it stays true across clear until
     * setPostcodeChanged(false) is called.
     */
    private boolean mPostcodeChanged = false;


    private String mEmail = C.kNoneAvailable;

    public String getGender() {
        return mGender;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(String mBirthDate) {
        this.mBirthDate = mBirthDate;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getPostcode() {
        return mPostcode;
    }

    public void setPostcode(String mPostcode) {
        // Does not mark the postcode as changed; setPostcodeChanged must be called separately.
        this.mPostcode = mPostcode;
    }

    public String getDateFormat() {
        return mDateFormat;
    }

    public void setDateFormat(String mDateFormat) {
        this.mDateFormat = mDateFormat;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String mDistance) {
        this.mDistance = mDistance;
    }

    public String getAroundMeDistance() {
        return mAroundMeDistance;
    }

    public void setAroundMeDistance(String mAroundMeDistance) {
        this.mAroundMeDistance = mAroundMeDistance;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * Created on the first call and shared by all later callers.
     */
    public static SettingsManager getInstance() {
        if (mInstance == null)
            mInstance = new SettingsManager();

        return mInstance;
    }

    public boolean isPostcodeChanged() {
        return mPostcodeChanged;
    }

    public void setPostcodeChanged(boolean mPostcodeChanged) {
        this.mPostcodeChanged = mPostcodeChanged;
    }

    /**
     * Resets every string field, email included, but leaves mPostcodeChanged as it is.
     */
    public void clear() {
        mGender = C.kNoneAvailable;
        mBirthDate = C.kNoneAvailable;
        mCountry = C.kNoneAvailable;
        mPhone = C.kNoneAvailable;
        mPostcode = C.kNoneAvailable;
        mDateFormat = C.kNoneAvailable;
        mDistance = C.kNoneAvailable;
        mAroundMeDistance = C.kNoneAvailable;
        mPassword = C.kNoneAvailable;
        mEmail = C.kNoneAvailable;
    }
}
