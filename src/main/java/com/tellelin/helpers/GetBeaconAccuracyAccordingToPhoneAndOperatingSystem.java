/*
 * Supplies the accuracy threshold for beacon matching; handle returns 0.22 through a new instance,
 * whatever osVersion reports.
 */
package com.tellelin.helpers;

import android.os.Build;

public class GetBeaconAccuracyAccordingToPhoneAndOperatingSystem {
    protected int osVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static Double handle() {
        return new GetBeaconAccuracyAccordingToPhoneAndOperatingSystem().handleRequest();
    }

    private Double handleRequest() {
        return 0.22;
    }
}
