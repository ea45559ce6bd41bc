/*
 * Posts a password change for a user and keeps the reply's status and message. postData sends
 * white_label_name, user_token and password from indices 0 to 2 through the inherited post. The
 * handler parses the reply and reports success or failure to the IAPICall with this object.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_ChangePasswordScreen  extends API_Generic {

    private String mStatus, mMessage, mPassword;


    public String getStatus() {
        return mStatus;
    }
    public String getMessage(){
        return mMessage;
    }
    public String getPassword(){
        return mPassword;
    }
    public void postData(List<Object> inParameters, final IAPICall returnClass) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("white_label_name", inParameters.get(0));
        postData.put("user_token", inParameters.get(1));
        postData.put("password",  inParameters.get(2));

        this.post("https://api.loyalty-platform.example/app_v2_api/screens/change_password_screen.php", postData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On HTTP or network failure, no field changes.
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsnObj = new JSONObject(responseString);

                    // A reply without "status" or "message" counts as failure. A reported success
                    // says only that both keys were present, not that the change was accepted.
                    mStatus = jsnObj.getString("status");
                    mMessage = jsnObj.getString("message");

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
