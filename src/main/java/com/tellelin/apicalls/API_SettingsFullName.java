/*
 * Reads the user's first and last name on the full name settings endpoint, updates them when
 * asked, and keeps the status, message and both names from the reply. The handler reports through
 * returnToClassSuccess or returnToClassFail depending only on whether all four keys parse, not on
 * the status value.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_SettingsFullName extends API_Generic {

    private String  mStatus;
    private String  mMessage;
    private String  mFirstName;
    private String  mLastName;

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getmFirstName() {
        return mFirstName;
    }

    public void setmFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getmLastName() {
        return mLastName;
    }

    public void setmLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    /**
     * Index 0 is the white label name and 1 the user token. With a true Boolean at index 2,
     * indexes 3 and 4 are sent as the first and last name, so the list then needs five entries. A
     * null flag throws NullPointerException when it is unboxed.
     */
    public void postData(List<Object> parameterData, final IAPICall returnClass) throws JSONException {

        JSONObject jsonParams   = new JSONObject();

        jsonParams.put("white_label_name",  parameterData.get(0));
        jsonParams.put("user_token",        parameterData.get(1));

        //update when requested, otherwise only get the value
        if(parameterData.size() > 2 && (Boolean) parameterData.get(2) == true) {
            jsonParams.put("first_name",    parameterData.get(3));
            jsonParams.put("last_name",     parameterData.get(4));
        }

        post("https://api.loyalty.example/v2_api/screens/full_name_settings_screen.php", jsonParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringJSON) {

                try {
                    JSONObject parentObj = new JSONObject(stringJSON);

                    mStatus     = parentObj.getString("status");
                    mMessage    = parentObj.getString("message");
                    // These overwrite values given through the setters. If last_name is missing,
                    // mFirstName already holds the new value when failure is reported.
                    mFirstName  = parentObj.getString("first_name");
                    mLastName   = parentObj.getString("last_name");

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
