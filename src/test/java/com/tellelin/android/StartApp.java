package com.tellelin.android;

import android.app.Activity;

import org.junit.Test;

/**
 * The app's start as its host does it: BootstrapScreenActivity, the launcher, is created and
 * resumed with the stand-in server running, and the screen it reaches is printed.
 * Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends ScreenTestBase {

    @Test
    public void start() throws Exception {
        Activity bootstrap = start(BootstrapScreenActivity.class);
        Activity reached = follow(bootstrap);
        System.out.println("Started " + bootstrap.getClass().getSimpleName() + ", reached " + reached.getClass().getSimpleName() + ":");
        System.out.println(visibleTexts(reached));
    }
}
