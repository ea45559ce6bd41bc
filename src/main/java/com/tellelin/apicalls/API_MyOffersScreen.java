/*
 * Loads one page of the user's offers, with distances from the given position and the paging texts
 * the screen shows. postData sends the white label, token, longitude, latitude and page number,
 * together with a fixed check-in-offers flag. The handler reads the page settings and messages
 * first, then walks the offers array, stopping early at an end-of-list entry, and builds an
 * OfferData for each entry before it. Success is reported only if every read and parse succeeds.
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

public class API_MyOffersScreen extends API_Generic {

    private String mStatus;
    private String mMessage;
    private List<OfferData> mOffers = new ArrayList<OfferData>();
    private Integer mOffersPerPage;
    private String mEndOfListMessage;
    private String mScrollDownForMoreMessage;
    private String mNotJoinedOffersMessage;

    public List<OfferData> getOffers() {
        return mOffers;
    }
    public String getStatus() {
        return mStatus;
    }
    public String getMessage() {
        return mMessage;
    }
    public Integer getOffersPerPage() { return mOffersPerPage; }
    public String getEndOfListMessage() { return mEndOfListMessage; }
    public String getScrollDownForMoreMessage() { return mScrollDownForMoreMessage; }
    public String getNotJoinedOffersMessage() { return mNotJoinedOffersMessage; }

    public void postData(List<Object> data, final IAPICall returnClass) throws JSONException {

        // the order is vital!!
        // data list is: white label key, token, longitude, latitude, pageNumber

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("white_label_name", data.get(0));
        jsonParams.put("user_token", data.get(1));
        // Longitude comes before latitude in this list, the reverse of the join-offer call, so
        // callers must order the two values to match.
        jsonParams.put("longitude", data.get(2));
        jsonParams.put("latitude", data.get(3));
        // The fifth element is sent as load_page unchanged, so whatever type it has, number or
        // string, passes straight into the JSON body.
        jsonParams.put("load_page", data.get(4));
        jsonParams.put("app_support_check_in_offers", "true");

        post("https://api.loyalty.example/v2_api/screens/my_offers_screen.php", jsonParams, new TextHttpResponseHandler() {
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
                    // The page size arrives as a string: "10" parses to 10, while a missing or
                    // non-numeric value fails the whole reply before any offer is read.
                    mOffersPerPage = Integer.parseInt(jsonResponse.getString("offers_per_page"));
                    mEndOfListMessage = jsonResponse.getString("end_of_list_message");
                    mScrollDownForMoreMessage = jsonResponse.getString("scroll_down_for_more_message");
                    mNotJoinedOffersMessage = jsonResponse.getString("not_joined_offers_message");
                    JSONArray jsonArray = jsonResponse.getJSONArray("offers");
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        // an entry carrying "end_of_list" marks the end of the offers
                        try {
                            // An entry without the end_of_list key throws, and the empty catch
                            // lets the loop go on to read that entry as an offer. Entries after
                            // the marker are never read.
                            if (jsonObject.getString("end_of_list")!= "") break;
                            } catch (JSONException e) {}
                        OfferData offer = new OfferData();
                        offer.setName(jsonObject.getString("offer_name"));
                        offer.setVenueName(jsonObject.getString("venue_name"));
                        offer.setSuburb(jsonObject.getString("venue_suburb"));
                        offer.setDistance(jsonObject.getString("venue_distance"));
                        offer.setLogoUrl(jsonObject.getString("venue_logo_url"));
                        // Ids, reward count and page are parsed from strings, so "3" gives 3. Any
                        // non-numeric value fails the whole reply, and offers already appended
                        // stay in mOffers.
                        offer.setOfferId(Integer.parseInt(jsonObject.getString("offer_id")));
                        offer.setVenueId(Integer.parseInt(jsonObject.getString("venue_id")));
                        offer.setNumberOfRewards(Integer.parseInt(jsonObject.getString("number_of_rewards")));
                        offer.setStampType(jsonObject.getString("stamp_type"));
                        // get offer type:
                        offer.setType(jsonObject.getString("offer_type"));
                        // Each offer keeps the page number the server assigned to it, separate
                        // from the page that was requested.
                        offer.setPage(Integer.parseInt(jsonObject.getString("page")));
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
