package com.tellelin.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class PushNotificationService extends GcmListenerService {
	/**
	 * Static, so ids keep increasing across messages while the process lives. Each notification
	 * gets a new id and none replaces an earlier one.
	 */
	static int notificationCounter=0; 
	Intent intent;
	PendingIntent pIntent;
	NotificationCompat.Builder mBuilder;
	NotificationManager mNotificationManager;


	@Override
	public void onMessageReceived(String from, Bundle data) {
        Bundle bundle = parseMessageParameters(data);
        
        if (bundle != null) {
		processBundle(bundle);
        }
	}

    /**
     * The payload is expected as a JSON string under "default". Bad JSON or any missing required
     * field returns null, and the message is dropped without a notification.
     */
    private Bundle parseMessageParameters(Bundle data){
        String dataKey = "default";
        String rawData = data.getString(dataKey);

        try{
            // Parse Message Data to JSON format
            // and get all params
            JSONObject jData = new JSONObject(rawData);
            String jAppName = jData.getString("app_name");
            String jTitle = jData.getString("title");
            String jMessage = jData.getString("message");
            Boolean jIsOpenApp = jData.getBoolean("is_open_app");

            Bundle params = new Bundle();
            params.putString("app_name", jAppName);
            params.putString("title", jTitle);
            params.putString("message", jMessage);
            params.putBoolean("is_open_app", jIsOpenApp);
            params.putInt("jump_to_offer_venue", 0); // defaults to zero id when absent
            // The field is optional. When present it overwrites the zero default.
            if (jData.has("jump_to_offer_venue") ) {
                int jumpToId = jData.getInt("jump_to_offer_venue");
                params.putInt("jump_to_offer_venue", jumpToId);
            }
            return params;

        } catch (Exception e) {
            // JSON Parsing failed, don't do anything
        }

        return null;
    }


	@SuppressWarnings({ "deprecation" })
	public void processBundle(Bundle bundle){
		
		// The parsed fields travel to the bootstrap screen as extras.
		intent =  new Intent(this, BootstrapScreenActivity.class);
		if (intent!=null){
				intent.putExtras(bundle);
					// Using the current time as the request code makes each PendingIntent
					// distinct, so none reuses an earlier notification's extras. The cast keeps
					// only the low 32 bits of the milliseconds. Android 12 and later require the
					// mutability flag.
					pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);

					mBuilder = createNotification(this, bundle.getString("title"), bundle.getString("message"));
					mBuilder.setContentIntent(pIntent);

				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				mNotificationManager.notify(++notificationCounter, mBuilder.build());
		}

	}

		
	// Also used by BeaconService for its beacon messages.
	static NotificationCompat.Builder createNotification(Context context, String title, String message) {

		// Android 8 and later show a notification only in a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("messages", context.getString(R.string.NewMessage), NotificationManager.IMPORTANCE_HIGH);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		 return new NotificationCompat.Builder(context, "messages")
	        .setContentTitle(title)
	        .setContentText(message)
	        .setAutoCancel(true)
	        .setSmallIcon(R.drawable.logosmall)
	        .setDefaults(Notification.DEFAULT_VIBRATE)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
	        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			.setPriority(Notification.PRIORITY_HIGH);
	}
}
