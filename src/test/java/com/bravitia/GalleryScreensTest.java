/*
 * Opens each kind of framework screen from CONFIG in LIViewActivity and checks what it shows and
 * how it reacts to taps, swipes, player callbacks and dialogs. setUp serves PNGs of distinct
 * widths and a two-item RSS feed from the test's content server, then gives AppRunner the config
 * with {HOST} replaced by that server's address, so every image, feed and video URL in the views
 * leads to it; tearDown stops the server after each test. Tests wait with until, which moves the
 * app's clock 50 ms per check, and tell images apart by bitmap width alone. ImageCacheTest reuses
 * png, until and bitmapWidth.
 */
package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIFragment;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.util.Log;

/**
 * The framework's gallery, slideshow, media, composed and segmented screens, each opened in LIViewActivity from a
 * config of the test's own with images served by the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryScreensTest.RealViewAnimator.class)
public class GalleryScreensTest {

	/**
	 * Robolectric's ViewAnimator shadow keeps a displayed child of its own that ViewSwitcher.getNextView, which the
	 * slideshow loads each image into, does not see: the platform's own ViewAnimator code runs instead.
	 */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	/**
	 * Views refer to each other by name: viewName is the view that a tapped item opens, and
	 * viewControllers lists nested views split on |. Reds and Greens are nested in both Both and
	 * Segments, and only Reds sets shareByEmailEnabled, which the share test counts on. Auto's
	 * autoRefreshInterval of 5 is passed by the 6000 ms advance in the linked test.
	 */
	private static final String CONFIG = """
			<iam version="1">
			  <App versionCode="1">
			    <Views>
			      <DefaultViewDefinition screenOrientation="portrait"/>
			      <GalleryView name="Gallery" title="Galería" viewName="Slides" gridShowTitle="true">
			        <ListItem title="Roja" subtitle="Primera" thumbnail="{HOST}/red-small.png" image="{HOST}/red.png"/>
			        <ListItem title="Azul" subtitle="Segunda" thumbnail="{HOST}/blue-small.png" image="{HOST}/blue.png"/>
			      </GalleryView>
			      <SlideshowView name="Slides" title="Imágenes"/>
			      <FeedGalleryView name="Feed" title="Del servidor" source="{HOST}/feed.xml" viewName="Video" gridShowTitle="true"/>
			      <MediaView name="Video" title="Vídeo" source="{HOST}/clip.mp4"/>
			      <GalleryView name="Reds" title="Rojas" gridShowTitle="true" shareByEmailEnabled="true">
			        <ListItem title="Roja"/>
			      </GalleryView>
			      <GalleryView name="Greens" title="Verdes" gridShowTitle="true" refreshButtonEnabled="true">
			        <ListItem title="Verde"/>
			      </GalleryView>
			      <ComposedView name="Both" title="Las dos" viewControllers="Reds|Greens" compositionStyle="horizontal"/>
			      <SegmentedView name="Segments" title="Una a una" segmentedLabels="Rojas|Verdes" viewControllers="Reds|Greens"/>
			      <GalleryView name="Captions" title="Textos" viewName="Slides">
			        <ListItem title="Uno" subtitle="Primera"/>
			        <ListItem title="Dos" subtitle="Segunda"/>
			        <ListItem title="Tres"/>
			      </GalleryView>
			      <FeedGalleryView name="Auto" title="Al día" source="{HOST}/feed.xml" autoRefreshInterval="5"/>
			      <ComposedView name="Linked" title="Enlazadas" viewControllers="Reds|Auto|true" compositionStyle="horizontal"/>
			    </Views>
			  </App>
			</iam>
			""";

	/**
	 * Serves the test's files: url gives a path's address on the server, and hits counts the
	 * requests for a path, which is how tests tell a fetch from a cache read.
	 */
	private AppRunner.Content content;

	@Before
	public void setUp() {
		content = new AppRunner.Content();
		// Every PNG has its own width (small red 20, small blue 30, red 200, blue 300), so a
		// view's bitmap width alone shows which file it holds.
		content.put("/red-small.png", png(20, 10, Color.RED));
		content.put("/blue-small.png", png(30, 10, Color.BLUE));
		content.put("/red.png", png(200, 100, Color.RED));
		content.put("/blue.png", png(300, 100, Color.BLUE));
		// The feed's item links come from content.url, so a tapped item leads to this server's
		// /one.mp4 or /two.mp4; the videos are never served, and tests only compare these URIs.
		content.put("/feed.xml", ("<rss><channel><title>Vídeos</title>"
				+ "<item><title>Clip uno</title><link>" + content.url("/one.mp4") + "</link></item>"
				+ "<item><title>Clip dos</title><link>" + content.url("/two.mp4") + "</link></item>"
				+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		// {HOST} must be replaced before AppRunner reads the config, or no URL in it would reach
		// the server.
		AppRunner.useConfig(CONFIG.replace("{HOST}", content.url("")));
	}

	@After
	public void tearDown() {
		// Stops this test's server so the next test starts with a new one and fresh hit counts.
		content.stop();
	}

	@Test
	public void galleryShowsItsItemsAndATapOpensTheItemInTheNextView() {
		Activity gallery = AppRunner.startView("Gallery");
		GridView grid = (GridView) gallery.findViewById(R.id.li_grid_view);
		// Child cells appear before their thumbnails arrive, so the wait also requires the second
		// cell's 30 px blue thumbnail.
		until(() -> grid.getChildCount() == 2 && width(grid.getChildAt(1), R.id.grid_item_thumbnail) == 30);
		String shown = AppRunner.describe(grid);
		assertTrue(shown, shown.contains("Roja") && shown.contains("Azul"));
		assertEquals(20, width(grid.getChildAt(0), R.id.grid_item_thumbnail));

		// Tapping position 1 must open Slides, the gallery's viewName, titled after the tapped
		// item (Azul) and showing the full 300 px blue.png rather than the 30 px thumbnail.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity slides = next(gallery);
		assertEquals("Azul", ((LIViewActivity) slides).getViewDefinition().getTitle());
		until(() -> bitmapWidth(current(slides, R.id.slide_item_image)) == 300);
		String slide = AppRunner.describe(slides.findViewById(R.id.view_switcher));
		assertTrue(slide, slide.contains("Segunda"));
	}

	@Test
	public void slideshowSwipeShowsTheNextImageAndATapHidesCaptionAndDots() {
		Activity gallery = AppRunner.startView("Gallery");
		GridView grid = (GridView) gallery.findViewById(R.id.li_grid_view);
		until(() -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity slides = next(gallery);
		until(() -> bitmapWidth(current(slides, R.id.slide_item_image)) == 200);
		// The dots container shows the current slide's 1-based position as text, 1 for the first
		// item.
		assertEquals("TextView: 1\n", AppRunner.describe(slides.findViewById(R.id.view_dots_container)));

		// A right-to-left swipe moves to the next item, so the position goes to 2 and the 300 px
		// blue image and its subtitle come into view.
		swipeLeft(slides.findViewById(R.id.view_switcher));
		until(() -> bitmapWidth(current(slides, R.id.slide_item_image)) == 300);
		assertTrue(AppRunner.describe(current(slides, R.id.slide_item_text_container)).contains("Segunda"));
		assertEquals("TextView: 2\n", AppRunner.describe(slides.findViewById(R.id.view_dots_container)));
		// The second slide must request blue.png exactly once.
		assertEquals(1, content.hits("/blue.png"));

		// A tap rather than a swipe hides both the current slide's caption and the dots.
		tap(slides.findViewById(R.id.view_switcher));
		assertEquals(View.GONE, current(slides, R.id.slide_item_text_container).getVisibility());
		assertEquals(View.GONE, slides.findViewById(R.id.view_dots_container).getVisibility());
	}

	@Test
	public void feedGalleryShowsTheFeedItemsAndATapOpensTheItemLink() {
		Activity feed = AppRunner.startView("Feed");
		GridView grid = (GridView) feed.findViewById(R.id.li_grid_view);
		until(() -> grid.getChildCount() == 2);
		// Grid cells carry the RSS item titles, in feed order.
		assertEquals("TextView: Clip uno\nTextView: Clip dos\n", AppRunner.describe(grid));

		// The second item opens Video, the feed gallery's viewName, with the item's link as the
		// video URI instead of the view's own /clip.mp4.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity media = next(feed);
		assertEquals(content.url("/two.mp4"), shadowOf((VideoView) media.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void mediaViewPlaysItsSourceAndFinishesWhenTheVideoEnds() {
		Activity media = AppRunner.startView("Video");
		VideoView video = (VideoView) media.findViewById(R.id.video_view);
		ShadowVideoView player = shadowOf(video);
		assertEquals(content.url("/clip.mp4"), player.getVideoURIString());

		// The test calls the player listeners that the screen registered, acting as the player's
		// prepare and completion events; preparing starts playback.
		player.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		assertFalse(media.isFinishing());

		// Completion must finish the screen with no further action from the user.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(media.isFinishing());
	}

	@Test
	public void mediaViewTellsWhenTheVideoCanNotBePlayedAndClosesOnOk() {
		Activity media = AppRunner.startView("Video");
		// An error reported through the registered listener must bring up an alert with
		// video_error_msg while leaving the screen open until the user answers it.
		shadowOf((VideoView) media.findViewById(R.id.video_view)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(media.getString(R.string.video_error_msg), shadowOf(error).getMessage().toString());
		assertFalse(media.isFinishing());

		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// advance(0) lets the work queued by the click run before checking that the screen is
		// finishing.
		AppRunner.advance(0);
		assertTrue(media.isFinishing());
	}

	@Test
	public void composedViewShowsBothViewsSideBySide() {
		Activity composed = AppRunner.startView("Both");
		// The wait watches fragment_B only; fragment_A must hold Reds and fragment_B Greens, in
		// the order of viewControllers, with one describe line per text view.
		until(() -> AppRunner.describe(composed.findViewById(R.id.fragment_B)).contains("Verde"));
		assertEquals("TextView: Roja\n", AppRunner.describe(composed.findViewById(R.id.fragment_A)));
		assertEquals("TextView: Verde\n", AppRunner.describe(composed.findViewById(R.id.fragment_B)));
	}

	@Test
	public void segmentedViewShowsTheViewOfTheChosenSegment() {
		Activity segmented = AppRunner.startView("Segments");
		View shown = segmented.findViewById(R.id.contentOptionContainer);
		// At start the first segment, Rojas, is chosen, so Reds' single item is shown.
		until(() -> AppRunner.describe(shown).equals("TextView: Roja\n"));
		String bar = AppRunner.describe(segmented.findViewById(R.id.optionContainer));
		assertEquals("TextView: Rojas\nTextView: Verdes\n", bar);

		((ViewGroup) segmented.findViewById(R.id.optionContainer)).findViewWithTag(1).performClick();
		// findViewWithTag(1) is the second label, Verdes, so choosing it replaces the content with
		// Greens.
		until(() -> AppRunner.describe(shown).equals("TextView: Verde\n"));
	}

	@Test
	public void slideshowShowsNoEarlierCaptionOnASlideWithoutSubtitle() {
		// Uno and Dos have subtitles and Tres has none, so the third slide's caption area must
		// stay empty instead of keeping Segunda from the slide before it.
		Activity gallery = AppRunner.startView("Captions");
		GridView grid = (GridView) gallery.findViewById(R.id.li_grid_view);
		until(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity slides = next(gallery);
		swipeLeft(slides.findViewById(R.id.view_switcher));
		// The clock moves 500 ms between the two swipes, giving the first transition time to end.
		AppRunner.advance(500);
		swipeLeft(slides.findViewById(R.id.view_switcher));
		assertEquals("TextView: 3\n", AppRunner.describe(slides.findViewById(R.id.view_dots_container)));
		assertEquals("", AppRunner.describe(current(slides, R.id.slide_item_text_container)));
	}

	@Test
	public void mediaViewClosesItsLoadingDialogWhenTurned() {
		// Built with a Robolectric controller from LIViewManager.getView's intent so that the test
		// can call recreate, as on a configuration change.
		ActivityController<LIViewActivity> media = Robolectric.buildActivity(LIViewActivity.class,
				LIViewManager.getView(RuntimeEnvironment.getApplication(), "Video")).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The loading dialog that the first instance showed must be gone after the activity is
		// recreated.
		media.recreate();
		assertFalse(loading.isShowing());
	}

	@Test
	public void composedAndSegmentedViewsPassShareOnlyToNestedViewsThatShare() {
		Log.LOG = true; // LIFragment.share() logs the name of the view it runs in
		// Both screens nest Reds and Greens; only Reds shares, so two share() Reds lines are
		// expected (one per screen) and none for Greens.
		for (String name : new String[] { "Both", "Segments" }) {
			FragmentActivity screen = (FragmentActivity) AppRunner.startView(name);
			((LIFragment) screen.getSupportFragmentManager().findFragmentByTag(name)).share();
		}
		assertEquals(2, ShadowLog.getLogsForTag("LIFragment").stream().filter(l -> l.msg.equals("share() Reds")).count());
		assertEquals(0, ShadowLog.getLogsForTag("LIFragment").stream().filter(l -> l.msg.equals("share() Greens")).count());
	}

	@Test
	public void linkedViewsHideAndShowEachOtherAndAutoRefreshGoesOnWhenShownAgain() {
		// Nested fragments are tagged comp_ followed by their view name.
		FragmentManager fragments = ((FragmentActivity) AppRunner.startView("Linked")).getSupportFragmentManager();
		LIFragment reds = (LIFragment) fragments.findFragmentByTag("comp_Reds"), auto = (LIFragment) fragments.findFragmentByTag("comp_Auto");
		// One hit on feed.xml marks Auto's first load before it is hidden.
		until(() -> content.hits("/feed.xml") == 1);
		reds.hideFragmentTarget();
		AppRunner.advance(6000); // Auto's refresh comes due while it is hidden
		int hits = content.hits("/feed.xml");
		reds.showFragmentTarget();
		// Showing Auto again must fetch the feed again, since the refresh that came due while it
		// was hidden must not be lost.
		until(() -> content.hits("/feed.xml") > hits);

		auto.hideFragmentTarget();
		// Each advance(0) lets the fragment change just made take effect before the next call; at
		// the end Reds' hide must have left Auto hidden.
		AppRunner.advance(0);
		auto.showFragmentTarget(true);
		AppRunner.advance(0);
		reds.hideFragmentTarget(true); // Auto was shown without a back stack entry, Reds with one
		AppRunner.advance(0);
		assertTrue(auto.isHidden());
	}

	/** Starts the activity that the given one asked for. */
	static Activity next(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started intent
		// is returned once; a missing one fails here with a message.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		return AppRunner.start(from, intent);
	}

	/** Waits for the condition, letting the app's clock (layout, animations) and background downloads run. */
	static void until(Callable<Boolean> condition) {
		AppRunner.await(() -> {
			// Moving the clock 50 ms before each check lets posted layout and animation steps
			// progress; the block is the condition that AppRunner.await repeats until it returns
			// true.
			AppRunner.advance(50);
			return condition.call();
		});
	}

	static byte[] png(int width, int height, int color) {
		// A solid-color ARGB_8888 bitmap of the given size; PNG is lossless and ignores the
		// quality of 100, so the decoded width is exactly the one asked for.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static int width(View cell, int imageId) {
		// Reads the bitmap width of the image view with the given id inside one grid cell.
		return bitmapWidth(cell.findViewById(imageId));
	}

	/** -1 also while a view shows what was read from a cache file still being written: a drawable without a bitmap. */
	static int bitmapWidth(View image) {
		// A view not yet found gives a null drawable and so -1, which keeps until waiting instead
		// of failing.
		Drawable drawable = image == null ? null : ((ImageView) image).getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		return bitmap == null ? -1 : bitmap.getWidth();
	}

	private static View current(Activity slides, int id) {
		// A ViewSwitcher holds two children; getCurrentView is the one on screen, and searching
		// inside it avoids the hidden next view that may still hold another slide.
		return ((ViewSwitcher) slides.findViewById(R.id.view_switcher)).getCurrentView().findViewById(id);
	}

	private static void tap(View view) {
		// Down and up at the same point 50 ms apart with no move, so the switcher takes it as a
		// tap and not a swipe.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** A quick finger move from right to left across the view. */
	private static void swipeLeft(View view) {
		// Trace: down at x 400, moves to 300, 200 and 100 at 10, 20 and 30 ms, and up at 100 at 40
		// ms, which is 300 px to the left in 40 ms at a fixed y of 300.
		long down = SystemClock.uptimeMillis();
		float y = 300;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, y, 0));
		for (int i = 1; i <= 3; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 400 - 100 * i, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 100, y, 0));
	}

	@Test
	public void anImageNamedWithoutItsExtensionIsFoundAmongTheAppsDrawables() {
		// Starts Reds from a changed copy of the config whose grid background names the drawable
		// resourceId:icon, without an extension.
		Activity reds = AppRunner.startView(CONFIG.replace("{HOST}", content.url(""))
				.replace("name=\"Reds\"", "name=\"Reds\" gridBackgroundImage=\"resourceId:icon\""), "Reds");
		GridView grid = (GridView) reds.findViewById(R.id.li_grid_view);
		// The selector must come from the app's own com.bravitia.R.drawable.icon, not from the
		// framework's R imported in this file.
		assertEquals(com.bravitia.R.drawable.icon, shadowOf(grid.getSelector()).getCreatedFromResId());
	}
}
