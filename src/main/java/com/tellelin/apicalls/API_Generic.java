package com.tellelin.apicalls;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.net.URI;

/**
 * Base for the API calls; callbacks pass this object so the caller can read the subclass's parsed
 * getters.
 */
public class API_Generic {

    // Sends the object wrapped in a JSON array as the "json" form parameter
    protected void post(String url, JSONObject jsonObject, AsyncHttpResponseHandler asyncHttpResponseHandler){
        // For example {"a":1} is sent as [{"a":1}].
        String jsonString = "[" + jsonObject.toString() + "]";
        // The system property tellelin.api.base (e.g. http://127.0.0.1:8080) points the calls at
        // another server: it replaces the URL's scheme and host, the path stays.
        String base = System.getProperty("tellelin.api.base");
        if (base != null) {
            url = base + URI.create(url).getPath();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("json", jsonString);
        client.post(url, params, asyncHttpResponseHandler);
    }

    protected void returnToClassSuccess(IAPICall returnClass)
    {
        returnClass.loadDataSuccess(this);
    }

    protected  void returnToClassFail(IAPICall returnClass)
    {
        returnClass.loadDataFail(this);
    }
}
