/*
 * Loads the offers available at a single venue for the offers screen. postData sends the white
 * label, user token and venue id, plus a fixed flag saying the app supports check-in offers,
 * through the inherited post helper. The handler reads the status, message and venue name, then
 * turns each element of the offers array into an Offer2Data appended to mOffers. Success is
 * reported only if every element parses; any missing key or non-numeric id reports failure.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android_v2.models.Offer2Data;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_MultipleOffersScreen extends API_Generic {

    private String mStatus;
    private String mMessage;
    private String mVenueName;
    private List<Offer2Data> mOffers = new ArrayList<Offer2Data>();

    public List<Offer2Data> getOffers() {
        return mOffers;
    }
    public String getVenueName() {
        return mVenueName;
    }
    public String getStatus() {
        return mStatus;
    }
    public String getMessage() {
        return mMessage;
    }

    public void postData(List<Object> data, final IAPICall returnClass) throws JSONException {

        // the order is vital!!
        // data list is: white label key, token, venueId

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("white_label_name", data.get(0));
        jsonParams.put("user_token", data.get(1));
        jsonParams.put("venue_id", data.get(2));
        // The flag is sent as the string "true", not a JSON boolean, on every call, whatever the
        // caller's list holds.
        jsonParams.put("app_support_check_in_offers", "true");

        post("https://api.loyalty.example/v2_api/screens/multiple_offers_screen.php", jsonParams, new TextHttpResponseHandler() {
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
                    // venue_name is required, so a reply without it fails before any offer is read
                    // and leaves mOffers unchanged.
                    mVenueName = jsonResponse.getString("venue_name");
                    JSONArray jsonArray = jsonResponse.getJSONArray("offers");
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        Offer2Data offer = new Offer2Data();
                        // Ids arrive as strings and are parsed to int. A missing key or a
                        // non-numeric id ends the loop, and the caller is told of a failure.
                        offer.setOfferId(Integer.parseInt(jsonObject.getString("offer_id")));
                        offer.setName(jsonObject.getString("offer_name"));
                        offer.setLogoUrl(jsonObject.getString("offer_logo_url"));
                        offer.setVenueId(Integer.parseInt(jsonObject.getString("venue_id")));

                        // get offer type:
                        offer.setType(jsonObject.getString("offer_type"));
                        // Offers are appended in the order the server lists them. An offer whose
                        // type key is missing is not added, and the offers added before it stay in
                        // the list.
                        mOffers.add(offer);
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
