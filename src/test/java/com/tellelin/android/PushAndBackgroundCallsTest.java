/*
 * Covers work that starts outside a screen: a push message handled by the push service, a beacon
 * sighting handled by the background beacon service, and a direct API call. The first two follow
 * the posted notification's content intent through the bootstrap screen to the screen it leads to.
 * The third waits on an IAPICall callback and then reads the parsed reply from the call object.
 */
package com.tellelin.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_Languages;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.ApplicationManager;
import com.tellelin.helpers.FilesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndBackgroundCallsTest extends ScreenTestBase {

    /** Records whether the call came back, as the screens' IAPICall does. */
    static class Callback implements IAPICall {
        /**
         * Set only on the success path, and the test waits on it because the reply arrives after
         * postData returns.
         */
        boolean done;

        public void loadDataSuccess(API_Generic source) {
            done = true;
        }

        /**
         * A failure leaves done false, so a failing call makes the wait time out instead of
         * passing.
         */
        public void loadDataFail(API_Generic source) {
        }
    }

    @Test
    public void pushMessageOpensBootstrapWithItsPopup() throws Exception {
        Bundle data = new Bundle();
        // The payload is a JSON string stored under the bundle key default, and the popup message
        // lives inside it.
        data.putString("default", "{\"app_name\":\"Stamp Me\",\"title\":\"Weekend deal\",\"message\":\"Two coffees for one this Saturday\",\"is_open_app\":true}");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtras(data);
        // startCommand hands the receive intent to the service the way a delivered push would
        // arrive.
        Robolectric.buildService(PushNotificationService.class, push).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(BootstrapScreenActivity.class.getName(), opens.getComponent().getClassName());

        // Starting bootstrap with the notification's saved intent shows the message as an alert.
        // Its positive button starts bootstrap again and finishes the current one.
        final Activity bootstrap = start(BootstrapScreenActivity.class, opens);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Two coffees for one this Saturday", shadowOf(popup).getMessage().toString());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(BootstrapScreenActivity.class.getName(), nextStarted(bootstrap).getComponent().getClassName());
        assertTrue(bootstrap.isFinishing());
    }

    @Test
    public void beaconSeenInTheBackgroundNotifiesItsOfferWhoseCardTheTapOpens() throws Exception {
        // The user is signed in, with Bluetooth on and fine location granted, so going through
        // bootstrap to home starts the beacon service.
        FilesManager.getInstance(App.getContext()).writeTokenFile(store.newSession(store.find("users", "id", "2")));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(HomeScreenActivity.class, nextStarted(start(BootstrapScreenActivity.class)));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BeaconService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built and started here
        // from the recorded intent.
        Robolectric.buildService(BeaconService.class, service).create().startCommand(0, 1);
        // The beacon uses the configured UUID, and minor 4 matches the Mountain Cafe beacon in the
        // venue list test. It yields one notification naming offer 7 at that venue.
        beacon(store.config().get("beacon_uuid").getAsString(), 200, 4, -59);

        final ShadowNotificationManager notifications = shadowOf((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        waitUntil(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Coffee trail (all our cafes) at Mountain Cafe", shadowOf(posted).getContentText());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(BootstrapScreenActivity.class.getName(), opens.getComponent().getClassName());

        // The notification tap is replayed by starting bootstrap with its intent and building home
        // from the activity bootstrap starts.
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, nextStarted(start(BootstrapScreenActivity.class, opens))).setup();
        // Home asks the server, and opens the card, when it comes back to the front.
        home.pause().stop().restart().start().resume();
        // The card started on resume is for offer 7, the offer named in the notification.
        assertEquals(StampCardScreenActivity.class.getName(), nextStarted(home.get()).getComponent().getClassName());
        assertEquals(Integer.valueOf(7), ApplicationManager.getInstance().getSelectedOfferId());
    }

    @Test
    public void languagesComeFromTheServer() throws Exception {
        API_Languages call = new API_Languages();
        final Callback callback = new Callback();
        // The app name is the only argument, and the reply lists two languages, with code fr at
        // index 1.
        call.postData(Arrays.<Object>asList("Stamp Me"), callback);
        waitUntil(() -> callback.done);

        assertEquals("OK", call.getStatus());
        assertEquals(2, call.getLanguages().length());
        assertEquals("fr", call.getLanguages().getJSONObject(1).getString("code"));
    }
}
