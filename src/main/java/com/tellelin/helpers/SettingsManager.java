package com.tellelin.helpers;

/**
 * In-memory singleton of user settings. Values are not persisted here, and "N-A" marks a value
 * that has not been set.
 */
public class SettingsManager {
    private static SettingsManager mInstance;
    private String mGender = "N-A";
    private String mBirthDate = "N-A";
    private String mCountry = "N-A";
    private String mPhone = "N-A";
    private String mPostcode = "N-A";
    private String mDateFormat = "N-A";
    private String mDistance = "N-A";
    private String mAroundMeDistance = "N-A";
    private String mPassword = "N-A";
    /**
     * A separate flag that callers raise through setPostcodeChanged; setPostcode does not set it.
     */
    private boolean mPostcodeChanged = false;


    private String mEmail = "N-A";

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
     * Resets every string to "N-A" but leaves mPostcodeChanged as it is. The instance itself is
     * kept.
     */
    public void clear() {
        mGender = "N-A";
        mBirthDate = "N-A";
        mCountry = "N-A";
        mPhone = "N-A";
        mPostcode = "N-A";
        mDateFormat = "N-A";
        mDistance = "N-A";
        mAroundMeDistance = "N-A";
        mPassword = "N-A";
        mEmail = "N-A";
    }
}
