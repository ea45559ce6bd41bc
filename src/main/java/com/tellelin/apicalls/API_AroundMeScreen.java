/*
 * Requests the venues near a location for one page, then parses the reply into status texts and
 * VenueData objects. postData sends the request, and the response handler fills the fields and
 * reports to the IAPICall through returnToClassSuccess or returnToClassFail, so the getters hold
 * results only once that report arrives. mVenues is created once per instance and only appended
 * to, so a second postData on the same instance adds to the earlier venues.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android_v2.models.VenueData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_AroundMeScreen extends API_Generic {
    private String mStatus;
    private String mMessage;
    private String mEndOfListMessage;
    private String mScrollDownForMoreMessage;
    private String mNoOffersNearbyMessage;
    private String mLocationServicesDisabled;
    private List<VenueData> mVenues = new ArrayList<VenueData>();

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<VenueData> getVenues() {
        return mVenues;
    }

    public String getEndOfListMessage() {
        return mEndOfListMessage;
    }

    public String getScrollDownForMoreMessage() {
        return mScrollDownForMoreMessage;
    }

    public String getNoOffersNearbyMessage() {
        return mNoOffersNearbyMessage;
    }

    public String getLocationServicesDisabled() {
        return mLocationServicesDisabled;
    }

    /**
     * objects must hold, in order, the white_label_name value, user token, longitude, latitude and
     * page to load; fewer than five entries throws IndexOutOfBoundsException before anything is
     * sent.
     */
    public void postData(List<Object> objects, final IAPICall returnClass) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("white_label_name", objects.get(0));
        params.put("user_token", objects.get(1));
        params.put("longitude", objects.get(2));
        params.put("latitude", objects.get(3));
        params.put("load_page", objects.get(4));
        // Both capability flags are sent as the string "true" on every request.
        params.put("app_support_check_in_offers", "true");
        params.put("app_support_pre_pay_offers", "true");


        post("https://api.loyalty-service.example/v2_api/screens/around_me_screen.php", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // If any of these six keys is missing, JSONException is thrown and the failure
                    // is reported.
                    mStatus = object.getString("status");
                    mMessage = object.getString("message");
                    mEndOfListMessage = object.getString("end_of_list_message");
                    mScrollDownForMoreMessage = object.getString("scroll_down_for_more_message");
                    mNoOffersNearbyMessage = object.getString("no_offers_nearby_message");
                    mLocationServicesDisabled = object.getString("location_services_disabled_message");

                    // If "venues" is missing this throws, and the caller is told of a failure.
                    JSONArray venues = object.getJSONArray("venues");

                    for (int i = 0; i < venues.length(); i++) {
                        JSONObject venue = (JSONObject) venues.get(i);
                        try {
                            // Example: an entry whose end_of_list is any non-empty text stops the
                            // loop, so later entries are ignored; an entry without the key throws
                            // here, is caught and is parsed as a venue, and an empty marker is
                            // also parsed as a venue.
                            if (!venue.getString("end_of_list").isEmpty()) {
                                break;
                            }
                        } catch (JSONException e) {
                            // no end_of_list marker, so this is a venue
                        }
                        VenueData data = new VenueData();
                        data.setName(venue.getString("venue_name"));
                        data.setSuburb(venue.getString("venue_suburb"));
                        data.setDistance(venue.getString("venue_distance"));
                        data.setLogoUrl(venue.getString("venue_logo_url"));
                        // Counts and ids arrive as strings; a non-numeric one throws
                        // NumberFormatException, which is reported as a failure.
                        data.setNoOffersForTheVenue(Integer.parseInt(venue.getString("no_of_offers_for_the_venue")));
                        data.setVenueId(Integer.parseInt(venue.getString("venue_id")));
                        data.setPage(Integer.parseInt(venue.getString("page")));
                        // Boolean.valueOf gives true only for "true" in any letter case, so any
                        // other text becomes false.
                        data.setHasDeal(Boolean.valueOf(venue.getString("has_deal")));
                        data.setHasStamps(Boolean.valueOf(venue.getString("has_stamps")));
                        data.setHasVip(Boolean.valueOf(venue.getString("has_vip")));
                        data.setHasPoints(Boolean.valueOf(venue.getString("has_points")));
                        data.setHasCheckin(Boolean.valueOf(venue.getString("has_check_in")));
                        data.setHasPrepay(Boolean.valueOf(venue.getString("has_pre_pay")));

                        // venue_offers_ids is read as text and parsed again as a JSON array, e.g.
                        // "[4,9]" becomes the list 4, 9.
                        JSONArray idsJson = new JSONArray(venue.getString("venue_offers_ids"));
                        List<Integer> ids = new ArrayList<Integer>();

                        for (int j = 0; j < idsJson.length(); j++) {
                            ids.add(idsJson.getInt(j));
                        }
                        data.setOfferIds(ids);
                        mVenues.add(data);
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
