/*
 * Fetches the terms and conditions for a white label and user token and keeps the reply's status
 * and message for the caller to read after the IAPICall is notified.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_TermsAndConditionsScreen extends API_Generic {

    private String mStatus;
    private String mMessage;

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * packetData needs at least two items, white label first and then user token.
     */
    public void postData(List<Object> packetData, final IAPICall returnClass) throws JSONException {
		JSONObject mJO = new JSONObject();
		mJO.put("white_label_name",packetData.get(0));
		mJO.put("user_token",packetData.get(1));
		
		post("https://api.loyaltycards.example/app_v2_api/screens/terms_and_conditions_screen.php",mJO, new TextHttpResponseHandler() {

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
				} 
	            catch (JSONException e) { e.printStackTrace(); returnToClassFail(returnClass); return; }
				// Only reached when both status and message were read; a missing key or an
				// unparseable body reports failure instead, possibly with status already set.
				returnToClassSuccess(returnClass);
	        }
    	});
    }
}
