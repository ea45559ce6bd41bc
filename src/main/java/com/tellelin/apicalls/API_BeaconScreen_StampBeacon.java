/*
 * Sends a stamp request for an offer venue with location, beacon ids, point and stamp counts and
 * NFC tag data, together with the current time and a SHA-256 token of it. The reply's status,
 * message, stamp label, offer id and venue id are kept. The result reaches the IAPICall through
 * returnToClassSuccess or returnToClassFail once the response handler has run.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.helpers.EncryptionManager;
import com.tellelin.helpers.UIHelpers;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_BeaconScreen_StampBeacon extends API_Generic {
    private String mStatus;
    private String mMessage;
    private Integer mOfferId;
    private Integer mVenueId;
    private String mStampLabel;

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public Integer getOfferId() {
        return mOfferId;
    }

    public Integer getVenueId() {
        return mVenueId;
    }

    public String getmStampLabel() {
        return mStampLabel;
    }

    /**
     * objects must hold twelve entries, indexes 0 to 11, in the order of the put calls below;
     * fewer throws IndexOutOfBoundsException.
     */
    public void postData(List<Object> objects, final IAPICall returnClass) throws JSONException {
        // Integer division drops the milliseconds, e.g. 1500 ms after the epoch becomes 1 second,
        // and the result is turned into decimal text below.
        long unixTime = System.currentTimeMillis() / 1000L;
        String timestamp = Integer.toString((int) unixTime);
        // The token is computed from the same decimal string that is sent as timestamp, so both
        // come from this one value.
        String timestampToken = EncryptionManager.getInstance().sha256(timestamp);

        JSONObject params = new JSONObject();
        params.put("white_label_name", objects.get(0));
        params.put("user_token", objects.get(1));
        params.put("lat", objects.get(2));
        params.put("lng", objects.get(3));
        params.put("offer_venue", objects.get(4));
        params.put("major", objects.get(5));
        params.put("minor", objects.get(6));
        params.put("number_of_points", objects.get(7));
        params.put("kontakt_data", objects.get(8));
        params.put("number_of_stamps",objects.get(9));
        params.put("timestamp",timestamp);
        params.put("timestamp_token",timestampToken);

        params.put("tag_sticker_text",objects.get(10));
        params.put("tag_sticker_serial_number",objects.get(11));

        post("https://api.loyalty-service.example/v2_api/screens/beaconScreen_stampBeacon.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    mStatus = object.getString("status");
                    mMessage = object.getString("message");
                    // stamp_label is required: without it the reply is reported as a failure.
                    mStampLabel = object.getString("stamp_label");
                    // -1 marks an id that UIHelpers.checkNull accepts; otherwise the text is
                    // parsed, and non-numeric text fails the whole reply.
                    if (UIHelpers.checkNull(object.getString("offer_id"))){
                        mOfferId = -1;
                    } else {
                        mOfferId = Integer.parseInt(object.getString("offer_id"));
                    }
                    if (UIHelpers.checkNull(object.getString("venue_id"))){
                        mVenueId = -1;
                    } else {
                        mVenueId = Integer.parseInt(object.getString("venue_id"));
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
