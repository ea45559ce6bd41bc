/*
 * Submits a scanned QR code with the user's position and a stamp count, and receives the offer and
 * venue it resolved to. postData sends six positional values plus a fixed check-in-offers flag.
 * The handler logs the reply, stores the status and message, and converts the offer and venue ids,
 * mapping the C.kNoneAvailable marker to -1. It then reports success or failure to the IAPICall.
 */
package com.tellelin.apicalls;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.helpers.C;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_QuickScanScreen extends API_Generic {

    private String mStatus;
    private String mMessage;
    private Integer mOfferId;

    public String getStatus() {
        return mStatus;
    }
    public String getMessage() {
        return mMessage;
    }
    public Integer getOfferId() { return mOfferId; }

    private Integer mVenueId;

    public Integer getVenueId() { return mVenueId; }

    public void postData(List<Object> data, final IAPICall returnClass) throws JSONException {

        // the order is vital!!
        // data list is: white label key, token, qr code string, latitude, longitude, number of stamps

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("white_label_name", data.get(0));
        jsonParams.put("user_token", data.get(1));
        jsonParams.put("qrcode", data.get(2));
        // Latitude comes before longitude here, unlike the offers and rewards screens, so the
        // caller's order must follow this list.
        jsonParams.put("latitude", data.get(3));
        jsonParams.put("longitude", data.get(4));
        jsonParams.put("number_of_stamps", data.get(5));
        jsonParams.put("app_support_check_in_offers", "true");

        post("https://api.loyalty.example/v2_api/screens/quick_scan_screen.php", jsonParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseString);

                    // The whole parsed reply is written to the debug log before any field is
                    // checked.
                    Log.d("VIP offer result2", jsonResponse.toString());

                    mStatus = jsonResponse.getString("status");
                    mMessage = jsonResponse.getString("message");
                    // "N-A" means no offer / venue, stored as -1
                    String strOfferId = jsonResponse.getString("offer_id");
                    // The marker is compared as a string before parsing, so it yields -1 instead
                    // of a NumberFormatException. Any other value must be an integer, so "42"
                    // becomes 42.
                    if (strOfferId.equals(C.kNoneAvailable)) {
                        mOfferId = -1;
                    } else {
                        mOfferId = Integer.parseInt(strOfferId);
                    }
                    String strVenueId = jsonResponse.getString("venue_id");
                    // The venue id is handled on its own, so a reply can hold a real offer id with
                    // a -1 venue id, or the reverse.
                    if (strVenueId.equals(C.kNoneAvailable)) {
                        mVenueId = -1;
                    } else {
                        mVenueId = Integer.parseInt(strVenueId);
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
