/*
 * Exercises the framework's list screens against feeds served from localhost. startFeeds puts RSS,
 * Atom and image bodies on a fresh AppRunner.Content before each test, and stopFeeds stops it
 * after. Each test builds an app.xml with config(), opens a view through AppRunner.startView and
 * finds that view's fragment by its name. It waits with AppRunner.await while the background load
 * finishes, then checks the adapter, the text AppRunner.describe reads off the list, the intent a
 * tap starts, the dialog shown or what LIFavoriteManager stored. item() and entry() embed base, so
 * they work only once startFeeds has set it.
 */
package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.activity.LIFavoritesViewActivity;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIFragment;
import com.dormedor.aam.activity.LIVerticalTableViewActivity;
import com.dormedor.aam.activity.LIYoutubeItemViewActivity;
import com.dormedor.aam.adapter.LIYoutubeAdapter;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.feed.LIFeedMediaGroup;
import com.dormedor.aam.services.manager.LIFavoriteManager;
import com.dormedor.aam.services.manager.LIResourceManager;

/**
 * The framework's list screens (FeedView, YouTubeView, FavoritesView) reached through a config of
 * the test's own, on feeds served by the test from localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

	private AppRunner.Content server;
	private String base;

	/** /news gives two items, or with ?page=N two, one and then no items; /videos is a YouTube feed. */
	@Before
	public void startFeeds() throws IOException {
		LIResourceManager.clean();
		server = new AppRunner.Content();
		base = server.url("");
		try (InputStream in = getClass().getResourceAsStream("/feeds/thumb.png")) {
			server.put("/thumb.png", in.readAllBytes());
		}
		String news = rss(item("Primera noticia", "Resumen de la primera", "/news/1")
				+ item("Segunda noticia", "Resumen de la segunda", "/news/2"));
		// Content keys bodies and hit counts by path plus query, so /news and /news?page=1 are
		// separate entries holding the same two items; paging then finds one item on page 2 and
		// none on page 3.
		put("/news", news);
		put("/news?page=1", news);
		put("/news?page=2", rss(item("Tercera noticia", "Resumen de la tercera", "/news/3")));
		put("/news?page=3", rss(""));
		put("/empty", rss(""));
		// An unclosed element, so parsing this body fails.
		put("/broken", "<rss><channel><item><title>Sin cerrar");
		// Atom with the media and yt namespaces the entries use: two videos with view counts 1234
		// and 56.
		put("/videos", "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\""
				+ " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\"><title>Vídeos</title>"
				+ entry("abc123", "Primer vídeo", 1234) + entry("def456", "Segundo vídeo", 56) + "</feed>");
	}

	@After
	public void stopFeeds() {
		server.stop();
	}

	private void put(String path, String xml) {
		server.put(path, xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Wraps the items in a channel titled Noticias; rss("") gives a channel with no items.
	 */
	private static String rss(String items) {
		return "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Noticias</title>"
				+ items + "</channel></rss>";
	}

	/**
	 * Link and guid are both base plus path, and the thumbnail points at /thumb.png on the same
	 * server, so a row's image loads from the bytes served in startFeeds.
	 */
	private String item(String title, String description, String path) {
		return "<item><title>" + title + "</title><description>" + description + "</description><link>" + base + path
				+ "</link><guid>" + base + path + "</guid><media:thumbnail url=\"" + base
				+ "/thumb.png\" medium=\"image\"/></item>";
	}

	private String entry(String id, String title, int views) {
		return "<entry><id>http://gdata.youtube.com/feeds/api/videos/" + id + "</id>"
				+ "<link rel=\"alternate\" href=\"http://www.youtube.com/watch?v=" + id + "\"/>"
				+ "<media:group><media:title>" + title + "</media:title><media:thumbnail url=\"" + base
				+ "/thumb.png\"/></media:group><yt:statistics viewCount=\"" + views + "\"/></entry>";
	}

	private static String config(String views) {
		return "<iam><App><Views><DefaultViewDefinition screenOrientation=\"portrait\"/>" + views
				+ "</Views></App></iam>";
	}

	/**
	 * The caller's variable fixes T, so a fragment of another type fails with a ClassCastException
	 * at that assignment, and a missing one fails the assertion with the view's name.
	 */
	private static <T> T fragment(Activity activity, String viewName) {
		@SuppressWarnings("unchecked")
		T fragment = (T) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(viewName);
		assertNotNull("no fragment " + viewName, fragment);
		return fragment;
	}

	@Test
	public void feedViewListsTheFeedAndATapOpensTheItemView() {
		Activity activity = AppRunner.startView(config("<FeedView name=\"News\" source=\"" + base
				+ "/news\" viewName=\"Item\" showThumbnail=\"true\" cellTitleColor=\"#000000\"/><View name=\"Item\"/>"),
				"News");
		LIFeedViewActivity news = fragment(activity, "News");
		AppRunner.await(() -> news.getAdapter().getCount() == 2);

		String screen = AppRunner.describe(news.getListView());
		assertTrue(screen, screen.contains("Primera noticia") && screen.contains("Resumen de la primera")
				&& screen.contains("Segunda noticia"));
		// The rows below the refresh header load their thumbnails from the feed.
		ListView list = news.getListView();
		// Child 0 is the refresh header, so the first item's row is child 1; the wait ends once
		// three children exist and that row's thumbnail has a drawable.
		AppRunner.await(() -> list.getChildCount() >= 3
				&& ((ImageView) list.getChildAt(1).findViewById(R.id.list_item_thumbnail)).getDrawable() != null);

		// Child and position 2 are the second news item, one past the header.
		list.performItemClick(list.getChildAt(2), 2, 2);

		Intent next = shadowOf(activity).getNextStartedActivity();
		// The view definition travels as a serializable extra under this key.
		LIViewDefinition item = (LIViewDefinition) next.getSerializableExtra(".model.config.LIViewDefinition");
		assertEquals("Item", item.getName());
		assertEquals(base + "/news/2", item.getSource());
		assertEquals("Segunda noticia", item.getTitle());
		// What the list hands the opened view: all its items, and the tapped item's index, 1 for
		// the second, counted without the header.
		Map<?, ?> handed = (Map<?, ?>) LIResourceManager.getCache("view_Item");
		assertEquals(2, ((LIListItem[]) handed.get("items")).length);
		assertEquals(1, handed.get("position"));
		LIFragment opened = fragment(AppRunner.start(activity, next), "Item");
		assertEquals(base + "/news/2", opened.getSource());
	}

	@Test
	public void youTubeViewListsTheVideosOfItsFeedAndATapOpensTheVideosView() {
		// Stores the template that the YouTubeItemView names; its ${TITLE} is later filled with
		// the video's title, checked as <h1>Segundo vídeo</h1> below.
		LIResourceManager.cacheContentFile(RuntimeEnvironment.getApplication(), "<h1>${TITLE}</h1>", "video.html");
		Activity activity = AppRunner.startView(config("<YouTubeView name=\"Videos\" source=\"" + base + "/videos\""
				+ " viewName=\"Video\" cellViewClass=\"com.dormedor.aam.adapter.LIYoutubeAdapter\" showThumbnail=\"true\""
				+ " cellHeight=\"64\" thumbnailSizeWidth=\"72\" thumbnailSizeHeight=\"54\" cellTitleFontSize=\"16\""
				+ " cellSubtitleFontSize=\"12\" cellTitleColor=\"#000000\"/>"
				+ "<YouTubeItemView name=\"Video\" htmlTemplate=\"video.html\"/>"), "Videos");
		LIVerticalTableViewActivity videos = fragment(activity, "Videos");
		AppRunner.await(() -> videos.getAdapter().getCount() == 2);

		assertTrue(videos.getAdapter() instanceof LIYoutubeAdapter);
		String screen = AppRunner.describe(videos.getListView());
		// Each row shows its view count followed by visitas, taken from the viewCount in its
		// entry's yt:statistics.
		assertTrue(screen, screen.contains("Primer vídeo") && screen.contains("1234 visitas")
				&& screen.contains("Segundo vídeo") && screen.contains("56 visitas"));

		ListView list = videos.getListView();
		// Child 2 is the second video; awaitPage(video, 1) then waits for the pager to show that
		// same item at index 1.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity video = AppRunner.start(activity, shadowOf(activity).getNextStartedActivity());
		assertTrue(fragment(video, "Video") instanceof LIYoutubeItemViewActivity);
		assertTrue(shadowOf(AppRunner.awaitPage(video, 1)).getLastLoadDataWithBaseURL().data.contains("<h1>Segundo vídeo</h1>"));
	}

	@Test
	public void favoritesViewListsTheSavedItemsAndTheContextMenuDeletesOne() {
		LIApplication app = (LIApplication) RuntimeEnvironment.getApplication();
		// Tortilla is added first and Gazpacho second, yet row 0 is Gazpacho: the favorites list
		// puts the latest addition first.
		LIFavoriteManager.addToFavorites(app, favorite("Tortilla", "/fav/1"), "Recetas");
		LIFavoriteManager.addToFavorites(app, favorite("Gazpacho", "/fav/2"), "Recetas");

		Activity activity = AppRunner.startView(config("<FavoritesView name=\"Favs\" favoritesName=\"Recetas\""
				+ " cellTitleColor=\"#000000\"/>"), "Favs");
		LIFavoritesViewActivity favs = fragment(activity, "Favs");
		assertEquals(2, favs.getAdapter().getCount());
		assertEquals("Gazpacho", favs.getAdapter().getItem(0).getTitle());

		// A long press on Gazpacho's row (below the refresh header) and "Quitar de favoritos".
		View row = favs.getListView().getChildAt(1);
		assertTrue(row.performLongClick());
		// The long press shows the context menu as an AlertDialog whose first entry removes the
		// favorite; clicking position 0 with no view reaches its listener.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Quitar de favoritos", menu.getListView().getAdapter().getItem(0).toString());
		menu.getListView().performItemClick(null, 0, 0);

		// The adapter changes at once; the stored feed is awaited because it may be written after
		// the click returns.
		assertEquals(1, favs.getAdapter().getCount());
		assertEquals("Tortilla", favs.getAdapter().getItem(0).getTitle());
		AppRunner.await(() -> LIFavoriteManager.getFavoriteFeed(app, "Recetas").getFeedItems().size() == 1);
		assertEquals(base + "/fav/1", LIFavoriteManager.getFavoriteFeed(app, "Recetas").getFeedItems().get(0).getGuid());
	}

	/** An item as LIFeedParser gives it: with its (here empty) media groups. */
	private LIFeedItem favorite(String title, String path) {
		LIFeedItem item = new LIFeedItem();
		item.setTitle(title);
		item.setLinkURL(base + path);
		item.setGuid(base + path);
		// A mutable list, since removingAFavoriteDeletesTheImageSavedWithIt adds a media group to
		// it.
		item.setMediaGroups(new java.util.ArrayList<com.dormedor.aam.model.list.feed.LIFeedMediaGroup>());
		return item;
	}

	@Test
	public void aTappedListItemOpensItsOwnViewBeforeTheListsViewName() {
		// Noticias has only a source and takes the list's viewName Item; Mapa names its own view
		// Map, which must win over viewName.
		Activity activity = AppRunner.startView(config("<VerticalTableView name=\"Menu\" viewName=\"Item\">"
				+ "<ListItem title=\"Noticias\" source=\"noticias.html\"/><ListItem title=\"Mapa\" view=\"Map\"/>"
				+ "</VerticalTableView><View name=\"Item\"/><View name=\"Map\"/>"), "Menu");
		ListView list = ((LIVerticalTableViewActivity) fragment(activity, "Menu")).getListView();

		// Position 1 is Noticias, the first item after the header; position 2 below is Mapa.
		list.performItemClick(list.getChildAt(1), 1, 1);
		LIViewDefinition first = opened(activity);
		assertEquals("Item", first.getName());
		assertEquals("noticias.html", first.getSource());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("Map", opened(activity).getName());
	}

	/**
	 * Removes the next started intent from the activity's queue, so two calls read the views
	 * opened by two different taps.
	 */
	private static LIViewDefinition opened(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return (LIViewDefinition) next.getSerializableExtra(".model.config.LIViewDefinition");
	}

	@Test
	public void anEmptyFeedReportsNoResultsAndABrokenOneAnError() {
		// Both views share one config; each is opened on its own below.
		String config = config("<FeedView name=\"Empty\" source=\"" + base + "/empty\"/>"
				+ "<FeedView name=\"Broken\" source=\"" + base + "/broken\"/>");

		LIFeedViewActivity empty = fragment(AppRunner.startView(config, "Empty"), "Empty");
		AppRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Sin resultados", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, empty.getAdapter().getCount());

		// Cleared, so the next wait ends on the Broken view's dialog and not on the Empty view's,
		// which is still recorded.
		ShadowAlertDialog.reset();
		LIFeedViewActivity broken = fragment(AppRunner.startView(config, "Broken"), "Broken");
		AppRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, broken.getAdapter().getCount());
	}

	@Test
	public void pagingFetchesTheNextPagesThroughPageUntilOneIsEmpty() {
		// {PAGE} in the source is replaced by the page number, starting at 1 as pagingBeginsOnPage
		// gives.
		Activity activity = AppRunner.startView(config("<FeedView name=\"News\" source=\"" + base
				+ "/news?page={PAGE}\" pagingEnabled=\"true\" pagingBeginsOnPage=\"1\"/>"), "News");
		LIFeedViewActivity news = fragment(activity, "News");
		AppRunner.await(() -> server.hits("/news?page=3") > 0 && !news.getPager().isLoadingResults());

		// Trace: page 1 gives two items, page 2 one, and page 3 none, which stops the paging. Page
		// 4 and the bare /news are never requested, and the adapter ends with 2 + 1 = 3 items.
		assertEquals(Arrays.asList(0, 1, 1, 1, 0), Arrays.asList(server.hits("/news"), server.hits("/news?page=1"),
				server.hits("/news?page=2"), server.hits("/news?page=3"), server.hits("/news?page=4")));
		assertEquals(3, news.getAdapter().getCount());
		assertEquals("Tercera noticia", news.getAdapter().getItem(2).getTitle());
		// The empty last page ends the paging quietly: no dialog, no loading footer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, news.getPager().getLoadingView().getVisibility());
	}

	@Test
	public void removingAFavoriteDeletesTheImageSavedWithIt() {
		LIApplication app = (LIApplication) RuntimeEnvironment.getApplication();
		LIFeedItem paella = favorite("Paella", "/fav/3");
		// An image media group whose content is /thumb.png; addToFavorites saves that image, and
		// getFile finds it on disk.
		LIFeedMediaGroup photo = new LIFeedMediaGroup();
		photo.setContentMedium("image");
		photo.setContentURL(base + "/thumb.png");
		paella.getMediaGroups().add(photo);
		LIFavoriteManager.addToFavorites(app, paella, "Recetas");
		File saved = LIResourceManager.getFile(app, base + "/thumb.png");
		assertTrue(saved != null && saved.exists());

		LIFavoriteManager.removeFavoriteFeedItem(app, paella, "Recetas");
		assertFalse(saved.exists());
	}

	@Test
	public void aFeedInAnEncodingThePhoneLacksReportsAnError() {
		// UTF-9 is no charset the platform knows, so reading the feed fails and the screen shows
		// the Error dialog.
		AppRunner.startView(config("<FeedView name=\"News\" source=\"" + base + "/news\" sourceEncoding=\"UTF-9\"/>"), "News");
		AppRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aFeedItemKeepsTheSpacesAroundAnEntityAndShowsItsMediaGroupsThumbnail() {
		// The title holds an entity between two spaces, and the row must still read Tom & Jerry;
		// the only thumbnail sits inside media:group, next to a video media:content.
		put("/group", rss("<item><title>Tom &amp; Jerry</title><guid>" + base + "/news/9</guid><media:group><media:content url=\""
				+ base + "/video.mp4\" medium=\"video\"/><media:thumbnail url=\"" + base + "/thumb.png\"/></media:group></item>"));
		LIFeedViewActivity news = fragment(AppRunner.startView(config("<FeedView name=\"News\" source=\"" + base
				+ "/group\" showThumbnail=\"true\" cellTitleColor=\"#000000\"/>"), "News"), "News");
		AppRunner.await(() -> news.getAdapter().getCount() == 1);

		String screen = AppRunner.describe(news.getListView());
		assertTrue(screen, screen.contains("Tom & Jerry"));
		ListView list = news.getListView();
		AppRunner.await(() -> list.getChildCount() >= 2
				&& ((ImageView) list.getChildAt(1).findViewById(R.id.list_item_thumbnail)).getDrawable() != null);
	}

	@Test
	public void aVideoWithoutAViewCountIsListedWithNoViews() {
		// Replaces the /videos body for this test: one entry with no link, no thumbnail and
		// statistics without viewCount.
		put("/videos", "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\""
				+ " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\"><entry><id>http://gdata.youtube.com/feeds/api/videos/abc123</id>"
				+ "<media:group><media:title>Sin visitas</media:title></media:group><yt:statistics favoriteCount=\"0\"/></entry></feed>");
		LIVerticalTableViewActivity videos = fragment(AppRunner.startView(config("<YouTubeView name=\"Videos\" source=\""
				+ base + "/videos\" cellViewClass=\"com.dormedor.aam.adapter.LIYoutubeAdapter\" cellTitleColor=\"#000000\"/>"),
				"Videos"), "Videos");
		AppRunner.await(() -> videos.getAdapter().getCount() == 1);

		String screen = AppRunner.describe(videos.getListView());
		// describe joins a row's lines with spaces, so 0 visitas must come right after the title.
		assertTrue(screen, screen.contains("TextView: Sin visitas TextView: 0 visitas"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFavoriteWhoseImageIsNoImageIsSavedAndNotLeftDownloading() {
		LIApplication app = (LIApplication) RuntimeEnvironment.getApplication();
		// Content answers any stored path with 200, so this thumbnail URL returns HTML that is no
		// image.
		put("/missing.png", "<html>No encontrado</html>");
		LIFeedItem item = favorite("Tortilla", "/fav/1");
		item.setThumbnail(base + "/missing.png");

		// The image is fetched once within addToFavorites, and the item is still saved, with
		// status NONE and not left waiting on a download.
		LIFavoriteManager.addToFavorites(app, item, "Recetas");
		assertEquals(1, server.hits("/missing.png"));
		LIFeedItem saved = LIFavoriteManager.getFavoriteFeed(app, "Recetas").getFeedItems().get(0);
		assertEquals(base + "/fav/1", saved.getGuid());
		assertEquals(LIFeedItem.Status.NONE, saved.getStatus());
	}

	@Test
	public void aVideoItemsPlayMarkKeepsItsOwnLayout() {
		// One item with a video/mp4 enclosure and no thumbnail; its row shows the play mark.
		put("/video", rss("<item><title>Con vídeo</title><link>" + base + "/v</link><enclosure url=\"" + base
				+ "/v.mp4\" type=\"video/mp4\"/></item>"));
		LIFeedViewActivity news = fragment(AppRunner.startView(config("<FeedView name=\"News\" source=\"" + base
				+ "/video\" showThumbnail=\"true\" thumbnailSizeWidth=\"72\"/>"), "News"), "News");
		AppRunner.await(() -> news.getListView().getChildCount() >= 2);

		View row = news.getListView().getChildAt(1);
		View play = row.findViewById(R.id.list_item_play_container);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The play container takes thumbnailSizeWidth, 72, and holds a LayoutParams object of its
		// own, not the thumbnail's.
		assertEquals(72, play.getLayoutParams().width);
		assertNotSame(row.findViewById(R.id.list_item_thumbnail).getLayoutParams(), play.getLayoutParams());
	}

	/** Only a pull down past the margin at the top of the list reloads it, not a finger moved up or a cancelled pull. */
	@Test
	public void pullToRefreshReloadsOnlyOnAPullDown() {
		// Rows are 200 high; the wait and the advance let the first load and its layout finish
		// before any drag.
		LIFeedViewActivity news = fragment(AppRunner.startView(config("<FeedView name=\"News\" source=\"" + base
				+ "/news\" autoRefreshOnMoveUp=\"true\" cellHeight=\"200\"/>"), "News"), "News");
		AppRunner.await(() -> news.getAdapter().getCount() == 2);
		AppRunner.advance(100);

		// Down at 300, on to 345, up past the start to 225, back to 345 and lifted: no second
		// request.
		drag(news, MotionEvent.ACTION_UP, 300, 345, 225, 345);
		assertEquals(1, server.hits("/news"));
		// A pull from 300 to 400 that is cancelled, then a tap at 300 with no move: neither one
		// reloads.
		drag(news, MotionEvent.ACTION_CANCEL, 300, 345, 400);
		drag(news, MotionEvent.ACTION_UP, 300);
		assertEquals(1, server.hits("/news"));
		// The same pull lifted at 400 sends the second request to /news.
		drag(news, MotionEvent.ACTION_UP, 300, 345, 400);
		assertEquals(2, server.hits("/news"));
	}

	/** A finger put down at the first y, moved through the others and lifted (or the gesture cancelled) at the last. */
	private static void drag(LIFeedViewActivity news, int end, int... ys) {
		ListView list = news.getListView();
		long t = SystemClock.uptimeMillis();
		// x stays at 100, each move comes 10 ms after the last, and the end event comes at t +
		// 100, whatever the count of ys.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, end, 100, ys[ys.length - 1], 0));
		// Waits out any reload the gesture started, so the hit count is final before the caller
		// asserts it.
		AppRunner.await(() -> !news.getRefresh().isRefreshing());
		// Then 5 s of the app's clock, so delayed callbacks the gesture posted run before the next
		// drag.
		AppRunner.advance(5000);
	}
}
