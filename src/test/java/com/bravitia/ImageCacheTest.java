/*
 * Checks where grid thumbnails come from across screens: the first showing downloads them from the
 * test's content server, later showings and showings after onLowMemory read the cache, and
 * finishing the main screen deletes cached files older than a day. setUp marks external storage
 * mounted, serves two PNGs 20 and 30 px wide and installs the config with {HOST} replaced.
 * showThumbnails waits for both cells and then drains AsyncTask's serial executor, so that hit
 * counts read afterwards include every download started. The last test saves a video through
 * LIResourceManager.cacheVideo and reads it back by name.
 */
package com.bravitia;

import static com.bravitia.GalleryScreensTest.bitmapWidth;
import static com.bravitia.GalleryScreensTest.png;
import static com.bravitia.GalleryScreensTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.GridView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIMainActivity;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIResourceManager.LIResourceCacheType;
import com.dormedor.aam.services.manager.LIViewManager;

/** The image path of the grid cells: LIImageView, LIImageProvider, LIResourceManager and LIFileManager's caches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

	/**
	 * The Tabs entry puts Gallery on the main screen that the day-old cache test opens.
	 */
	private static final String CONFIG = """
			<iam version="1">
			  <App versionCode="1">
			    <Tabs>
			      <Tab view="Gallery" title="Galería"/>
			    </Tabs>
			    <Views>
			      <DefaultViewDefinition screenOrientation="portrait"/>
			      <GalleryView name="Gallery" title="Galería" gridShowTitle="true">
			        <ListItem title="Vieja" thumbnail="{HOST}/old.png"/>
			        <ListItem title="Nueva" thumbnail="{HOST}/new.png"/>
			      </GalleryView>
			    </Views>
			  </App>
			</iam>
			""";

	/**
	 * Serves the PNGs and counts requests per path; the tests compare these counts to tell a fetch
	 * from a cache read.
	 */
	private AppRunner.Content content;

	@Before
	public void setUp() {
		// Marks external storage mounted for the EXTERNAL_CACHE files that the tests check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		content = new AppRunner.Content();
		// The two widths, 20 and 30, are how showThumbnails knows that each cell holds its own
		// image.
		content.put("/old.png", png(20, 10, Color.GRAY));
		content.put("/new.png", png(30, 10, Color.GREEN));
		AppRunner.useConfig(CONFIG.replace("{HOST}", content.url("")));
	}

	@After
	public void tearDown() {
		content.stop();
	}

	@Test
	public void anImageFetchedForTheFirstShowingIsThenServedFromTheCacheEvenAfterLowMemory() {
		showThumbnails(AppRunner.startView("Gallery")).finish();
		// May be more than one, since a cell bound again while its image loads asks for it once
		// more.
		int fetched = content.hits("/old.png");
		assertTrue(fetched > 0);

		showThumbnails(AppRunner.startView("Gallery")).finish();
		((LIApplication) RuntimeEnvironment.getApplication()).onLowMemory();
		showThumbnails(AppRunner.startView("Gallery"));
		// Neither the second showing nor the one after onLowMemory may request old.png again, so
		// whatever onLowMemory releases, the image is read from the cache.
		assertEquals(fetched, content.hits("/old.png"));
	}

	@Test
	public void closingTheMainScreenDropsCachedImagesOlderThanADay() {
		LIApplication app = (LIApplication) RuntimeEnvironment.getApplication();
		// Built with a controller so that the test can drive pause, stop and destroy itself.
		ActivityController<LIMainActivity> main = Robolectric.buildActivity(LIMainActivity.class,
				LIViewManager.getMainActivityView(app)).setup();
		showThumbnails(main.get());
		File old = LIFileManager.getAppFile(app, content.url("/old.png"), LIResourceCacheType.EXTERNAL_CACHE);
		File fresh = LIFileManager.getAppFile(app, content.url("/new.png"), LIResourceCacheType.EXTERNAL_CACHE);
		assertTrue(old.exists() && fresh.exists());
		// Dates old.png two days back (2 * 24 * 3600 * 1000 = 172,800,000 ms), past the one-day
		// limit, while new.png stays current.
		old.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		int oldFetched = content.hits("/old.png"), freshFetched = content.hits("/new.png");

		main.get().finish();
		// The screen is finishing when it is destroyed, so this is the main screen closing rather
		// than a recreate, which triggers the cleanup.
		main.pause().stop().destroy();
		assertFalse(old.exists());
		assertTrue(fresh.exists());

		showThumbnails(AppRunner.startView("Gallery"));
		// Only the deleted old.png is downloaded again; new.png still comes from its cache file.
		assertTrue(content.hits("/old.png") > oldFetched);
		assertEquals(freshFetched, content.hits("/new.png"));
	}

	/**
	 * Waits until both cells show their own image (the 20 and 30 pixel wide ones) and every download asked for by
	 * then has run: a cell bound again while its image is on its way asks for it once more, and the app's downloads
	 * (AsyncTask.execute) run one after another.
	 */
	private static Activity showThumbnails(Activity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.li_grid_view);
		until(() -> grid.getChildCount() == 2
				&& bitmapWidth(grid.getChildAt(0).findViewById(R.id.grid_item_thumbnail)) == 20
				&& bitmapWidth(grid.getChildAt(1).findViewById(R.id.grid_item_thumbnail)) == 30);
		AtomicBoolean downloaded = new AtomicBoolean();
		// A task queued on the serial executor runs only after every task queued before it, so
		// once it sets the flag the earlier downloads have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> downloaded.set(true));
		AppRunner.await(downloaded::get);
		return activity;
	}

	@Test
	public void aVideoSavedFromItsAddressIsFoundByItsName() throws Exception {
		LIApplication app = (LIApplication) RuntimeEnvironment.getApplication();
		byte[] clip = {0, 1, (byte) 0xff, (byte) 0xc3, 2};
		// content.put returns the served file's address, which is both where the video is fetched
		// from and the source cacheVideo saves under the name clip.
		LIResourceManager.cacheVideo(app, new URL(content.put("/clip.mp4", clip)), "clip");
		// getVideoUri for that name must point at a file whose bytes match those served, one for
		// one.
		assertArrayEquals(clip, Files.readAllBytes(new File(LIResourceManager.getVideoUri(app, "clip").getPath()).toPath()));
	}
}
