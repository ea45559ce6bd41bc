/*
 * Registers a new account and keeps the user token issued by the server. postData maps eight
 * positional values, indices 0 to 7, to the sign-up fields, with no white_label_name sent. The
 * handler reads status, message and user_token, then calls back through IAPICall with this object.
 * getUserToken is null until a successful parse.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_CreateAccountScreen  extends API_Generic {

    private String mStatus, mMessage, mUserToken;


    public String getStatus() {
        return mStatus;
    }
    public String getMessage(){
        return mMessage;
    }
    public String getUserToken(){
        return mUserToken;
    }
    /**
     * Index order must match the keys below; for example, index 5 is sent as email and 6 as
     * password. A list shorter than eight throws IndexOutOfBoundsException before anything is
     * sent.
     */
    public void postData(List<Object> inParameters, final IAPICall returnClass) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("first_name", inParameters.get(0));
        postData.put("last_name", inParameters.get(1));
        postData.put("mobile",  inParameters.get(2));
        postData.put("postcode",  inParameters.get(3));
        postData.put("country", inParameters.get(4));
        postData.put("email", inParameters.get(5));
        postData.put("password", inParameters.get(6));
        postData.put("device_data",  inParameters.get(7));

        this.post("https://api.loyalty-platform.example/app_v2_api/screens/create_account_screen.php", postData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure here leaves the token as it was, null on a fresh instance.
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsnObj = new JSONObject(responseString);

                    mStatus = jsnObj.getString("status");
                    mMessage = jsnObj.getString("message");
                    // The token is read last; a missing key is reported as a failure.
                    mUserToken = jsnObj.getString("user_token");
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
