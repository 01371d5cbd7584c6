/*
 * Reads and writes user settings in the default SharedPreferences: a province string under
 * PREFS_PROVINCE and eight allergy on/off flags. preferences() runs the parent's screen setup
 * first and then attaches a listener that clears the application's locality whenever the province
 * setting is changed. The static getters and setters take any Context and do nothing, or return
 * null, when that context is null.
 */
package com.bravitia.activity.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.dormedor.aam.activity.preference.LIPreferencesActivity;
import com.bravitia.R;
import com.bravitia.BravitiaApplication;

import java.util.HashMap;
import java.util.Map;

public class BRAVITIAPreferencesActivity extends LIPreferencesActivity {

	// NOTE: - PUBLIC STATIC ATTRIBUTES
	public static final String PREFS_PROVINCE = "province_preference";

	// NOTE: - OVERRIDE METHODS
	@Override
	protected void preferences() {
		super.preferences();
		provincePreferences();
	}

	// NOTE: - STATICS METHOS
	public static Map<String, Boolean> getAllergies(Context context) {
		// Stays null for a null context; otherwise each localized allergy label maps to its stored
		// flag, and a flag that was never stored counts as true.
		Map<String, Boolean> allergies = null;
		if (null != context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

			allergies = new HashMap<String, Boolean>();
			allergies.put(context.getString(R.string.allergy_0), settings.getBoolean("allergy_0", true));
			allergies.put(context.getString(R.string.allergy_1), settings.getBoolean("allergy_1", true));
			allergies.put(context.getString(R.string.allergy_2), settings.getBoolean("allergy_2", true));
			allergies.put(context.getString(R.string.allergy_3), settings.getBoolean("allergy_3", true));
			allergies.put(context.getString(R.string.allergy_4), settings.getBoolean("allergy_4", true));
			allergies.put(context.getString(R.string.allergy_5), settings.getBoolean("allergy_5", true));
			allergies.put(context.getString(R.string.allergy_6), settings.getBoolean("allergy_6", true));
			allergies.put(context.getString(R.string.allergy_7), settings.getBoolean("allergy_7", true));

		}

		return allergies;
	}

	public static String getProvince(Context context) {

		String province = null;

		if (null != context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// An unset province reads as an empty string, not null; only a null context yields
			// null.
			province = settings.getString(PREFS_PROVINCE, "");
		}

		return province;
	}

	public static void setProvince(Context context, String province) {
		if (null != context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREFS_PROVINCE, province);
			// commit() writes synchronously, so a getProvince call made right after this already
			// sees the new value.
			editor.commit();
		}
	}

	// NOTE: - PRIVATE METHODS
	private void provincePreferences() {
		// findPreference returns null when the loaded screen has no item with this key; then no
		// listener is attached.
		Preference provPref = getPreferenceManager().findPreference(PREFS_PROVINCE);
		if (provPref != null) {
			provPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					((BravitiaApplication) getApplication()).setLocality(null);
					return true;
				}
			});
		}
	}

}
