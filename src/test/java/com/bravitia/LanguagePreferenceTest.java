package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;
import com.dormedor.aam.LIApplication;
import com.dormedor.aam.activity.preference.LIPreferencesActivity;

/**
 * The language preference as LIApplication.initLocalization applies it when the app starts, and as the preferences
 * screen shows and offers it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePreferenceTest {

	/**
	 * A device in a language that app.xml does not accept (French): the start applies app.xml's default (es) to the
	 * app and stores it as the language preference, which the preferences screen then shows as chosen; the screen
	 * offers only languages that app.xml accepts.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void startAppliesTheAcceptedLanguageAndTheScreenShowsIt() {
		// With the device in French, the app has already started and run initLocalization before
		// the test body.
		Application app = RuntimeEnvironment.getApplication();
		// The start changes the JVM-wide default locale, not only the resources.
		assertEquals("es", Locale.getDefault().getLanguage());
		assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
		assertEquals("es", LIPreferencesActivity.getLanguage(app));

		PreferenceActivity screen = Robolectric.buildActivity(BRAVITIAPreferencesActivity.class).setup().get();
		ListPreference language = (ListPreference) screen.findPreference(LIPreferencesActivity.PREFS_LANGUAGE);
		// The stored value es shows under its entry name, not as the code.
		assertEquals("Español", language.getEntry());
		// Every value offered must be accepted by app.xml, so the screen can never store an
		// unaccepted language.
		for (CharSequence value : language.getEntryValues())
			assertTrue(value + " is not accepted by app.xml",
					((LIApplication) app).getConfig().isAcceptedLocale(new Locale(value.toString())));
	}
}
