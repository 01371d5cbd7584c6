package com.bravitia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.bravitia.activity.BravitiaSplashActivity;

/**
 * The README's start command (mvn test -Dtest=AppLauncher): starts the app from its manifest under Robolectric,
 * prints what each screen shows and saves a picture of it under target/. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() {
		AppRunner.startServer();
		Activity splash = org.robolectric.Robolectric.buildActivity(BravitiaSplashActivity.class).setup().get();
		show(splash, "screen-1-splash");
		Activity main = AppRunner.startApp();
		AppRunner.advance(1000);
		AppRunner.await(() -> true);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
		AppRunner.advance(100);
		show(main, "screen-2-main");
	}

	private static void show(Activity activity, String name) {
		System.out.println("==== " + activity.getClass().getName() + " (" + name + ".png)");
		System.out.println(AppRunner.describe(activity.getWindow().getDecorView()));
		AppRunner.screenshot(activity, name);
	}
}
