/*
 * Asks the server to deactivate a user's account and keeps the reply's status and message.
 * postData sends white_label_name and user_token from indices 0 and 1 through the inherited post.
 * Either handler path reports back to the IAPICall with this object.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_DeactivateAccount extends API_Generic {

    private String mStatus, mMessage;


    public String getStatus() {
        return mStatus;
    }
    public String getMessage(){
        return mMessage;
    }

    public void postData(List<Object> inParameters, final IAPICall returnClass) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("white_label_name", inParameters.get(0));
        postData.put("user_token", inParameters.get(1));

        this.post("https://api.loyalty-platform.example/app_v2_api/actions/deactivate_account.php", postData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Covers network errors and non-success HTTP codes alike; the caller cannot tell
                // which from this object.
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A JSONException is printed and reported as a failure.
                try {
                    JSONObject jsnObj = new JSONObject(responseString);

                    mStatus = jsnObj.getString("status");
                    mMessage = jsnObj.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }

                // Success means both keys were read; whether the account was deactivated must be
                // judged from getStatus.
                returnToClassSuccess(returnClass);
            }

        });
    }
}
