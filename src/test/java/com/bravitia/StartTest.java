/*
 * Checks the app start under Robolectric: the splash decides a province from a stored preference,
 * a geocoded location or a Madrid fallback, then opens LIMainActivity with its tabs. Tests that
 * need content start the local server first. Time is stepped with AppRunner.advance, so waits such
 * as 9000, 1000 and 3000 milliseconds are passed explicitly, and province and locality are read
 * back through BRAVITIAPreferencesActivity and BravitiaApplication.
 */
package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravitia.activity.BravitiaSplashActivity;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;
import com.bravitia.fragment.BravitiaHomeViewFragment;
import com.dormedor.aam.activity.LIMainActivity;

/** The start job: the launcher's splash opens the tab screen that app.xml describes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheTabScreenWithTheHomeTab() {
		AppRunner.startServer();
		// With a province already stored, startApp reaches the tab screen without any location.
		BRAVITIAPreferencesActivity.setProvince(RuntimeEnvironment.getApplication(), "Madrid");

		Activity main = AppRunner.startApp();

		assertTrue(main instanceof LIMainActivity);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab labels are read from each indicator's tab_text view in the TabWidget, where the
		// ShadowRealTabHost shadow lets the platform put them.
		assertEquals(2, tabHost.getTabWidget().getTabCount());
		assertEquals("Pólenes", ((TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_text)).getText().toString());
		assertEquals("Predicción", ((TextView) tabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_text)).getText().toString());
		// The shown fragment sits in realtabcontent, and its tag is tab_ followed by the view name
		// HomeView.
		Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(com.dormedor.aam.R.id.realtabcontent);
		assertTrue(shown instanceof BravitiaHomeViewFragment);
		assertEquals("tab_HomeView", shown.getTag());
	}

	@Test
	public void withoutALocationTheSplashFallsBackToMadridAfterTenSeconds() {
		BravitiaApplication app = (BravitiaApplication) RuntimeEnvironment.getApplication();
		Activity splash = Robolectric.buildActivity(BravitiaSplashActivity.class).setup().get();
		// With no stored province, the splash shows a dialog with the geolocation message while it
		// waits.
		assertEquals(app.getString(R.string.geolocation), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		AppRunner.advance(9000);
		assertEquals("", BRAVITIAPreferencesActivity.getProvince(app));
		// At 9000 ms nothing is stored or started yet, so the fallback comes later.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// 1000 more ms reaches ten seconds and the fallback; the further 3000 ms lets the splash
		// open the next screen.
		AppRunner.advance(1000 + 3000);
		assertEquals("Madrid", BRAVITIAPreferencesActivity.getProvince(app));
		assertEquals("Madrid", app.getLocality());
		// Falling back also removes the location listener.
		assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The action is the class name, and it resolves to LIMainActivity through the manifest.
		assertEquals(LIMainActivity.class.getName(), next.getAction());
		assertEquals(LIMainActivity.class.getName(), splash.getPackageManager().resolveActivity(next, 0).activityInfo.name);
	}

	@Test
	@Config(shadows = AppRunner.DeviceGeocoder.class)
	public void theSplashTakesTheFirstFixWithAnAddressThenStopsListening() {
		BravitiaApplication app = (BravitiaApplication) RuntimeEnvironment.getApplication();
		Activity splash = Robolectric.buildActivity(BravitiaSplashActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(37.39);
		fix.setLongitude(-5.99);

		// a fix that the geocoder finds no address for leaves the province to the fallback
		AppRunner.DeviceGeocoder.addresses = List.of();
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// advance(0) runs the work already due, so the location is handled before the check.
		AppRunner.advance(0);
		assertEquals("", BRAVITIAPreferencesActivity.getProvince(app));

		Address address = new Address(new java.util.Locale("es", "ES"));
		address.setSubAdminArea("Sevilla");
		// The province is taken from the sub-admin area and the locality from the locality field.
		address.setLocality("Dos Hermanas");
		AppRunner.DeviceGeocoder.addresses = List.of(address);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		AppRunner.advance(0);
		// one address is enough: the splash stops listening
		assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
		// After the 3000 ms delay the stored values are checked and the main screen has been
		// started.
		AppRunner.advance(3000);
		assertEquals("Sevilla", BRAVITIAPreferencesActivity.getProvince(app));
		assertEquals("Dos Hermanas", app.getLocality());
		assertNotNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aSplashTurnedBeforeItsDelayOpensTheTabScreenOnceAndCloses() {
		BRAVITIAPreferencesActivity.setProvince(RuntimeEnvironment.getApplication(), "Madrid");
		ActivityController<BravitiaSplashActivity> splash = Robolectric.buildActivity(BravitiaSplashActivity.class).setup();
		AppRunner.advance(1000);
		// Recreated 1000 ms in, before its delay ends; after 3000 more ms exactly one start is
		// recorded and the splash is finishing.
		splash.recreate();

		AppRunner.advance(3000);
		assertEquals(LIMainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void aClosedTabScreenTakesNoMoreTabChanges() {
		AppRunner.startServer();
		BRAVITIAPreferencesActivity.setProvince(RuntimeEnvironment.getApplication(), "Madrid");
		ActivityController<LIMainActivity> main = Robolectric.buildActivity(LIMainActivity.class).setup();
		main.get().finish();
		main.pause().stop().destroy();
		// setCurrentTab is static and called after destroy; the destroyed screen's TabHost stays
		// on tab 0.
		LIMainActivity.setCurrentTab(1);
		assertEquals(0, main.get().getTabHost().getCurrentTab());
	}
}
