/*
 * Sends a password reset request and keeps the reply's status and message. postData reads email,
 * new_password, encrypted_new_password and white_label_name from indices 0 to 3. The handler then
 * reports to the IAPICall with this object.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_ForgotMyPassword extends API_Generic {

    private String mStatus, mMessage;


    public String getStatus() {
        return mStatus;
    }
    public String getMessage(){
        return mMessage;
    }

    /**
     * Unlike the other calls here, the white label name comes last, at index 3, and no user token
     * is sent. Both the plain and the encrypted new password go out in the same body.
     */
    public void postData(List<Object> inParameters, final IAPICall returnClass) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("email", inParameters.get(0));
        postData.put("new_password", inParameters.get(1));
        postData.put("encrypted_new_password", inParameters.get(2));
        postData.put("white_label_name", inParameters.get(3));


        this.post("https://api.loyalty-platform.example/app_v2_api/screens/forgot_my_password.php", postData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsnObj = new JSONObject(responseString);

                    mStatus = jsnObj.getString("status");
                    mMessage = jsnObj.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }

                // Success only means the reply parsed with both keys present.
                returnToClassSuccess(returnClass);
            }

        });
    }
}
