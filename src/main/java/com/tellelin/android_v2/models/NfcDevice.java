package com.tellelin.android_v2.models;

/**
 * Model representing the NFC tutorial picture of a device
 */
public class NfcDevice {

    /**
     * Drawable resource id; 0 means no picture.
     */
    private int mImage;

    public NfcDevice() {
    }

    public int getImage() {
        return mImage;
    }

    public void setImage(int image) {
        mImage = image;
    }
}
