/*
 * Sends a report about stamping for one offer at one venue. postData sends the white label, token,
 * offer id and venue id through the inherited post helper. The handler records the status and
 * message before reporting success to the IAPICall, or reports failure on a transport error or a
 * missing key.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_Report_Stamping extends API_Generic {

    private String mStatus;
    private String mMessage;

    public String getStatus() {
        return mStatus;
    }
    public String getMessage() {
        return mMessage;
    }

    public void postData(List<Object> data, final IAPICall returnClass) throws JSONException {

        // the order is vital!!
        // data list is: white label key, token, offer id, venue id

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("white_label_name", data.get(0));
        jsonParams.put("user_token", data.get(1));
        jsonParams.put("offer_id", data.get(2));
        // The ids are passed through as given, so they reach the server as numbers or strings
        // depending on what the caller put in the list. A list shorter than four throws before the
        // request is made.
        jsonParams.put("venue_id", data.get(3));

        post("https://api.loyalty.example/v2_api/actions/report_beacon_not_working.php", jsonParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseString);
                    mStatus = jsonResponse.getString("status");
                    mMessage = jsonResponse.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }
                returnToClassSuccess(returnClass);
            }
        });

    }

}
