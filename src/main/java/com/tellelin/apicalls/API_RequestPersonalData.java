/*
 * Submits a personal-data request for the user identified by the white label name and token.
 * postData posts those two values through the inherited post helper. The handler keeps the status
 * and message and reports success to the IAPICall, or failure when the request fails or the reply
 * lacks either key.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_RequestPersonalData extends API_Generic {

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
        // data list is: white label key, token

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("white_label_name", data.get(0));
        // Only the first two elements are read, and a shorter list throws before the request is
        // made.
        jsonParams.put("user_token", data.get(1));

        post("https://api.loyalty.example/v2_api/actions/request_user_data.php", jsonParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseString);
                    mStatus = jsonResponse.getString("status");
                    // No other reply fields are read here; only status and message are kept.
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
