/*
 * Fetches the languages offered for a named app. postData sends the app name as the only field
 * through the inherited post helper. When the reply parses, the handler stores the status, the
 * message and the raw languages array, then signals success to the IAPICall. A transport failure
 * or a missing key signals failure instead.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_Languages extends API_Generic {

    private String mStatus;
    private String mMessage;
    private JSONArray mLanguages;

    public String getStatus() {
        return mStatus;
    }
    public String getMessage() {
        return mMessage;
    }
    public JSONArray getLanguages() {
        return mLanguages;
    }

    public void postData(List<Object> data, final IAPICall returnClass) throws JSONException {

        // the order is vital!!
        // data list is: app name

        JSONObject jsonParams = new JSONObject();
        // Index 0 must hold the app name, and an empty list throws before the request is made.
        jsonParams.put("app_name", data.get(0));

        post("https://api.loyalty.example/v2_api/actions/get_app_languages.php", jsonParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonResponse = new JSONObject(responseString);
                    mStatus = jsonResponse.getString("status");
                    mMessage = jsonResponse.getString("message");
                    // The array is kept as org.json's JSONArray without conversion, so callers
                    // read each language entry themselves.
                    mLanguages = jsonResponse.getJSONArray("languages");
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
