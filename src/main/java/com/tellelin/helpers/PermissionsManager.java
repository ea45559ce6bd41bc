/*
 * Singleton that reports whether location permission is held: below Android M (API 23) it answers
 * true, otherwise true when fine or coarse location is granted.
 */
package com.tellelin.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionsManager {
    private static PermissionsManager mInstance;
    private Context context;

    /**
     * Keeps the first context it is given; later arguments are ignored.
     */
    public static PermissionsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PermissionsManager(context);
        }
        return mInstance;
    }

    public PermissionsManager(Context context) {
        this.context = context;
    }

    protected int osVersion() {
        return Build.VERSION.SDK_INT;
    }

    public Boolean isLocationPermissionGranted() {
        if (osVersion() < Build.VERSION_CODES.M)
            return true;

        int permissionCheck = 0;
        permissionCheck += this.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        permissionCheck += this.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ? 1 : 0;

        // True when at least one of the two is granted, e.g. fine denied and coarse granted counts
        // 1 and gives true.
        return !(permissionCheck < 1);
    }
}
