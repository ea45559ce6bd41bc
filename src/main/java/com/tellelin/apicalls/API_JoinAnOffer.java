/*
 * Asks the server to join a user to an offer at a venue, and collects the rewards that joining
 * gives. postData packs six positional values from the caller's list into a JSON body and hands
 * it, with a text response handler, to the inherited post helper. The handler then fills the
 * status, message and reward list and reports success or failure to the given IAPICall through the
 * inherited return methods. The getters only hold reply data after that callback has run.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android_v2.models.RewardData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_JoinAnOffer extends API_Generic {

    private String mStatus;
    private String mMessage;
    private List<RewardData> mRewards = new ArrayList<RewardData>();

    public List<RewardData> getRewards() {
        return mRewards;
    }
    public String getStatus() {
        return mStatus;
    }
    public String getMessage() {
        return mMessage;
    }

    public void postData(List<Object> data, final IAPICall returnClass) throws JSONException {

        // the order is vital!!
        // data list is: white label key, user token, offer Id, venue Id, latitude, longitude

        JSONObject jsonParams = new JSONObject();
        // A list shorter than six throws IndexOutOfBoundsException here, before any request is
        // sent. A null element makes org.json drop that key rather than send a null.
        jsonParams.put("white_label_name", data.get(0));
        jsonParams.put("user_token", data.get(1));
        jsonParams.put("offer_id", data.get(2));
        jsonParams.put("venue_id", data.get(3));
        jsonParams.put("latitude", data.get(4));
        jsonParams.put("longitude", data.get(5));

        post("https://api.loyalty.example/v2_api/actions/join_an_offer.php", jsonParams,  new TextHttpResponseHandler() {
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
                    JSONArray jsonArray = jsonResponse.getJSONArray("rewards_given");
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        RewardData reward = new RewardData();
                        // Ids are read as strings and then parsed, so "17" becomes 17, while
                        // "17.0" or a missing key ends parsing and the caller gets the failure
                        // path. Only these two fields are taken from each reward.
                        reward.setCustomerRewardId(Integer.parseInt(jsonObject.getString("customerRewardId")));
                        reward.setVenueId(Integer.parseInt(jsonObject.getString("venueId")));
                        mRewards.add(reward);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }
                // Success is reported only after the whole array has parsed. The return in the
                // catch keeps a failed parse from also reporting success.
                returnToClassSuccess(returnClass);
            }
        });

    }

}
