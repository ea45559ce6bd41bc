/*
 * Posts a fixed-order list of offer, venue, user and birthdate values as JSON to the birthday
 * update endpoint and keeps the reply's status and message. The response handler sets both fields
 * and only then reports success to the callback. A reply that cannot be parsed, or that lacks
 * either key, is reported as a failure instead.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.helpers.C;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_UpdateCustomerBirthday extends API_Generic {

    private String mStatus;
    private String mMessage;

    public API_UpdateCustomerBirthday() {
    }

    public String getStatus()
    {
        return mStatus;
    }

    public String getMessage()
    {
        return mMessage;
    }


    /**
     * Reads indexes 0 through 6, so the list needs at least seven entries. put throws
     * JSONException for non-finite numbers, and that exception reaches the caller.
     */
    public void postData(List<Object> params, final IAPICall returnClass) throws JSONException {


        JSONObject object = new JSONObject();
        object.put("is_participating",   params.get(0));
        object.put("offer_id", params.get(1));
        object.put("venue_id", params.get(2));
        object.put("user_token", params.get(3));
        object.put("white_label_name", params.get(4));
        object.put("birthdate", params.get(5));
        object.put("is_participating", params.get(6));

        post(C.ServerAPI.kUpdateCustomerBirthday, object, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                returnToClassFail(returnClass);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {

                    // A body that is not a JSON object, such as an empty or HTML reply, throws
                    // here and is reported as a failure without changing either field.
                    JSONObject jsonObject = new JSONObject(responseString);
                    mStatus = jsonObject.getString("status");
                    mMessage = jsonObject.getString("message");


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
