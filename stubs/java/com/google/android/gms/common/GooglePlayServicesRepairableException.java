// Stand-in for Google Play services' GooglePlayServicesRepairableException: a checked exception
// for a Play services install the user could repair. Nothing in this stand-in throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
