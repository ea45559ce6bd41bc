/*
 * Registers the device for push messages on a background AsyncTask and hands the result to a
 * handler on the UI thread. A successful id is kept in a static field, so any later call in the
 * same process answers at once with isNewRegistration false.
 */
package com.tellelin.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages and hands the registration id back on the UI thread.
 */
public class GCMClientManager {
    private static final String TAG = "GCMClientManager";
    /**
     * Static, so it is shared by every instance; it stays null after a failure, so the next call
     * tries again.
     */
    private static String mRegistrationId;
    private Context mContext;
    private String mSenderId;

    public static class RegistrationCompletedHandler {
        public void onSuccess(String registrationId, boolean isNewRegistration) {
        }

        public void onFailure(String ex) {
            Log.e(TAG, "Push registration failed: " + ex);
        }
    }

    public GCMClientManager(Context context, String senderId) {
        mContext = context;
        mSenderId = senderId;
    }

    // Registers once per process; later calls hand back the id already had.
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        if (mRegistrationId != null) {
            // Answered at once on the caller's thread, with no background work.
            handler.onSuccess(mRegistrationId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            private String mError;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(mContext).register(mSenderId);
                } catch (IOException e) {
                    // Kept for onPostExecute, since doInBackground can only return the id;
                    // returning null marks the failure.
                    mError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (registrationId == null) {
                    handler.onFailure(mError);
                } else {
                    mRegistrationId = registrationId;
                    handler.onSuccess(registrationId, true);
                }
            }
        }.execute();
    }
}
