package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitia.activity.BravitiaAlarmsPreferenceActivity;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;

/**
 * The preferences screen, opened from the home tab's options menu: the province and allergies chosen there decide
 * what the home tab shows when it comes back. The home screen's layout (bravitia_home) comes from the home screen's
 * work.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * First run: no province stored, so the splash falls back to Madrid (also as the locality). Sevilla and Olivo
	 * off on the preferences screen: back on home the weather and the list are Sevilla's (the locality is cleared)
	 * without Olivo. The screen also opens the alarm settings.
	 */
	@Test
	public void provinceAndAllergyChosenInPreferencesShowOnHome() {
		AppRunner.startServer();
		Activity main = AppRunner.startApp();
		ListView list = (ListView) main.findViewById(R.id.home_pollen_list);
		// Weather and list arrive separately, so both are awaited. 8 rows and 24º are Madrid's.
		AppRunner.await(() -> list.getAdapter().getCount() == 8 && text(main, R.id.bravitia_home_temperature).equals("24º"));
		assertEquals("MADRID", text(main, R.id.bravitia_home_province));

		assertNotNull("no preferences item", shadowOf(main).getOptionsMenu().findItem(R.id.menu_preferences));
		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull("the preferences item started nothing", intent);
		// Covering main first makes it stop as under a real screen, so coming back at the end
		// resumes it and reloads.
		AppRunner.cover(main);
		Activity screen = AppRunner.start(main, intent);
		assertEquals(BRAVITIAPreferencesActivity.class, screen.getClass());

		tap(screen, main.getString(R.string.select_alarm));
		Intent alarms = shadowOf(screen).getNextStartedActivity();
		// The intent is checked by the activity it resolves to, which holds whether it names the
		// class or an action.
		assertEquals(BravitiaAlarmsPreferenceActivity.class.getName(),
				screen.getPackageManager().resolveActivity(alarms, 0).activityInfo.name);

		tap(screen, main.getString(R.string.select_province));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item is picked by its label; if "Sevilla" is missing, indexOf gives -1 and the click
		// fails.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("Sevilla"));
		// The choice is stored before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		// Olivo starts selected, so this tap turns it off.
		tap(screen, "Olivo");

		AppRunner.back(screen, main);
		// 7 rows are Sevilla's 8 without Olivo.
		AppRunner.await(() -> text(main, R.id.bravitia_home_temperature).equals("31º") && list.getAdapter().getCount() == 7);
		assertEquals("SEVILLA", text(main, R.id.bravitia_home_province));
		assertEquals(Arrays.asList("Gramíneas", "Quenopodiáceas", "Cupresáceas", "Platáno de sombra", "Parietaria",
				"Plantago", "Abedul"), titles(list));
	}

	/** Taps the row of the preference with the given title, as a person does, and lets the screen settle. */
	private static void tap(Activity screen, String title) {
		// A PreferenceActivity lists its preferences in android.R.id.list.
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// String.valueOf lets a preference without a title compare as "null" instead of
			// throwing.
			if (title.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle()))) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reaching here means no row has this title.
		throw new AssertionError("no preference " + title);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_title)).getText().toString());
		return titles;
	}
}
