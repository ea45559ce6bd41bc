/*
 * Picks the beacon to stamp from a scan. handle wraps the inputs in a short-lived instance.
 * handleRequest returns the first scanned beacon that has the expected proximity UUID and matches,
 * by major and minor, an offer entry whose stored proximity is IMMEDIATE or NEAR. The beacon's
 * accuracy must also be within the threshold from
 * GetBeaconAccuracyAccordingToPhoneAndOperatingSystem. The winner is copied into a new BeaconData
 * that carries the offer's venue; null means nothing qualified.
 */
package com.tellelin.helpers;

import com.tellelin.android_v2.models.BeaconData;
import com.tellelin.android_v2.models.BeaconNewData;

import java.util.ArrayList;
import java.util.List;

public class FoundTheRightBeaconToStamp {
    ArrayList<BeaconNewData> beacons = new ArrayList<BeaconNewData>();
    BeaconData mBeaconData;
    String mBeaconUuid;
    List<BeaconData> mOfferBeacons;

    private FoundTheRightBeaconToStamp(ArrayList<BeaconNewData> beacons, String beaconUuid, List<BeaconData> offerBeacons) {
        this.beacons = beacons;
        this.mBeaconUuid = beaconUuid;
        this.mOfferBeacons = offerBeacons;
    }

    /**
     * Returns null for an empty scan list or when no beacon passes every test.
     */
    public static BeaconData handle(ArrayList<BeaconNewData> beacons, String beaconUuid, List<BeaconData> offerBeacons) {
        return new FoundTheRightBeaconToStamp(beacons, beaconUuid, offerBeacons).handleRequest();
    }

    private BeaconData handleRequest() {
        for (BeaconNewData beacon : beacons) {
            try {
                // List order decides, not closeness: the first qualifying beacon wins even when a
                // later one has lower accuracy. With the 0.22 threshold, 0.15 passes and 0.30
                // fails. An exception while testing one beacon, for instance from a null field,
                // skips only that beacon.
                if (isBeaconInTheListOfOfferBeacons(beacon, mOfferBeacons) && beacon.getAccuracy() <= this.getAccuracyForOperatingSystem()) {
                    return convertBeaconNewDataToBeaconData(beacon, mOfferBeacons);
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    private boolean isBeaconInTheListOfOfferBeacons(BeaconNewData beacon, List<BeaconData> offerBeacons) {
        if (!beacon.getProximityUUID().equals(mBeaconUuid)) return false;

        for (BeaconData offerBeacon : offerBeacons) {
            if (offerBeacon.getMajor().equals(beacon.getMajor()) && offerBeacon.getMinor().equals(beacon.getMinor())) {
                // This test reads the proximity stored on the offer entry; the scanned beacon's
                // own distance is judged only by accuracy in handleRequest.
                if ((offerBeacon.getProximity().equals("IMMEDIATE") || offerBeacon.getProximity().equals("NEAR"))) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean closestBeaconIsTheCurrentMonitoredBeacon(BeaconData beaconData, BeaconNewData beaconNewData) {
        return (beaconData != null && beaconNewData.getMajor().equals(beaconData.getMajor()) && beaconNewData.getMinor().equals(beaconData.getMinor()) && (beaconNewData.getProximity().equals("IMMEDIATE") || beaconNewData.getProximity().equals("NEAR")) && beaconNewData.getAccuracy() <= this.getAccuracyForOperatingSystem());
    }

    /**
     * The venue comes from the first offer entry with the same major and minor; with no such entry
     * it stays unset.
     */
    private BeaconData convertBeaconNewDataToBeaconData(BeaconNewData beaconNewData, List<BeaconData> offerBeacons) {
        BeaconData beaconData = new BeaconData();
        beaconData.setMajor(beaconNewData.getMajor());
        beaconData.setMinor(beaconNewData.getMinor());
        beaconData.setKontaktData(beaconNewData.toJSON());
        beaconData.setProximity(beaconNewData.getProximity());
        for (BeaconData beaconDataTmp : offerBeacons) {
            if (beaconDataTmp.getMajor().equals(beaconNewData.getMajor()) && beaconDataTmp.getMinor().equals(beaconNewData.getMinor())) {
                beaconData.setOfferVenue(beaconDataTmp.getOfferVenue());
                break;
            }
        }

        return beaconData;
    }

    /**
     * Among beacons matching any offer by major and minor only, ignoring UUID and proximity, keeps
     * the one with the lowest accuracy. Ties keep the earlier one, e.g. 0.5, 0.2, 0.2 yields the
     * first 0.2; no match yields null.
     */
    protected BeaconNewData getClosestBeaconFromList(ArrayList<BeaconNewData> beaconNewData) {
        BeaconNewData closestBeacon = null;
        boolean firstBeaconHasBeenChecked = false;

        for (BeaconNewData beacon : beaconNewData) {
            if (isThisBeaconMatchTheBeaconsFromTheServer(beacon, mOfferBeacons)) {
                if (!firstBeaconHasBeenChecked) {
                    firstBeaconHasBeenChecked = true;
                    closestBeacon = beacon;
                }

                if (beacon.getAccuracy() < closestBeacon.getAccuracy())
                    closestBeacon = beacon;
            }
        }

        return closestBeacon;
    }

    private boolean isThisBeaconMatchTheBeaconsFromTheServer(BeaconNewData beaconNewData, List<BeaconData> offerBeacons) {
        for (int i = 0; i < offerBeacons.size(); i++) {
            BeaconData offerBeacon = offerBeacons.get(i);
            if (offerBeacon.getMajor().equals(beaconNewData.getMajor()) && offerBeacon.getMinor().equals(beaconNewData.getMinor())) {
                return true;
            }
        }
        return false;
    }

    protected double getAccuracyForOperatingSystem() {
        return GetBeaconAccuracyAccordingToPhoneAndOperatingSystem.handle();
    }

}
