package com.tellelin.android;

public class MyOffersScreenActivity extends GenericScreen {
}
