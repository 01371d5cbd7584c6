package com.bravitia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bravitia.activity.BravitiaSplashActivity;

/**
 * The README's start command (mvn test -Dtest=AppLauncher): starts the app from its manifest under Robolectric,
 * follows what it starts (splash, then the tab screen, then a tap on the forecast tab), prints what each screen shows
 * and saves a picture of it under target/. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() {
		AppRunner.startServer();
		// Built here rather than through AppRunner.startApp, so the splash can be printed and
		// pictured before it moves on.
		Activity splash = Robolectric.buildActivity(BravitiaSplashActivity.class).setup().get();
		show(splash, "screen-1-splash");

		Activity main = AppRunner.followSplash(splash);
		ListView pollen = (ListView) main.findViewById(R.id.home_pollen_list);
		TextView temperature = (TextView) main.findViewById(R.id.bravitia_home_temperature);
		// The pollen list and the temperature are filled by background loading; waiting for both
		// keeps the picture from showing an empty home screen.
		AppRunner.await(() -> pollen.getCount() > 0 && temperature.length() > 0);
		show(main, "screen-2-home");

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 1 is the forecast tab.
		tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		// The forecast text also arrives through background loading.
		AppRunner.await(() -> ((TextView) main.findViewById(R.id.bravitia_prediction_content)).length() > 0);
		show(main, "screen-3-forecast");
	}

	private static void show(Activity activity, String name) {
		System.out.println("==== " + activity.getClass().getName() + " (target/" + name + ".png)");
		System.out.println(AppRunner.describe(activity.getWindow().getDecorView()));
		AppRunner.screenshot(activity, name);
	}
}
