package com.tellelin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellelin.apicalls.API_BeaconsNotificationsActions;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.API_Languages;
import com.tellelin.apicalls.IAPICall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndBackgroundCallsTest extends ScreenTestBase {

    /** Records whether the call came back, as the screens' IAPICall does. */
    static class Callback implements IAPICall {
        boolean done;

        public void loadDataSuccess(API_Generic source) {
            done = true;
        }

        public void loadDataFail(API_Generic source) {
        }
    }

    @Test
    public void pushMessageOpensBootstrapWithItsPopup() throws Exception {
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);
        Bundle data = new Bundle();
        data.putString("default", "{\"app_name\":\"Stamp Me\",\"title\":\"Weekend deal\",\"message\":\"Two coffees for one this Saturday\",\"is_open_app\":true}");
        service.onMessageReceived("sender", data);

        List<Notification> posted = shadowOf((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(BootstrapScreenActivity.class.getName(), opens.getComponent().getClassName());

        final Activity bootstrap = start(BootstrapScreenActivity.class, opens);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Two coffees for one this Saturday", shadowOf(popup).getMessage().toString());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(BootstrapScreenActivity.class.getName(), nextStarted(bootstrap).getComponent().getClassName());
        assertTrue(bootstrap.isFinishing());
    }

    @Test
    public void beaconNotificationsNameTheOffersOfTheBeaconsSeen() throws Exception {
        API_BeaconsNotificationsActions call = new API_BeaconsNotificationsActions();
        final Callback callback = new Callback();
        JSONArray seen = new JSONArray().put(new JSONObject().put("major", 200).put("minor", 4));
        call.postData(Arrays.<Object>asList("Stamp Me", store.newSession(store.find("users", "id", "2")), seen), callback);
        waitUntil(() -> callback.done);

        assertEquals("OK", call.getStatus());
        assertEquals(1, call.getNotifications().size());
        assertEquals("Coffee trail (all our cafes) at Mountain Cafe", call.getNotifications().get(0).getMessage());
        assertEquals(Integer.valueOf(8), call.getNotifications().get(0).getOfferVenueId());
    }

    @Test
    public void languagesComeFromTheServer() throws Exception {
        API_Languages call = new API_Languages();
        final Callback callback = new Callback();
        call.postData(Arrays.<Object>asList("Stamp Me"), callback);
        waitUntil(() -> callback.done);

        assertEquals("OK", call.getStatus());
        assertEquals(2, call.getLanguages().length());
        assertEquals("fr", call.getLanguages().getJSONObject(1).getString("code"));
    }
}
