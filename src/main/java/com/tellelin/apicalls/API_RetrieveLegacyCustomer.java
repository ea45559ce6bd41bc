/*
 * Sends a legacy-customer lookup to a remote endpoint and keeps the status and message it returns.
 * postData builds a JSON body, posts it through the inherited post, and parses the reply into the
 * two fields. It then reports success or failure to the IAPICall callback, so callers should read
 * getStatus and getMessage only after success.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_RetrieveLegacyCustomer extends API_Generic {

	@SuppressWarnings("unused")
	private String mStatus, mMessage;
	public String getStatus() { return mStatus; }
	public String getMessage() { return mMessage; }

	public void postData(List<Object> dataArray, final IAPICall returnClass) throws JSONException {

		// Entries are read by position: index 0 is the label name and index 1 the token, so a list
		// shorter than two throws IndexOutOfBoundsException.
		int i = 0;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("white_label_name", dataArray.get(i++));
		jsonObject.put("legacy_token", dataArray.get(i++));

		String actionURL = "https://api.loyalty.example/v2_api/actions/retrieve_legacy_customer.php";

		post(actionURL, jsonObject, new TextHttpResponseHandler() {
			@Override
			public final void onSuccess(int statusCode, Header[] headers, String response) {

				try {
					JSONObject returnData = new JSONObject(response);

					// getString throws when a key is absent, so a reply without status or message
					// is reported as a failure.
					mStatus = returnData.getString("status");
					mMessage= returnData.getString("message");

				} catch (JSONException e) {
					e.printStackTrace();
					returnToClassFail(returnClass);
					return;
				}

				returnToClassSuccess(returnClass);

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				// HTTP errors and network failures take the same failure path as unparseable
				// replies.
				returnToClassFail(returnClass);
			}
		});

	}

}
