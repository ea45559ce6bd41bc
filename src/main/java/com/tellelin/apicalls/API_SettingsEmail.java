/*
 * Reads the user's email address on the email settings endpoint, updates it when asked, and stores
 * the status, message and email the server sends back. The reply handler reports through
 * returnToClassSuccess or returnToClassFail depending only on whether those three keys parse.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_SettingsEmail extends API_Generic {

    private String  mStatus;
    private String  mMessage;
    private String  mEmail;

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * Index 0 is the white label name and 1 the user token. An optional index 2 holds a Boolean
     * update flag and index 3 the new email. A null flag throws NullPointerException on unboxing
     * and a non-Boolean one throws ClassCastException, both before the request is sent.
     */
    public void postData(List<Object> parameterData, final IAPICall returnClass) throws JSONException {

        JSONObject jsonParams   = new JSONObject();

        jsonParams.put("white_label_name",  parameterData.get(0));
        jsonParams.put("user_token",        parameterData.get(1));

        //update when requested, otherwise only get the value
        if(parameterData.size() > 2 && (Boolean) parameterData.get(2) == true) {
            jsonParams.put("email",         parameterData.get(3));
        }

        post("https://api.loyalty.example/v2_api/screens/email_settings_screen.php", jsonParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringJSON) {

                try {
                    JSONObject parentObj = new JSONObject(stringJSON);

                    mStatus     = parentObj.getString("status");
                    mMessage    = parentObj.getString("message");
                    // Overwrites any value given through setmEmail with the value from the server.
                    mEmail      = parentObj.getString("email");

                } catch (JSONException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }
                returnToClassSuccess(returnClass);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                returnToClassFail(returnClass);
            }
        });
    }
}
