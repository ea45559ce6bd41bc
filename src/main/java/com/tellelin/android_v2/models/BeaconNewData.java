package com.tellelin.android_v2.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model representing a scanned Bluetooth beacon (iBeacon)
 */
public class BeaconNewData {

    public static final String PROXIMITY_IMMEDIATE = "IMMEDIATE";
    public static final String PROXIMITY_NEAR = "NEAR";
    public static final String PROXIMITY_FAR = "FAR";
    public static final String PROXIMITY_UNKNOWN = "UNKNOWN";

    /**
     * Lowercase 8-4-4-4-12 text, so it can be compared with equals to the UUID from the server.
     */
    private String mProximityUUID;
    /**
     * Boxed, so callers can compare with equals against BeaconData.getMajor().
     */
    private Integer mMajor;
    private Integer mMinor;
    /**
     * Estimated distance in metres; negative when unknown.
     */
    private double mAccuracy;
    /**
     * One of "IMMEDIATE", "NEAR", "FAR" or "UNKNOWN", derived from mAccuracy.
     */
    private String mProximity;

    public BeaconNewData() {
        this(null, null, null, -1);
    }

    public BeaconNewData(String proximityUUID, Integer major, Integer minor, double accuracy) {
        this.mProximityUUID = proximityUUID;
        this.mMajor = major;
        this.mMinor = minor;
        this.mAccuracy = accuracy;
        this.mProximity = proximityFromAccuracy(accuracy);
    }

    public String getProximityUUID() {
        return mProximityUUID;
    }

    public Integer getMajor() {
        return mMajor;
    }

    public Integer getMinor() {
        return mMinor;
    }

    public double getAccuracy() {
        return mAccuracy;
    }

    public String getProximity() {
        return mProximity;
    }

    /**
     * The fields as JSON, keyed proximityUUID, major, minor, accuracy and proximity. A null field
     * is left out, and so is an accuracy that is not a finite number.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("proximityUUID", mProximityUUID);
            json.put("major", mMajor);
            json.put("minor", mMinor);
            if (!Double.isNaN(mAccuracy) && !Double.isInfinite(mAccuracy)) {
                json.put("accuracy", mAccuracy);
            }
            json.put("proximity", mProximity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * IMMEDIATE below 0.5 m, NEAR below 3 m, FAR otherwise; UNKNOWN for a negative (or NaN)
     * accuracy.
     */
    private static String proximityFromAccuracy(double accuracy) {
        if (Double.isNaN(accuracy) || accuracy < 0) {
            return PROXIMITY_UNKNOWN;
        } else if (accuracy < 0.5) {
            return PROXIMITY_IMMEDIATE;
        } else if (accuracy < 3) {
            return PROXIMITY_NEAR;
        }
        return PROXIMITY_FAR;
    }

    /**
     * Parses an iBeacon advertisement: a manufacturer specific AD structure holding
     * 0x4C 0x00 0x02 0x15, a 16-byte UUID, a 2-byte major, a 2-byte minor and a signed 1-byte
     * measured power (tx power at 1 m). Returns null when the record holds no iBeacon.
     */
    public static BeaconNewData fromScanRecord(byte[] scanRecord, int rssi) {
        if (scanRecord == null) {
            return null;
        }

        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0) {
                break;
            }
            int dataStart = index + 2;
            int end = index + 1 + length;
            if (end > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            // type byte + 4 prefix bytes + 16 + 2 + 2 + 1
            if (type == 0xFF && length >= 26
                    && (scanRecord[dataStart] & 0xFF) == 0x4C
                    && (scanRecord[dataStart + 1] & 0xFF) == 0x00
                    && (scanRecord[dataStart + 2] & 0xFF) == 0x02
                    && (scanRecord[dataStart + 3] & 0xFF) == 0x15) {
                int uuidStart = dataStart + 4;
                StringBuilder uuid = new StringBuilder(36);
                for (int i = 0; i < 16; i++) {
                    if (i == 4 || i == 6 || i == 8 || i == 10) {
                        uuid.append('-');
                    }
                    uuid.append(String.format("%02x", scanRecord[uuidStart + i] & 0xFF));
                }
                int major = ((scanRecord[uuidStart + 16] & 0xFF) << 8) | (scanRecord[uuidStart + 17] & 0xFF);
                int minor = ((scanRecord[uuidStart + 18] & 0xFF) << 8) | (scanRecord[uuidStart + 19] & 0xFF);
                int txPower = scanRecord[uuidStart + 20];

                return new BeaconNewData(uuid.toString(), major, minor, calculateAccuracy(txPower, rssi));
            }
            index = end;
        }

        return null;
    }

    /**
     * Usual path-loss estimate of the distance in metres; -1 when rssi or tx power is 0.
     */
    private static double calculateAccuracy(int txPower, int rssi) {
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
