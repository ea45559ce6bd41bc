/*
 * Keeps one shared NavigationManager, bound to the Context passed on the first getInstance call,
 * and uses it to return to the bootstrap screen. Later getInstance calls ignore their context
 * argument.
 */
package com.tellelin.helpers;

import android.content.Context;
import android.content.Intent;

import com.tellelin.android.BootstrapScreenActivity;

public class NavigationManager {

	// ********************************************************************************************
	// *** Singleton initializers *****************************************************************
	// ********************************************************************************************

	private static NavigationManager instance;

	private Context mContext;
	/**
	 * The field is static, so the close-the-app flag is shared by every instance, including those
	 * made through the public constructor.
	 */
	private static boolean mCloseTheApp = false;

	public static NavigationManager getInstance(Context context) {
		if (instance == null) {
			instance = new NavigationManager(context);
		}
		return instance;
	}
	public NavigationManager(Context context) {
		mContext = context;
	}

	public void setCloseTheApp(boolean closeTheApp) {
		mCloseTheApp = closeTheApp;
	}
	public boolean isCloseTheApp() { return mCloseTheApp; }

	public void popToBootstrapScreen () {
		Intent i = new Intent(mContext, BootstrapScreenActivity.class);
		// CLEAR_TOP finishes any activities above an existing bootstrap screen in the back stack
		// instead of stacking a new copy on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);
	}

}
