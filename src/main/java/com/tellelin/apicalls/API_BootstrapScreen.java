/*
 * Posts the app's start-up request and keeps the user profile values and flags from the reply.
 * postData builds a five-value JSON body from positional parameters and hands it to the inherited
 * post. The response handler fills the fields, then calls back through IAPICall with this object.
 * Getters return null, or false, until that callback has run. The success callback is made
 * whatever value "status" holds, so callers check getStatus themselves.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.helpers.C;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_BootstrapScreen extends API_Generic {

    private String mStatus, mMessage, mEmail, mBirthDate, mPhoneNumber, mLastStampDate, mBeaconUUID, mTotalRedeems;
    private List<String> mShKeys;
    private boolean mUserHasOffers;

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() { return mPhoneNumber; }

    public String getBirthDate() {
        return mBirthDate;
    }

    public String getLastStampDate() {
        return mLastStampDate;
    }

    public String getTotalRedeems() {
        return mTotalRedeems;
    }

    public List<String> getShKeys() {
        return mShKeys;
    }

    public String getBeaconUUID() { return mBeaconUUID; }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage(){
        return mMessage;
    }

    public boolean isUserHasOffers() {
        return mUserHasOffers;
    }

    /**
     * inParameters is positional: indices 0 to 4 become white_label_name, user_token, gcm_token,
     * language and device_data. A list shorter than five throws IndexOutOfBoundsException before
     * any request is sent.
     */
    public void postData(List<Object> inParameters, final IAPICall returnClass) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("white_label_name", inParameters.get(0));
        postData.put("user_token", inParameters.get(1));
        postData.put("gcm_token", inParameters.get(2));
        postData.put("language", inParameters.get(3));
        postData.put("device_data", inParameters.get(4));

        this.post("https://api.loyalty-platform.example/app_v2_api/screens/bootstrap_screen.php", postData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network errors and non-success HTTP replies both end here; the status code and
                // body are not read and no field changes.
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsnObj = new JSONObject(responseString);

                    // Keys are read in order, so a missing one throws and leaves it and every
                    // later field unset; the failure is reported.
                    mStatus = jsnObj.getString("status");
                    mMessage = jsnObj.getString("message");

                    String hasOffers = jsnObj.getString("user_has_offers");
                    mUserHasOffers = false;
                    // equals is exact and case-sensitive, so any value other than C.kYes, whatever
                    // its case, leaves the flag false.
                    if(hasOffers.equals(C.kYes))
                    {
                        mUserHasOffers = true;
                    }else
                    {
                        mUserHasOffers = false;
                    }
                    mBeaconUUID = jsnObj.getString("beacon_uuid");
                    mEmail = jsnObj.getString("email");
                    mPhoneNumber = jsnObj.getString("phone_number");
                    mBirthDate = jsnObj.getString("birth_date");
                    mLastStampDate = jsnObj.getString("last_stamp_date");

                    mTotalRedeems = jsnObj.getString("total_redeems");

                } catch (JSONException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }

                // Reached only when every key parsed; the caller gets this object and reads the
                // getters from it.
                returnToClassSuccess(returnClass);
            }
        });
    }
}
