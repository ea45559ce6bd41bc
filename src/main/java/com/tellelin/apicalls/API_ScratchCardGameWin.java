/*
 * Reports a scratch card win for one offer at one venue and reads back the reward the server
 * grants as a RewardData. postData builds the request from a positional list. The handler parses
 * the status, the message and the reward object, then reports through returnToClassSuccess or
 * returnToClassFail. Success depends only on the reply parsing, not on the status value.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android_v2.models.OfferData;
import com.tellelin.android_v2.models.RewardData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_ScratchCardGameWin extends API_Generic {

    private List<OfferData> mOffers = new ArrayList<OfferData>();
    private String          mStatus;
    private String          mMessage;
    /**
     * Null until a reply parses far enough to reach the reward object; each such reply replaces it
     * with a new RewardData.
     */
    private RewardData      mRewards;

    public RewardData getRewards() {
        return mRewards;
    }

    public List<OfferData> getOffers() {
        return mOffers;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Positional input: index 0 is the white label name, 1 the user token, 2 the offer id and 3
     * the venue id. Fewer than four entries throws IndexOutOfBoundsException before the request is
     * sent.
     */
    public void postData(List<Object> parameterData, final IAPICall returnClass) throws JSONException {

        JSONObject jsonParams   = new JSONObject();

        jsonParams.put("white_label_name",  parameterData.get(0));
        jsonParams.put("user_token",        parameterData.get(1));
        jsonParams.put("offer_id",          parameterData.get(2));
        jsonParams.put("venue_id",          parameterData.get(3));

        post("https://api.loyalty.example/v2_api/actions/scratch_card_game_win.php", jsonParams, new TextHttpResponseHandler() {

            //successful deal scratch card win returned back from the server
            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringJSON) {

                try {
                    JSONObject parentObj = new JSONObject(stringJSON);

                    mStatus  = parentObj.getString("status");
                    mMessage = parentObj.getString("message");

                    // If reward is absent, this throws and the caller is told of a failure.
                    JSONObject childrenObj = parentObj.getJSONObject("reward");

                    // mRewards is assigned before its fields are parsed, so when a later id fails
                    // to parse, getRewards returns a partly filled object even though failure is
                    // reported.
                    mRewards = new RewardData();
                    // Ids arrive as strings. A non-numeric value throws NumberFormatException,
                    // which is reported as a failure.
                    mRewards.setCustomerRewardId(Integer.parseInt(childrenObj.getString("customerRewardId")));
                    mRewards.setVenueId(Integer.parseInt(childrenObj.getString("cameFromVenueId")));
                    // Boolean.parseBoolean gives true only for "true" in any letter case. "1",
                    // "yes" or any other text gives false, and it never throws.
                    mRewards.setmIsRequiredValidation(Boolean.parseBoolean(childrenObj.getString("is_require_validation_before_redeem")));
                    mRewards.setmStampType(childrenObj.getString("stamp_type"));

                } catch (JSONException | NumberFormatException e) {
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
