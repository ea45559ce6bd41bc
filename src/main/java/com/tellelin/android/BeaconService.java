package com.tellelin.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.tellelin.android_v2.models.BeaconNewData;
import com.tellelin.android_v2.models.BeaconNotificationData;
import com.tellelin.apicalls.API_BeaconsNotificationsActions;
import com.tellelin.apicalls.API_Generic;
import com.tellelin.apicalls.IAPICall;
import com.tellelin.helpers.C;
import com.tellelin.helpers.FilesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Scans for beacons in the background once the home screen has started it. Each beacon of the
 * UUID the bootstrap screen saved is posted once, when first seen, and each message the server
 * returns becomes a notification whose tap opens that offer's card through the bootstrap screen.
 */
public class BeaconService extends Service implements IAPICall {

    String mBeaconUuid;
    /**
     * Major-minor of the beacons already posted while the service runs.
     */
    HashSet<String> mBeaconsSeen = new HashSet<String>();
    BluetoothLeScanner mScanner;

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            beaconSeen(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                beaconSeen(result);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mBeaconUuid = FilesManager.getInstance(this).retrieveBeaconUuidFile();
        // As on the beacon screen, nothing is scanned while Bluetooth is off.
        mScanner = BeaconScreenActivity.startScan(mScanCallback);
    }

    @Override
    public void onDestroy() {
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void beaconSeen(ScanResult result) {
        if (result.getScanRecord() == null) {
            return;
        }
        BeaconNewData beacon = BeaconNewData.fromScanRecord(result.getScanRecord().getBytes(), result.getRssi());
        if (beacon == null || !beacon.getProximityUUID().equals(mBeaconUuid) || !mBeaconsSeen.add(beacon.getMajor() + "-" + beacon.getMinor())) {
            return;
        }
        // data list is: white label key, token, beacons seen
        List<Object> params = new ArrayList<Object>();
        params.add(C.kAppWhiteLabelName);
        params.add(FilesManager.getInstance(this).retrieveTokenFile());
        params.add(new JSONArray().put(beacon.toJSON()));

        API_BeaconsNotificationsActions api = new API_BeaconsNotificationsActions();
        try {
            api.postData(params, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One notification a message. Its extras are the ones BootstrapScreenActivity.handleActivityExtras
     * reads; the notification counter is the push messages' one, so no id replaces another.
     */
    @Override
    public void loadDataSuccess(API_Generic data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        for (BeaconNotificationData message : ((API_BeaconsNotificationsActions) data).getNotifications()) {
            int id = ++PushNotificationService.notificationCounter;
            Intent intent = new Intent(this, BootstrapScreenActivity.class);
            intent.putExtra("beaconNotificationData", "YES");
            intent.putExtra("offerVenueId", (int) message.getOfferVenueId());
            intent.putExtra("offerId", (int) message.getOfferId());
            intent.putExtra("venueId", (int) message.getVenueId());
            // The id as request code keeps each notification's extras apart.
            PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = PushNotificationService.createNotification(this, getString(R.string.app_name), message.getMessage())
                .setContentIntent(pIntent);
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * The service has no screen to show an error on; the beacon is not posted again.
     */
    @Override
    public void loadDataFail(API_Generic data) {
    }
}
