/*
 * Requests the privacy policy screen content for a white label. postData sends only the white
 * label name through the inherited post helper. The handler stores the status and message from the
 * reply before reporting success to the IAPICall, and a transport failure or a reply lacking
 * either key reports failure instead.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_PrivacyPolicyScreen extends API_Generic {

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
        // data list is: white label key

        JSONObject jsonParams = new JSONObject();
        // Only index 0 is read, and an empty list throws IndexOutOfBoundsException before anything
        // is posted.
        jsonParams.put("white_label_name", data.get(0));

        post("https://api.loyalty.example/v2_api/screens/privacy_policy_screen.php", jsonParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseString);
                    mStatus = jsonResponse.getString("status");
                    // Any reply field other than status and message is ignored.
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
