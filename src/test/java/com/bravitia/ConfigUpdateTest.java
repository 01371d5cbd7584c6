/*
 * Installs a local app.xml (version 1) whose updateURL points at a localhost server serving a
 * second one (version 2, with another view name). It runs the splash until it starts its next
 * activity. It then checks that the config was fetched once, that the application holds version 2
 * and that only the remote view's title is on screen. The TestAppXml shadow makes the asset
 * app.xml the test's text while its static field is set; tearDown clears that field and stops the
 * server after each test.
 */
package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;

import com.bravitia.activity.BravitiaSplashActivity;
import com.bravitia.activity.preference.BRAVITIAPreferencesActivity;
import com.dormedor.aam.LIApplication;

/**
 * The remote config update: an app.xml with updateURL makes the splash download the config from there and go on
 * with it (LIConfigManager, LIConfigProvider, LISplashActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConfigUpdateTest.TestAppXml.class)
public class ConfigUpdateTest {

	/** The installed app.xml: the test's own while appXml is set, the app's otherwise. */
	@Implements(AssetManager.class)
	public static class TestAppXml extends ShadowArscAssetManager14 {
		/**
		 * Volatile, so a value set by the test is seen by whichever thread opens the asset.
		 */
		static volatile String appXml;

		@RealObject
		AssetManager assets;

		@Implementation
		protected InputStream open(String fileName) throws IOException {
			if (appXml != null && fileName.equals("app.xml"))
				return new ByteArrayInputStream(appXml.getBytes(StandardCharsets.UTF_8));
			// Any other file, or every file while appXml is null, goes to AssetManager's real open
			// through the @Direct reflector; calling assets.open here would come back into this
			// shadow.
			return reflector(AssetOpener.class, assets).open(fileName);
		}
	}

	@ForType(AssetManager.class)
	interface AssetOpener {
		@Direct
		InputStream open(String fileName) throws IOException;
	}

	/**
	 * The six %s are, in order, versionCode, updateURL, the tab's view and title, and the view's
	 * name and title; config() gives the last four the same name.
	 */
	private static final String CONFIG = """
			<iam version="1">
			  <App versionCode="%s" updateURL="%s" splashTime="500">
			    <Tabs>
			      <Tab view="%s" title="%s"/>
			    </Tabs>
			    <Views>
			      <DefaultViewDefinition screenOrientation="portrait" showNavigationBar="false"/>
			      <View name="%s" title="%s"/>
			    </Views>
			  </App>
			</iam>
			""";

	private AppRunner.Content content;

	@After
	public void tearDown() {
		TestAppXml.appXml = null;
		content.stop();
	}

	@Test
	public void theSplashGoesOnWithTheDownloadedConfig() {
		content = new AppRunner.Content();
		// The served config has version 2 and an empty updateURL. The installed one is version 1
		// and points at it, so content must exist before install.
		String url = content.put("/app.xml", config("2", "", "Remota").getBytes(StandardCharsets.UTF_8));
		install(config("1", url, "Local"));

		Activity main = splashToMain();
		assertEquals(1, content.hits("/app.xml"));
		assertEquals("2", ((LIApplication) main.getApplication()).getConfig().getVersionCode());
		String shown = AppRunner.describe(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Remota") && !shown.contains("Local"));
	}

	private static String config(String versionCode, String updateURL, String view) {
		return String.format(CONFIG, versionCode, updateURL, view, view, view, view);
	}

	/** Installs the app.xml, as LIApplication reads it at the start, with a province stored (no geolocation). */
	private static void install(String appXml) {
		TestAppXml.appXml = appXml;
		AppRunner.useConfig(appXml);
		BRAVITIAPreferencesActivity.setProvince(RuntimeEnvironment.getApplication(), "Madrid");
	}

	/** Runs the splash, letting the update download run, until it starts the next activity, and starts that. */
	private static Activity splashToMain() {
		Activity splash = Robolectric.buildActivity(BravitiaSplashActivity.class).setup().get();
		// Each round moves the splash's clock 100 ms, then await idles the looper and sleeps 20
		// ms, giving the download thread real time; peek leaves the intent for
		// getNextStartedActivity below.
		AppRunner.await(() -> {
			AppRunner.advance(100);
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(splash).getNextStartedActivity();
		return AppRunner.start(splash, next);
	}
}
