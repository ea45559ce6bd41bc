/*
 * Sends the white label name, user token and a longitude and latitude pair to the deals endpoint,
 * and turns the JSON reply into OfferData objects held in mOffers. postData builds the request
 * body from a positional list. The anonymous handler parses the reply when it arrives, then
 * reports through returnToClassSuccess or returnToClassFail. Success depends only on the body
 * parsing: the status string is stored but not checked, so the caller must read getStatus and
 * getOffers after the callback fires.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android_v2.models.OfferData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_RetrieveDeals extends API_Generic {

    /**
     * Created once per instance and only ever appended to, so a second postData on the same object
     * adds its offers after those of the first reply.
     */
    private List<OfferData> mOffers = new ArrayList<OfferData>();
    private String          mStatus;
    private String          mMessage;
    private Integer         mOffersPerPage;
    private String          mEndOfListMessage;
    private String          mScrollDownForMoreMessage;
    private String          mNotJoinedOffersMessage;

    public List<OfferData> getOffers() {
        return mOffers;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public Integer getOffersPerPage() {
        return mOffersPerPage;
    }

    public String getEndOfListMessage() {
        return mEndOfListMessage;
    }

    public String getScrollDownForMoreMessage() {
        return mScrollDownForMoreMessage;
    }

    public String getNotJoinedOffersMessage() {
        return mNotJoinedOffersMessage;
    }

    /**
     * Positional input: index 0 is the white label name, 1 the user token, 2 the longitude and 3
     * the latitude. A list shorter than four throws IndexOutOfBoundsException here, before any
     * request is sent.
     */
    public void postData(List<Object> parameterData, final IAPICall returnClass) throws JSONException {

        JSONObject jsonParams   = new JSONObject();

        jsonParams.put("white_label_name",  parameterData.get(0));
        jsonParams.put("user_token",        parameterData.get(1));
        jsonParams.put("longitude",         parameterData.get(2));
        jsonParams.put("latitude",          parameterData.get(3));

        post("https://api.loyalty.example/v2_api/actions/retrieve_deals.php", jsonParams, new TextHttpResponseHandler() {

            //successful deal list load from the server
            @Override
            public void onSuccess(int statusCode, Header[] headers, String stringJSON) {

                try {

                    JSONObject parentObj = new JSONObject(stringJSON);

                    // Status and message are stored before the deals are read, so they keep these
                    // values even when a later deal fails to parse and failure is reported.
                    mStatus  = parentObj.getString("status");
                    mMessage = parentObj.getString("message");

                    JSONArray dealsArray = parentObj.getJSONArray("deals");

                    // Example: with five entries and the marker at index 3, entries 0 to 2 become
                    // offers and entries 3 and 4 are never read.
                    for(int i = 0; i < dealsArray.length(); i++) {

                        JSONObject objectInArray = (JSONObject) dealsArray.get(i);

                        //an entry carrying "end_of_list" marks the end of the deals
                        try{
                            // getString throws JSONException when the key is absent, and the empty
                            // catch swallows it, so an ordinary deal falls through to parsing.
                            if(!objectInArray.getString("end_of_list").isEmpty()){
                                break;
                            }
                        } catch (JSONException e) {
                        }

                        OfferData offerData = new OfferData();

                        offerData.setName(objectInArray.getString("deal_name"));
                        offerData.setVenueName(objectInArray.getString("venue_name"));
                        offerData.setSuburb(objectInArray.getString("venue_suburb"));
                        offerData.setDistance(objectInArray.getString("venue_distance"));
                        offerData.setLogoUrl(objectInArray.getString("venue_logo_url"));
                        // Ids and counts arrive as strings. A non-numeric value throws
                        // NumberFormatException, which is reported as a failure.
                        offerData.setOfferId(Integer.parseInt(objectInArray.getString("offer_id")));
                        offerData.setVenueId(Integer.parseInt(objectInArray.getString("venue_id")));
                        offerData.setType(objectInArray.getString("offer_type"));
                        offerData.setmRewardName(objectInArray.getString("reward_name"));
                        offerData.setmExpiryDate(objectInArray.getString("expiry_date"));
                        offerData.setmTotalClaims(Integer.parseInt(objectInArray.getString("total_claims")));
                        offerData.setmUserClaimed(Integer.parseInt(objectInArray.getString("user_claimed")));
                        offerData.setmDistanceUnit(objectInArray.getString("distance_unit"));

                        // Offers are added one at a time, so if entry 2 fails to parse, entries 0
                        // and 1 stay in mOffers while failure is reported.
                        mOffers.add(offerData);
                    }

                } catch (final JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    returnToClassFail(returnClass);
                    return;
                }
                returnToClassSuccess(returnClass);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // The status code, body and throwable are not inspected, and every field keeps
                // whatever it held before.
                returnToClassFail(returnClass);
            }
        });
    }
}
