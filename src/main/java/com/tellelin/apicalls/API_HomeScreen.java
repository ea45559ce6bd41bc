/*
 * Loads the home screen counts of rewards and offers for a user. postData sends white_label_name
 * and user_token from indices 0 and 1. The handler reads both counts as strings, maps
 * C.kNoneAvailable to 0 and parses anything else as an integer. It then calls back through
 * IAPICall with this object. The Integer getters return null until a reply has parsed.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.helpers.C;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_HomeScreen extends API_Generic {

    private String mStatus, mMessage;
    /**
     * Boxed Integers: null before a successful parse, and 0 when the reply gives C.kNoneAvailable.
     */
    private Integer mUserNumberOfRewards, mUserNumberOfOffers;

    public String getStatus() {
        return mStatus;
    }
    public String getMessage(){
        return mMessage;
    }
    public Integer getUserNumberOfRewards() {
        return mUserNumberOfRewards;
    }
    public Integer getUserNumberOfOffers() {
        return mUserNumberOfOffers;
    }

    public void postData(List<Object> inParameters, final IAPICall returnClass) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("white_label_name", inParameters.get(0));
        postData.put("user_token", inParameters.get(1));

        this.post("https://api.loyalty-platform.example/app_v2_api/screens/home_screen.php", postData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A missing key or a count that is not a number is reported as a failure.
                try {
                    JSONObject jsnObj = new JSONObject(responseString);

                    mStatus = jsnObj.getString("status");
                    mMessage = jsnObj.getString("message");
                    // Both strings are read before either is parsed, so a missing
                    // "number_of_offers" fails the call with neither count set.
                    String numberOfRewards = jsnObj.getString("number_of_rewards");
                    String numberOfOffers = jsnObj.getString("number_of_offers");

                    // For example, "7" becomes 7 and C.kNoneAvailable becomes 0, while "7.5" or
                    // "abc" throws NumberFormatException.
                    if(numberOfRewards.equals(C.kNoneAvailable))
                    {
                        mUserNumberOfRewards = 0;
                    }else
                    {
                        // Non-numeric text other than "N-A" throws NumberFormatException, caught
                        // below with the JSONException.
                        mUserNumberOfRewards = Integer.parseInt(numberOfRewards);
                    }
                    if(numberOfOffers.equals(C.kNoneAvailable))
                    {
                        mUserNumberOfOffers = 0;
                    } else
                    {
                        // If the rewards count parsed but this one fails, mUserNumberOfRewards
                        // keeps its new value while failure is reported.
                        mUserNumberOfOffers = Integer.parseInt(numberOfOffers);
                    }


                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }

                returnToClassSuccess(returnClass);
            }

        });
    }
}
