/*
 * Starts the app from its splash with a province stored, taps the second tab and compares the
 * calls recorded in FlurryAgent.CALLS, in order, with a session and an event for the home screen,
 * that session's end, and then a new session and an event for the forecast screen.
 */
package com.bravitia;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.widget.TabHost;

import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;
import com.flurry.android.FlurryAgent;

/** Analytics: each tracked screen reports a session, an event on resume and the session's end, through the delegate. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/**
	 * The expected record of one event: the map's toString fixes the text, so its three keys, with
	 * source empty here, must match what the app reports.
	 */
	private static String event(String eventId, String title, String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("source", "");
		map.put("name", name);
		return "onEvent " + eventId + " " + map;
	}

	@Test
	public void movingThroughTheTabsReportsSessionsAndEventsWithTheirTitles() {
		AppRunner.startServer();
		BRAVITIAPreferencesActivity.setProvince(RuntimeEnvironment.getApplication(), "Madrid");
		// Emptied after the setup calls, so only what the app's start records is compared.
		FlurryAgent.CALLS.clear();

		Activity main = AppRunner.startApp();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		AppRunner.advance(100);

		assertEquals(Arrays.asList(
				"onStartSession bravitia-production",
				event("Pólenes", "Pólenes - Pólenes", "HomeView"),
				"onEndSession",
				"onStartSession bravitia-production",
				event("List", "Predicción - Predicción", "ForecastView")), FlurryAgent.CALLS);
	}
}
