/*
 * Posts a reward redemption with location and venue data, and stores the reward details returned.
 * postData puts seven positional parameters, indices 0 to 6, into the JSON body and passes it to
 * the inherited post. The handler reads status and message from the top level and the offer fields
 * from the nested object, then calls back through IAPICall with this object. Deal image URLs are
 * filled only for offers of type "Deal".
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_CongratulationsScreen extends API_Generic {

    private String mStatus, mMessage, mOfferName, mVenueName, mVenueAddress, mVenueLogoUrl, mTimeAtVenue, mDateAtVenue;
    private String mOfferType, mDealImage1, mDealImage2;


    public String getStatus() {
        return mStatus;
    }
    public String getMessage(){
        return mMessage;
    }
    public String getOfferName(){
        return mOfferName;
    }
    public String getVenueName(){
        return mVenueName;
    }
    public String getVenueAddress(){
        return mVenueAddress;
    }
    public String getVenueLogoUrl(){
        return mVenueLogoUrl;
    }
    public String getTimeAtVenue(){
        return mTimeAtVenue;
    }
    public String getDateAtVenue(){
        return mDateAtVenue;
    }
    public String getOfferType(){
        return mOfferType;
    }
    /**
     * Returns null unless a parsed reply had offer_type "Deal".
     */
    public String getmDealImage1(){
        return mDealImage1;
    }
    public String getmDealImage2(){
        return mDealImage2;
    }

    /**
     * Index order matters: 3 and 4 go out as latitude and longitude, and 5 as venue_id. Swapping
     * them sends the wrong values without any error.
     */
    public void postData(List<Object> inParameters, final IAPICall returnClass) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("white_label_name", inParameters.get(0));
        postData.put("user_token", inParameters.get(1));
        postData.put("reward_id_to_redeem", inParameters.get(2));
        postData.put("latitude", inParameters.get(3));
        postData.put("longitude", inParameters.get(4));
        postData.put("venue_id", inParameters.get(5));
        postData.put("stamp_label", inParameters.get(6));

        this.post("https://api.loyalty-platform.example/app_v2_api/screens/congratulations_screen.php", postData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP or network failure reaches here with every field left as it was.
                returnToClassFail(returnClass);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsnObj = new JSONObject(responseString);

                    // Status and message are set before the nested object is read, so they can
                    // hold values even when the call is reported as failed.
                    mStatus = jsnObj.getString("status");
                    mMessage = jsnObj.getString("message");

                    // Details sit in a nested "reward_details" object; if it is missing, this
                    // throws before any offer field is set, and the caller is told of a failure.
                    JSONObject rewardDetailsJsnObj = jsnObj.getJSONObject("reward_details");

                    mOfferName = rewardDetailsJsnObj.getString("offer_name");
                    mVenueAddress = rewardDetailsJsnObj.getString("venue_address");
                    mVenueLogoUrl = rewardDetailsJsnObj.getString("venue_logo_url");
                    mVenueName = rewardDetailsJsnObj.getString("venue_name");
                    mTimeAtVenue = rewardDetailsJsnObj.getString("time_at_venue");
                    mDateAtVenue = rewardDetailsJsnObj.getString("date_at_venue");
                    mOfferType = rewardDetailsJsnObj.getString("offer_type");
                    // equals is case-sensitive, so "deal" or "DEAL" skip this branch. For other
                    // types the image fields keep earlier values, which are null on a fresh
                    // instance.
                    if(mOfferType.equals("Deal"))
                    {
                        // A "Deal" reply missing either image key throws and is reported as a
                        // failure, even though every other offer field is already set.
                        mDealImage1 = rewardDetailsJsnObj.getString("deal_image1");
                        mDealImage2 = rewardDetailsJsnObj.getString("deal_image2");
                    }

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
