package com.dormedor.aam.activity.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dormedor.aam.R;

/**
 * Preference screen built from R.xml.preferences, with static accessors for the framework's own
 * preferences. Everything is stored in the default SharedPreferences, the same ones the screen
 * writes.
 */
public class LIPreferencesActivity extends PreferenceActivity {

	public static final String PREFS_LANGUAGE = "language_preference";
	public static final String PREFS_ALLOW_DOWNLOAD_3G = "tresg_preference";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		preferences();
	}

	/**
	 * Sets up the preferences after the resource is loaded; subclasses call super and then set up
	 * their own. The framework's own preferences (language, mobile data) need nothing more: the
	 * screen stores them under the keys that the static accessors read.
	 */
	protected void preferences() {
	}

	/**
	 * The stored language code, or null when none is stored (or the context is null).
	 */
	public static String getLanguage(Context context) {
		String language = null;
		if (null != context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			language = settings.getString(PREFS_LANGUAGE, null);
		}
		return language;
	}

	public static void setLanguage(Context context, String language) {
		if (null != context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREFS_LANGUAGE, language);
			editor.commit();
		}
	}

	/**
	 * Whether downloads that are kept to wifi may also use the mobile network. Off unless the user
	 * turned it on.
	 */
	public static boolean isAllowDownload3G(Context context) {
		boolean allow = false;
		if (null != context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			allow = settings.getBoolean(PREFS_ALLOW_DOWNLOAD_3G, false);
		}
		return allow;
	}
}
