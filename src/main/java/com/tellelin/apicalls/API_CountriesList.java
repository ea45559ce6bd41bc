/*
 * Fetches the list of country names for the app's white label and collects them into a list. The
 * label comes from C.kAppWhiteLabelName, so inParameters is not read. The handler copies each
 * array element into mCountries, then calls back through IAPICall with this object.
 */
package com.tellelin.apicalls;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.helpers.C;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API_CountriesList extends API_Generic {

    private String mStatus, mMessage;


    public String getStatus() {
        return mStatus;
    }
    public String getMessage(){
        return mMessage;
    }

    public List<String> getCountries() {
        return mCountries;
    }

    /**
     * Created once with the object and only ever appended to, so a second call on the same
     * instance adds its countries after the first call's. getCountries hands out this same list.
     */
    private List<String> mCountries = new ArrayList<>();
    public void postData(List<Object> inParameters, final IAPICall returnClass) throws JSONException {
        JSONObject postData = new JSONObject();
        postData.put("white_label_name", C.kAppWhiteLabelName);

        this.post("https://api.loyalty-platform.example/app_v2_api/actions/countries_list.php", postData, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                returnToClassFail(returnClass);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsnObj = new JSONObject(responseString);

                    mStatus = jsnObj.getString("status");
                    mMessage = jsnObj.getString("message");
                    JSONArray countriesJsonArray = jsnObj.getJSONArray("countries");
                    // Entries added before a parse error stay in the list, even though failure is
                    // reported.
                    for(int i = 0; i < countriesJsonArray.length() ; i++){
                        mCountries.add((String) countriesJsonArray.get(i));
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
