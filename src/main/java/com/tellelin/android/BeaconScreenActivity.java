package com.tellelin.android;

public class BeaconScreenActivity extends GenericScreen {
}
