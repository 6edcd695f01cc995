/*
 * Keeps the created Application in a static field so static helpers can read the default shared
 * preferences without a Context: notifications are on unless turned off, and the ringtone defaults
 * to the system notification sound.
 */
package com.dalvatia.buddycatcher;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class CommonMap extends Application {

	// id of the profile that was last picked in a contact dialog
	static String PROFILE_ID;

	/**
	 * Set in onCreate. The static helpers here and in DataProvider need it, so they work only
	 * after the application is created.
	 */
	static CommonMap app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	public static boolean isNotify() {
		return preferences().getBoolean("notification", true);
	}

	public static String getRingtone() {
		return preferences().getString("ringtone",
				Settings.System.DEFAULT_NOTIFICATION_URI.toString());
	}
}
