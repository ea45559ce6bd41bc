/*
 * Static helpers, most of them stateless; the one shared ProgressDialog lives in a field, so every
 * show is meant to be paired with a hide across the app's screens. displayImage relies on the
 * ImageLoader singleton that initImageLoader configures once. It also filters out the values
 * checkNull treats as empty before any load starts.
 */
package com.tellelin.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Patterns;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Small shared UI pieces: the one progress dialog, input checks, images and sounds.
 */
public class UIHelpers {
    private static ProgressDialog mProgressDialog;

    // One modal dialog at a time; a second show while one is up does nothing.
    public static void showProgressDialog(Activity activity) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        // Each show builds a new dialog bound to the given activity's window; any old one is
        // already hidden at this point.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public static void hideProgressDialog(Activity activity) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next show always builds a fresh dialog.
        mProgressDialog = null;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        // Spaces, brackets and hyphens are dropped first; then an optional leading plus and 6 to
        // 15 digits must remain. "(02) 1111-2222" becomes "0211112222", ten digits, so it passes.
        return phone != null && phone.replaceAll("[ ()-]", "").matches("\\+?[0-9]{6,15}");
    }

    public static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // Only the first call configures the loader. The application context is passed so the
            // loader does not keep an activity.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void displayImage(String url, ImageView imageView) {
        // Unset URLs such as "null" leave the ImageView as it was instead of starting a load.
        if (checkNull(url)) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void playSound(Context context, int rawResId) {
        // create returns null when the resource cannot be played, so then nothing starts. The
        // completion listener releases the player after its one play.
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    // True when the server sent no value: null, empty, "null" or "N-A".
    public static boolean checkNull(String value) {
        return value == null || value.isEmpty() || value.equals("null") || value.equals(C.kNoneAvailable);
    }
}
