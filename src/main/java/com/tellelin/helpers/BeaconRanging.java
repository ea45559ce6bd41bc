/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.tellelin.helpers;

public class BeaconRanging {
}
