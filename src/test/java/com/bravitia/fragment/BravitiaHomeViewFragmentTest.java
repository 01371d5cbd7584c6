/*
 * Tests the home tab's weather and pollen list under Robolectric, with the DeviceGeocoder shadow
 * standing in for the geocoder. Each test stores preferences (province, allergy_N flags) before
 * startHome starts the server and the app, then waits with AppRunner.await until the text and list
 * rows that load asynchronously appear. rows and weatherBackground read back what the user sees,
 * including drawable resource names from the shadows, so the expectations name risk icons and
 * weather images directly.
 */
package com.bravitia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitia.AppRunner;
import com.bravitia.R;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;

/** The home tab (first tab of the main screen): weather and pollen list of the stored province, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRunner.DeviceGeocoder.class)
public class BravitiaHomeViewFragmentTest {

	/**
	 * The default shared preferences of the application, where the tests store province and
	 * allergy flags before the app starts.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Activity startHome(String province) {
		// commit writes synchronously, so the province is stored before the app starts.
		prefs().edit().putString(BRAVITIAPreferencesActivity.PREFS_PROVINCE, province).commit();
		AppRunner.startServer();
		return AppRunner.startApp();
	}

	private static String text(Activity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Each row as "name | band | risk icon". */
	private static List<String> rows(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.home_pollen_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row for each position, so every
			// adapter item is read, not only the visible ones.
			View row = list.getAdapter().getView(i, null, list);
			// The drawable's source resource id, turned below into an entry name such as
			// riesgo_alto.
			int risk = shadowOf(row.findViewById(R.id.list_item_risk).getBackground()).getCreatedFromResId();
			rows.add(((TextView) row.findViewById(R.id.list_item_title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.list_item_subtitle)).getText() + " | "
					+ main.getResources().getResourceEntryName(risk));
		}
		return rows;
	}

	private static int weatherBackground(Activity main) {
		return shadowOf(main.findViewById(R.id.bravitia_home_weather).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsWeatherAndAllergyPollenOfStoredProvince() {
		// Switching allergy_4 off leaves seven rows for Sevilla.
		prefs().edit().putBoolean("allergy_4", false).commit();
		Activity main = startHome("Sevilla");
		// Weather and list load separately, so the wait covers both.
		AppRunner.await(() -> text(main, R.id.bravitia_home_temperature).length() > 0 && rows(main).size() > 0);

		assertEquals("31º", text(main, R.id.bravitia_home_temperature));
		assertEquals("SEVILLA", text(main, R.id.bravitia_home_province));
		assertEquals("30", text(main, R.id.bravitia_home_humidity));
		assertEquals("8", text(main, R.id.bravitia_home_wind));
		assertEquals(R.drawable.sunny, weatherBackground(main));
		// SEV: GRAMI:45, OLEA:320, QUEAM:16, CUPRE:75, PLATA:30 (not an allergy here), URTIC:4, PLANT:9, ALNUS:0
		assertEquals(List.of(
				"Gramíneas | 10 - 50 g/m³ | riesgo_medio",
				"Olivo | Más de 200 g/m³ | riesgo_alto",
				"Quenopodiáceas | Más de 15 g/m³ | riesgo_alto",
				"Cupresáceas | 50 - 100 g/m³ | riesgo_medio",
				"Parietaria | 0 - 5 g/m³ | riesgo_bajo",
				"Plantago | 0 - 10 g/m³ | riesgo_bajo",
				"Abedul | 0 - 40 g/m³ | riesgo_bajo"), rows(main));
	}

	@Test
	public void provinceWithoutStationShowsNoPollenData() {
		Activity main = startHome("Lugo");
		AppRunner.await(() -> text(main, R.id.bravitia_home_temperature).length() > 0);

		assertEquals("LUGO", text(main, R.id.bravitia_home_province));
		assertEquals(R.drawable.rain, weatherBackground(main));
		// Lugo has weather but no pollen station: the no-data view shows and the list is empty.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_list_no_data).getVisibility());
		assertEquals(0, rows(main).size());
	}

	@Test
	public void provinceWithoutWeatherShowsWeatherNotAvailable() {
		Activity main = startHome("Cádiz");
		AppRunner.await(() -> main.findViewById(R.id.home_weather_no_data).getVisibility() == View.VISIBLE);

		// Without weather, the temperature shows a dash and the province label shows
		// not_available.
		assertEquals("-", text(main, R.id.bravitia_home_temperature));
		assertEquals(main.getString(R.string.not_available), text(main, R.id.bravitia_home_province));
	}

	@Test
	public void noAllergySelectedOpensTheDialog() {
		SharedPreferences.Editor editor = prefs().edit();
		// All eight allergy flags off, allergy_0 to allergy_7.
		for (int i = 0; i < 8; i++)
			editor.putBoolean("allergy_" + i, false);
		editor.commit();
		Activity main = startHome("Madrid");
		AppRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.no_results_title), shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.no_results_message), shadowOf(dialog).getMessage().toString());
		// No rows are shown behind the dialog.
		assertEquals(0, rows(main).size());
	}

	@Test
	public void refreshAndGeolocationMenuItemsReload() {
		Activity main = startHome("Madrid");
		AppRunner.await(() -> "MADRID".equals(text(main, R.id.bravitia_home_province)));

		// refresh: the province stored meanwhile (as the preferences screen does)
		prefs().edit().putString(BRAVITIAPreferencesActivity.PREFS_PROVINCE, "Burgos").commit();
		// Refresh reads the stored province again, so Burgos shows without restarting the app.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		AppRunner.await(() -> "9º".equals(text(main, R.id.bravitia_home_temperature)) && rows(main).contains("Abedul | Más de 80 g/m³ | riesgo_alto"));
		assertEquals("BURGOS", text(main, R.id.bravitia_home_province));

		// geolocation (item 25): the device's position, geocoded to Barcelona
		Address address = new Address(new java.util.Locale("es", "ES"));
		address.setSubAdminArea("Barcelona");
		address.setLocality("Barcelona");
		AppRunner.DeviceGeocoder.addresses = List.of(address);
		shadowOf(main).clickMenuItem(25);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(41.39);
		location.setLongitude(2.17);
		// The location is simulated after the menu click, and the geocoder shadow answers it with
		// the Barcelona address.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		AppRunner.await(() -> "21º".equals(text(main, R.id.bravitia_home_temperature)) && rows(main).contains("Platáno de sombra | Más de 100 g/m³ | riesgo_alto"));

		// Geolocation also stores the province it found.
		assertEquals("Barcelona", BRAVITIAPreferencesActivity.getProvince(main));
		assertEquals("BARCELONA", text(main, R.id.bravitia_home_province));
		assertEquals(R.drawable.mostly_cloudy, weatherBackground(main));

		// a town that has no weather code of its own: the weather of its province
		address.setSubAdminArea("Sevilla");
		// The same address object is reused, now Dos Hermanas in Sevilla, and Sevilla's 31º is
		// expected.
		address.setLocality("Dos Hermanas");
		shadowOf(main).clickMenuItem(25);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		AppRunner.await(() -> "31º".equals(text(main, R.id.bravitia_home_temperature)));
		assertEquals("SEVILLA", text(main, R.id.bravitia_home_province));
	}

	/** The weather arrives while another screen covers the home (its state saved): its loading dialog goes away, no crash. */
	@Test
	public void weatherArrivingWhileCoveredClosesItsLoadingDialog() {
		PausedExecutorService background = new PausedExecutorService();
		// Background AsyncTask work is held in a paused executor so the weather result can be
		// delivered at a chosen moment.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Activity main = startHome("Madrid");
		FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
		// The loading dialog is a fragment tagged dialog, present while the load is held.
		assertNotNull(fragments.findFragmentByTag("dialog"));

		AppRunner.cover(main);
		background.runAll();
		// The home is covered and its state saved before the held work runs; the dialog fragment
		// is still expected to go away.
		AppRunner.await(() -> fragments.findFragmentByTag("dialog") == null);
		assertEquals("MADRID", text(main, R.id.bravitia_home_province));
	}
}
