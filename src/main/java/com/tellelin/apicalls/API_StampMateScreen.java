/*
 * Records a stamp or points transaction by posting the user token, location, venue, offer and
 * point values to the stamp endpoint, then keeps the returned status, message, offer id and venue
 * id. The response handler fills these fields first and only then calls back the supplied
 * IAPICall, so the getters hold this reply's values only after that callback. A transport failure
 * and an unreadable reply both end in returnToClassFail.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.helpers.C;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_StampMateScreen extends API_Generic {

    private String mStatus;
    private String mMessage;
    private Integer mOfferId;
    private Integer mVenueId;

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public Integer getOfferId() {
        return mOfferId;
    }

    public Integer getVenueId() {
        return mVenueId;
    }

    /**
     * packetData needs at least eight items in this order: white label, user token, points,
     * latitude, longitude, venue id, offer id, number of points; a shorter list throws before
     * posting.
     */
    public void postData(List<Object> packetData, final IAPICall returnClass) throws JSONException {
		JSONObject mJO = new JSONObject();
		mJO.put("white_label_name",packetData.get(0));
		mJO.put("user_token",packetData.get(1));
		mJO.put("points",packetData.get(2));
		mJO.put("latitude",packetData.get(3));
		mJO.put("longitude",packetData.get(4));
		mJO.put("venue_id",packetData.get(5));
        mJO.put("offer_id", packetData.get(6));
        mJO.put("number_of_points", packetData.get(7));

		post("https://api.loyaltycards.example/app_v2_api/screens/stamp_mate_screen.php",mJO,new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
			    returnToClassFail(returnClass);
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    JSONObject reader = new JSONObject(res);
                    mStatus = reader.getString("status");
                    mMessage = reader.getString("message");
                    // "N-A" from the server is stored as -1
                    String offerIdAsString = reader.getString("offer_id");
                    // An id is parsed as an integer only when it differs from C.kNoneAvailable, so
                    // that value gives -1 while "42" gives 42.
                    if(offerIdAsString.equals(C.kNoneAvailable)) {
                        mOfferId = -1;
                    } else {
                        mOfferId = Integer.parseInt(offerIdAsString);
                    }
                    String venueIdAsString = reader.getString("venue_id");
                    if(venueIdAsString.equals(C.kNoneAvailable)) {
                        mVenueId = -1;
                    } else {
                        mVenueId = Integer.parseInt(venueIdAsString);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A missing key or an id that is neither "N-A" nor a number is reported as a
                    // failure.
                    e.printStackTrace();
                    // Status and message may already hold values from this reply when the failure
                    // is reported.
                    returnToClassFail(returnClass);
                    return;
                }
                // Only reached when both ids were read and converted.
                returnToClassSuccess(returnClass);
			}
		});
    }
}
