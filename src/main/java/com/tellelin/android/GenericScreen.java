package com.tellelin.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.GeoLocationManager;

/**
 * Base of the app's screens: marks the app visible while a screen is in front, keeps the location
 * listener running while it is, and holds the moves and the web view that many screens share.
 */
public class GenericScreen extends AppCompatActivity {

    protected WebView mWebView;

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationManager.getInstance().setIsVisible(true);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            GeoLocationManager.getInstance(getApplicationContext()).startListening();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationManager.getInstance().setIsVisible(false);
    }

    protected int osVersion() {
        return Build.VERSION.SDK_INT;
    }

    // Shows the page in the layout's web view; links open inside it.
    protected void loadWebView(String url) {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    protected void moveToQuickScanScreen() {
        startActivity(new Intent(this, QuickStampScreenActivity_before.class));
    }

    protected void moveToMyRewardsMeScreen() {
        startActivity(new Intent(this, MyRewardsScreenActivity.class));
    }
}
