package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;
import com.dormedor.aam.activity.LIViewActivity;

/**
 * The pollen forecast (BravitiaPredictionViewFragment): as the ForecastView tab and as a new screen opened by the
 * home screen's forecast button. The app starts through its splash with the province stored, as after a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	/** The forecast tab shows the province and the stand-in server's forecast for its station (MAD: medio). */
	@Test
	public void forecastTabShowsTheStationsForecastAndRisk() {
		// The province is stored before the app starts, because the splash is expected to find it
		// already saved, as after a first run.
		Activity main = startWith("Madrid");
		openForecastTab(main);

		TextView content = awaitForecast(main);
		assertEquals("MADRID", text(main, R.id.bravitia_prediction_title));
		assertEquals("Niveles moderados de polen de gramíneas y olivo durante los próximos días.", content.getText().toString().trim());
		assertRisk(main, R.drawable.prediccion_riesgo_medio);
	}

	/**
	 * The home button opens ForecastView as a screen of its own (LIViewActivity through the implicit intent), which
	 * shows the forecast and has the refresh item: while a refresh loads, the item shows the progress view.
	 */
	@Test
	public void homeButtonOpensTheForecastAsANewScreen() {
		Activity main = startWith("Madrid");
		main.findViewById(R.id.home_bt_prediction).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull("the button started nothing", intent);

		Activity screen = AppRunner.start(main, intent);
		assertEquals(LIViewActivity.class, screen.getClass());
		assertEquals("ForecastView", ((LIViewActivity) screen).getViewDefinition().getName());
		TextView content = awaitForecast(screen);
		assertTrue(content.getText().toString().startsWith("Niveles moderados"));
		assertRisk(screen, R.drawable.prediccion_riesgo_medio);

		// The refresh item is looked up once and kept, so the same MenuItem can be checked both
		// during and after the reload.
		MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.menu_refresh);
		assertNotNull("no refresh item", refresh);
		shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		// This is checked right after the click, before any waiting, so the progress view must be
		// set at once when the refresh starts.
		assertTrue(refresh.getActionView() instanceof ProgressBar);
		// The action view returning to null marks the end of the reload, and waiting for it keeps
		// the load from outliving the test.
		AppRunner.await(() -> refresh.getActionView() == null);
	}

	/** A province without a pollen station (Lugo: "x") shows prediction_not_available and no risk image. */
	@Test
	public void provinceWithoutStationShowsPredictionNotAvailable() {
		Activity main = startWith("Lugo");
		openForecastTab(main);

		assertEquals(main.getString(R.string.prediction_not_available), text(main, R.id.bravitia_prediction_title));
		// awaitForecast is not used here because it waits for non-empty content, which never comes
		// for a province without a station.
		assertEquals("", text(main, R.id.bravitia_prediction_content));
		assertEquals(View.GONE, main.findViewById(R.id.bravitia_risk_image).getVisibility());
	}

	private static Activity startWith(String province) {
		BRAVITIAPreferencesActivity.setProvince(RuntimeEnvironment.getApplication(), province);
		AppRunner.startServer();
		return AppRunner.startApp();
	}

	/** A tap on the forecast tab's indicator. */
	private static void openForecastTab(Activity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
	}

	/**
	 * The forecast text arrives after the screen is shown, so callers wait for non-empty content
	 * before reading the title or the risk image.
	 */
	private static TextView awaitForecast(Activity activity) {
		TextView content = (TextView) activity.findViewById(R.id.bravitia_prediction_content);
		AppRunner.await(() -> content.getText().length() > 0);
		return content;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertRisk(Activity activity, int drawable) {
		View risk = activity.findViewById(R.id.bravitia_risk_image);
		assertEquals(View.VISIBLE, risk.getVisibility());
		// This compares the resource id the background was created from, not its pixels.
		assertEquals(drawable, shadowOf(risk.getBackground()).getCreatedFromResId());
	}
}
