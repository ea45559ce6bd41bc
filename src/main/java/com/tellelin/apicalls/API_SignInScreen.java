/*
 * Signs a user in by posting a white-label name, email, password and device data to the sign-in
 * endpoint, then keeps the reply's status, message and user token for the caller to read through
 * the getters once its IAPICall has been notified. A reply that cannot be read as the expected
 * JSON becomes an error result built here, and it is still reported through the success callback.
 * Callers must therefore check getStatus rather than rely on which callback fires.
 */
package com.tellelin.apicalls;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tellelin.android.R;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class API_SignInScreen extends API_Generic {

    private String mStatus;
    private String mMessage;
    private String mUserToken;

    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getUserToken() {
        return mUserToken;
    }

    /**
     * packetData must hold at least four items in this order: white label, email, password, device
     * data; a shorter list throws before anything is sent.
     */
    public void postData(List<Object> packetData, final IAPICall returnClass) throws JSONException {
        JSONObject mJO = new JSONObject();
        mJO.put("app_white_label", packetData.get(0));
        mJO.put("email", packetData.get(1));
        mJO.put("password", packetData.get(2));
        mJO.put("device_data", packetData.get(3));

        post("https://api.loyaltycards.example/app_v2_api/screens/signin_screen.php", mJO, new TextHttpResponseHandler() {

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
                    mUserToken = reader.getString("user_token");
                } catch (JSONException e) {
                    // Needs setContext to have been called before the reply arrives, because the
                    // error message is read from the context's resources; any fields already read
                    // from this reply are overwritten here.
                    createUserNameOrPasswordIncorrectResponse();
                }
                // Reached both after a fully parsed reply and after the local error fallback
                // above.
                returnToClassSuccess(returnClass);
            }
        });
    }

    private void createUserNameOrPasswordIncorrectResponse() {
        mStatus = "ERROR";
        mMessage = mContext.getResources().getString(R.string.UsernameOrPasswordAreIncorrect);
        mUserToken = "";
    }
}
