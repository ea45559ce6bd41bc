/*
 * Looks up a user by email for one white label and keeps the status and message from the reply.
 * postData sends index 0 as the white label name and index 1 as the email. The handler reports
 * through returnToClassSuccess whenever the body parses, whatever the status says, and through
 * returnToClassFail otherwise.
 */
package com.tellelin.apicalls;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_SignInCheck extends API_Generic {

    private String mStatus;
    private String mMessage;
    private String mUserToken;

    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getUserToken() {
        return mUserToken;
    }

    /**
     * A list with fewer than two entries throws IndexOutOfBoundsException before the request is
     * sent.
     */
    public void postData(List<Object> parameterData, final IAPICall returnClass) throws JSONException {

        JSONObject jsonParams = new JSONObject();

        jsonParams.put("white_label_name",  parameterData.get(0));
        jsonParams.put("user_email",        parameterData.get(1));

        post("https://api.loyalty.example/v2_api/actions/get_user_by_email.php", jsonParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // On HTTP failure nothing is parsed, and the fields keep their previous values.
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    JSONObject parentObj = new JSONObject(responseString);

                    mStatus  = parentObj.getString("status");
                    // If message is missing, mStatus is already updated when failure is reported.
                    mMessage = parentObj.getString("message");

                } catch (JSONException e) {
                    //a malformed response is reported as a failure
                    returnToClassFail(returnClass);
                    return;
                }

                returnToClassSuccess(returnClass);
            }
        });
    }
}
