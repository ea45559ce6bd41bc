/*
 * Loads the user's rewards, with venue details and expiry information, for the rewards screen.
 * postData sends the white label, token, longitude and latitude through the inherited post helper.
 * The handler reads the status, the message and two screen texts, then converts each element of
 * the rewards array into a RewardData appended to mRewards. It reports success to the IAPICall
 * only if every element parses.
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

public class API_MyRewardsScreen extends API_Generic {

    private String mStatus;
    private String mMessage;
    private List<RewardData> mRewards = new ArrayList<RewardData>();
    private String mNoRewardsMessage;
    private String mEndOfListMessage;

    public List<RewardData> getRewards() {
        return mRewards;
    }
    public String getStatus() {
        return mStatus;
    }
    public String getMessage() {
        return mMessage;
    }
    public String getNoRewardsMessage() { return mNoRewardsMessage; }
    public String getEndOfListMessage() { return mEndOfListMessage; }

    public void postData(List<Object> data, final IAPICall returnClass) throws JSONException {

        // the order is vital!!
        // data list is: white label key, token, longitude, latitude

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("white_label_name", data.get(0));
        jsonParams.put("user_token", data.get(1));
        jsonParams.put("longitude", data.get(2));
        // Longitude comes before latitude here, as in the offers screen. A list shorter than four
        // throws before the request is made.
        jsonParams.put("latitude", data.get(3));

        post("https://api.loyalty.example/v2_api/screens/my_rewards_screen.php", jsonParams, new TextHttpResponseHandler() {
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
                    // Both texts are required even when the rewards array is empty, and a reply
                    // missing either fails before the array is read.
                    mNoRewardsMessage = jsonResponse.getString("no_rewards_yet_message");
                    mEndOfListMessage = jsonResponse.getString("end_of_list_message");
                    JSONArray jsonArray = jsonResponse.getJSONArray("rewards");
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        RewardData reward = new RewardData();
                        // These keys are snake_case, while the join-offer reply uses
                        // customerRewardId and venueId for the same fields. Each id must be an
                        // integer string.
                        reward.setCustomerRewardId(Integer.parseInt(jsonObject.getString("customer_reward_id")));
                        reward.setVenueId(Integer.parseInt(jsonObject.getString("venue_id")));
                        reward.setOfferId(Integer.parseInt(jsonObject.getString("offer_id")));
                        reward.setName(jsonObject.getString("reward_name"));
                        reward.setVenueName(jsonObject.getString("venue_name"));
                        reward.setSuburb(jsonObject.getString("venue_suburb"));
                        reward.setLogoUrl(jsonObject.getString("venue_logo_url"));
                        reward.setRewardLogoUrl(jsonObject.getString("reward_logo_url"));
                        reward.setRewardType(jsonObject.getString("reward_type"));
                        // Both expiry values are stored as the strings received. No date parsing
                        // happens here, so a malformed date does not fail the reply.
                        reward.setmRewardExpiryDate(jsonObject.getString("reward_expiry_date"));
                        reward.setmRewardExpiryDateReadable(jsonObject.getString("reward_expiry_date_readable"));
                        // Boolean.parseBoolean never throws: "true" in any letter case gives true,
                        // and "1", "yes" or any other text gives false, so only a missing key can
                        // fail this field.
                        reward.setmIsRequiredValidation(Boolean.parseBoolean(jsonObject.getString("is_require_validation_before_redeem")));
                        reward.setmStampType(jsonObject.getString("stamp_type"));
                        mRewards.add(reward);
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
