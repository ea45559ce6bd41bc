/*
 * Sends the beacons value for a user and turns the reply's messages array into
 * BeaconNotificationData entries, each with a message, a sound and three numeric ids. Results go
 * to the IAPICall through returnToClassSuccess or returnToClassFail. mNotifications is only
 * appended to, so repeated calls on one instance accumulate entries.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android_v2.models.BeaconNotificationData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_BeaconsNotificationsActions extends API_Generic {
    private String mStatus;
    private String mMessage;
    private List<BeaconNotificationData> mNotifications = new ArrayList<BeaconNotificationData>();

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<BeaconNotificationData> getNotifications() {
        return mNotifications;
    }

    /**
     * objects must hold the white_label_name value, user token and beacons value at indexes 0 to
     * 2; the beacons value is put into the request as given.
     */
    public void postData(List<Object> objects, final IAPICall returnClass) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("white_label_name", objects.get(0));
        params.put("user_token", objects.get(1));
        params.put("beacons", objects.get(2));



        post("https://api.loyalty-service.example/v2_api/actions/beacons_notifications_actions.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // A missing status or message also reports a failure.
                    mStatus = object.getString("status");
                    mMessage = object.getString("message");

                    // The array key is messages; if it is missing, JSONException is thrown and the
                    // failure is reported.
                    JSONArray beacons = object.getJSONArray("messages");

                    for (int i = 0; i < beacons.length(); i++) {
                        JSONObject beacon = (JSONObject) beacons.get(i);
                        BeaconNotificationData data = new BeaconNotificationData();
                        data.setMessage(beacon.getString("message"));
                        // Ids arrive as strings, e.g. "42" gives 42; a non-numeric id throws
                        // NumberFormatException.
                        data.setOfferId(Integer.parseInt(beacon.getString("offerId")));
                        data.setVenueId(Integer.parseInt(beacon.getString("venueId")));
                        data.setOfferVenueId(Integer.parseInt(beacon.getString("offerVenueId")));
                        data.setSound(beacon.getString("sound"));

                        mNotifications.add(data);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }
                returnToClassSuccess(returnClass);
            }
        });
    }
}
