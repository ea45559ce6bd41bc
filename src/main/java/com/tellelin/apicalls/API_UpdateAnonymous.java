/*
 * Sends a fixed-order list of profile and credential values as a JSON body to the anonymous-user
 * update endpoint and reads the reply into status, message and user token. postData builds the
 * body and posts it. The response handler fills the three fields before it calls
 * returnToClassSuccess, or calls returnToClassFail, so the getters return reply values only once
 * that callback has run.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.helpers.C;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_UpdateAnonymous extends API_Generic {

    private String mStatus;
    private String mMessage;
    private String mUserToken;

    public API_UpdateAnonymous() {
    }

    public String getStatus()
    {
        return mStatus;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public String getUserToken()
    {
        return mUserToken;
    }


    /**
     * Reads indexes 0 through 8, in the same order as the keys below, so the list needs at least
     * nine entries. A shorter list throws IndexOutOfBoundsException before any request is sent.
     */
    public void postData(List<Object> params, final IAPICall returnClass) throws JSONException {


        JSONObject object = new JSONObject();
        object.put("white_label_name",   params.get(0));
        object.put("anonymous_user_token", params.get(1));
        object.put("first_name", params.get(2));
        object.put("last_name", params.get(3));
        object.put("mobile", params.get(4));
        object.put("postcode", params.get(5));
        object.put("country", params.get(6));
        object.put("user_email", params.get(7));
        // put can throw JSONException, for example for a NaN or infinite number, and postData
        // passes that exception on to its caller.
        object.put("password", params.get(8));


        post(C.ServerAPI.kUpdateAnonymous, object, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                returnToClassFail(returnClass);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {

                    // getString throws JSONException when a key is missing. A reply without
                    // user_token therefore still updates status and message but takes the failure
                    // path.
                    JSONObject jsonObject = new JSONObject(responseString);
                    mStatus = jsonObject.getString("status");
                    mMessage = jsonObject.getString("message");
                    mUserToken = jsonObject.getString("user_token");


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
