/*
 * Drives the framework's HTML page and item screens through LIViewActivity under Robolectric,
 * using the test's own config and templates cached before each test. setUp registers one article
 * path on a local content server, installs CONFIG and caches page.html, item.html, article.html
 * and photos.html. Each test then starts a view by name, either directly or through
 * host().getIntent with an item array and start index, and inspects the HTML last handed to the
 * WebView. The card helper caches card.html again on each call, so its template body can differ
 * per test, and tearDown stops the server that setUp created.
 */
package com.bravitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.activity.LIHTMLViewActivity;
import com.dormedor.aam.activity.LIListItemViewActivity;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.feed.LIFeedMediaGroup;
import com.dormedor.aam.services.manager.LIResourceManager;

/**
 * The framework's page and item screens (HTMLView, ListItemView, FeedItemView, FeedItemContentView), which the app's
 * own app.xml does not use: opened in LIViewActivity from a config of the test's own, with pages and templates the
 * test caches as the framework caches downloaded files, and article content served from a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPagesTest {

	/**
	 * View definitions that the tests open by name; each name passed to startView or getIntent
	 * appears here except Nowhere, which exercises the undefined case. Page and Other share
	 * page.html, Page enables font resizing, and Action sets resizeFontButtonAsAction without
	 * resizeFontEnabled.
	 */
	private static final String CONFIG = "<iam><App versionCode='1' defaultLocale='es' acceptedLocales='es'><Views>"
			+ "<DefaultViewDefinition screenOrientation='portrait'/>"
			+ "<HTMLView name='Page' source='page.html' resizeFontEnabled='true'/>"
			+ "<HTMLView name='Other' source='page.html'/>"
			+ "<ListItemView name='Items' htmlTemplate='item.html' upDownButtonEnabled='true' showDots='true'/>"
			+ "<FeedItemContentView name='Article' htmlTemplate='article.html' shareByEmailEnabled='true'/>"
			+ "<FeedItemView name='Photos' htmlTemplate='photos.html'/>"
			+ "<FeedItemView name='Card' htmlTemplate='card.html'/>"
			+ "<HTMLView name='Action' source='page.html' resizeFontButtonAsAction='true'/>"
			+ "</Views></App></iam>";

	/**
	 * Local content server, created in setUp and stopped in tearDown, so paths registered in one
	 * test do not reach the next.
	 */
	private AppRunner.Content server;
	/**
	 * Server URL with an empty path, to which paths such as /article/7 are appended.
	 */
	private String base;
	private LIApplication app;

	@Before
	public void setUp() {
		server = new AppRunner.Content();
		// The body that the Article view fetches through its item's link and puts in place of
		// ${CONTENT}; encoded as UTF-8 so the accented text arrives intact.
		server.put("/article/7", "<p>Las gramíneas suben esta semana.</p>".getBytes(StandardCharsets.UTF_8));
		base = server.url("");

		app = (LIApplication) RuntimeEnvironment.getApplication();
		// Installed before any view is started, so the names in CONFIG resolve when the tests open
		// them.
		AppRunner.useConfig(CONFIG);
		LIResourceManager.cacheContentFile(app, "<html><body><h1>Polen hoy</h1><a href='iam://view?name=Other'>más</a></body></html>", "page.html");
		// ${STYLE} is where the view puts its CSS; the Items test expects a rule hiding .subtitle
		// there for an item whose subtitle is null.
		LIResourceManager.cacheContentFile(app, "<html><style>${STYLE}</style><h1 class='title'>${TITLE}</h1><p class='subtitle'>${SUBTITLE}</p></html>", "item.html");
		LIResourceManager.cacheContentFile(app, "<html><h1>${TITLE}</h1><div class='content'>${CONTENT}</div></html>", "article.html");
		LIResourceManager.cacheContentFile(app, "<html><h1>${TITLE}</h1><a href='iam://handleMedia?name=Page'>fotos</a></html>", "photos.html");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void htmlViewShowsItsPageAndResizesTheFont() {
		Activity activity = AppRunner.startView("Page");
		WebView page = AppRunner.awaitPage(activity, 0);

		// The page is loaded as data with a base URL rather than by its own URL, so the shadow's
		// last loadDataWithBaseURL holds the cached page.html text.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Polen hoy</h1>"));
		assertEquals("file:///android_asset/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		// The web engine (not run here) reports the page loaded.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.VISIBLE, page.getVisibility());

		// The resize item exists because Page sets resizeFontEnabled; one click moves the text
		// size to LARGER.
		assertTrue(shadowOf(activity).clickMenuItem(com.bravitia.R.id.menu_resize));
		assertEquals(android.webkit.WebSettings.TextSize.LARGER, page.getSettings().getTextSize());
	}

	@Test
	public void listItemViewFillsTheTemplateAndStepsWithNext() {
		// Three items, the middle one without a subtitle, so the second page exercises the
		// hidden-subtitle style.
		LIListItem[] items = { item("Gramíneas", "Alto"), item("Olivo", null), item("Abedul", "Bajo") };
		// getIntent builds the Items intent carrying the item array and start index 0; the null
		// arguments are left unset by these tests.
		Activity activity = AppRunner.start(app, host().getIntent("Items", null, null, items, 0, null));

		String first = shadowOf(AppRunner.awaitPage(activity, 0)).getLastLoadDataWithBaseURL().data;
		assertTrue(first, first.contains("<h1 class='title'>Gramíneas</h1><p class='subtitle'>Alto</p>"));

		// The next item exists because Items sets upDownButtonEnabled; it moves from index 0 to
		// index 1, so the page awaited with 1 is Olivo's.
		assertTrue(shadowOf(activity).clickMenuItem(com.bravitia.R.id.menu_next));
		String second = shadowOf(AppRunner.awaitPage(activity, 1)).getLastLoadDataWithBaseURL().data;
		assertTrue(second, second.contains("<h1 class='title'>Olivo</h1>"));
		// Olivo's subtitle is null, so the style placed at ${STYLE} hides the subtitle element.
		assertTrue(second, second.contains(".subtitle{display:none;}"));
		assertEquals("Olivo", ((LIListItemViewActivity) fragment(activity)).getCurrentItem().getTitle());
		assertTrue(AppRunner.describe(activity.findViewById(com.bravitia.R.id.html_view_dots_container)).contains("TextView: 2"));
	}

	@Test
	public void feedItemContentViewFetchesTheArticleAndSharesItsLink() {
		LIFeedItem article = new LIFeedItem();
		article.setTitle("Previsión");
		// The link points at the local server, so the content comes from the /article/7 entry
		// registered in setUp.
		article.setLinkURL(base + "/article/7");
		Activity activity = AppRunner.start(app, host().getIntent("Article", null, null, new LIListItem[] { article }, 0, null));

		String html = shadowOf(AppRunner.awaitPage(activity, 0)).getLastLoadDataWithBaseURL().data;
		// ${TITLE} and ${CONTENT} are both replaced, and the fetched paragraph appears unescaped
		// inside the content div.
		assertTrue(html, html.contains("<h1>Previsión</h1><div class='content'><p>Las gramíneas suben esta semana.</p></div>"));

		// Share is offered because Article sets shareByEmailEnabled; it starts a chooser wrapping
		// an ACTION_SEND whose text is the item's link.
		assertTrue(shadowOf(activity).clickMenuItem(com.bravitia.R.id.menu_share));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(base + "/article/7", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void iamLinksOpenViewsAndRunOperations() {
		Activity activity = AppRunner.startView("Page");
		WebView page = AppRunner.awaitPage(activity, 0);

		// Returning true means the WebView does not load the iam link itself; the view link starts
		// an activity whose title comes from the title parameter.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iam://view?name=Other&title=Detalle"));
		// The recorded intent is started as a real activity so its view definition and page can be
		// checked.
		Activity other = AppRunner.start(app, shadowOf(activity).getNextStartedActivity());
		assertEquals("Other", ((LIViewActivity) other).getViewDefinition().getName());
		assertEquals("Detalle", ((LIViewActivity) other).getViewDefinition().getTitle());
		assertTrue(shadowOf(AppRunner.awaitPage(other, 0)).getLastLoadDataWithBaseURL().data.contains("Polen hoy"));

		// A view that the config does not define opens nothing.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iam://view?name=Nowhere"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// The exit operation finishes the activity showing the page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iam://operation?button=exit"));
		assertTrue(activity.isFinishing());

		// handleMedia opens the named view with the item's images.
		LIFeedItem item = new LIFeedItem();
		item.setTitle("Fotos");
		List<LIFeedMediaGroup> media = new ArrayList<LIFeedMediaGroup>();
		// One image and one video; the gallery ends up with a single item, the image.
		media.add(mediaGroup("image", "http://example.com/a.jpg"));
		media.add(mediaGroup("video", "http://example.com/b.mp4"));
		item.setMediaGroups(media);
		Activity photos = AppRunner.start(app, host().getIntent("Photos", null, null, new LIListItem[] { item }, 0, null));
		WebView photosPage = AppRunner.awaitPage(photos, 0);
		// handleMedia is sent with name=Items here instead of photos.html's own link, so the
		// result can be read back as a list item.
		assertTrue(shadowOf(photosPage).getWebViewClient().shouldOverrideUrlLoading(photosPage, "iam://handleMedia?name=Items"));
		Activity gallery = AppRunner.start(app, shadowOf(photos).getNextStartedActivity());
		LIListItem image = ((LIListItemViewActivity) fragment(gallery)).getCurrentItem();
		assertEquals("http://example.com/a.jpg", image.getImage());
		assertEquals(1, ((LIListItemViewActivity) fragment(gallery)).getItemList().size());
	}

	/** An activity that opens views: a page screen, as the list screens that open items would be. */
	private LIViewActivity host() {
		// Starts a new Page activity on each call; the tests use it only for its getIntent.
		return (LIViewActivity) AppRunner.startView("Page");
	}

	private static LIHTMLViewActivity fragment(Activity activity) {
		// The view definition's name is the tag the fragment is found under; the cast holds only
		// for HTML-based views.
		String name = ((LIViewActivity) activity).getViewDefinition().getName();
		return (LIHTMLViewActivity) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(name);
	}

	private static LIListItem item(String title, String subtitle) {
		LIListItem item = new LIListItem();
		item.setTitle(title);
		item.setSubtitle(subtitle);
		return item;
	}

	private static LIFeedMediaGroup mediaGroup(String medium, String url) {
		LIFeedMediaGroup group = new LIFeedMediaGroup();
		group.setContentMedium(medium);
		group.setContentURL(url);
		return group;
	}

	@Test
	public void resizeButtonOnlyWhenResizeIsEnabled() {
		Activity activity = AppRunner.startView("Action");
		// Action has resizeFontButtonAsAction but not resizeFontEnabled, and the menu then has no
		// resize item.
		assertNull(shadowOf(activity).getOptionsMenu().findItem(com.bravitia.R.id.menu_resize));
	}

	@Test
	public void linkWithoutAppOpensNothingAndProgressDialogsClose() {
		Activity activity = AppRunner.startView("Page");
		WebView page = AppRunner.awaitPage(activity, 0);
		WebViewClient client = shadowOf(page).getWebViewClient();

		// As on a device, an intent that no installed app takes is refused.
		shadowOf(app).checkActivities(true);
		// The market link is still reported as handled even though no activity resolves it.
		assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=com.bravitia"));

		client.shouldOverrideUrlLoading(page, "iam://operation?dialog=show");
		client.shouldOverrideUrlLoading(page, "iam://operation?dialog=show");
		// Two shows followed by one hide: after it, none of the dialogs shown is still showing.
		client.shouldOverrideUrlLoading(page, "iam://operation?dialog=hide");
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());

		client.shouldOverrideUrlLoading(page, "iam://operation?dialog=show");
		// performDestroy is called by reflection to run the destroy path; the dialog opened just
		// before is expected closed afterwards.
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performDestroy");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedItemViewFillsCustomItemMarks() {
		LIXMLNode custom = new LIXMLNode("customitem");
		new LIXMLNode(custom, "price").setValue("9,99 $");
		new LIXMLNode(custom, "size").setValue("XL");
		// The node has price and size but no stock, so ${CUSTOM_ITEM:(stock)} is expected empty.
		String html = card(custom, "<p>${CUSTOM_ITEM:(price)} / ${CUSTOM_ITEM:(stock)} / ${CUSTOM_ITEM:(size)} / ${CUSTOM_ITEM:(since:Date[yyyy])}</p>");

		// The empty stock leaves two spaces between slashes, and the dollar sign in the price is
		// kept as written.
		assertTrue(html, html.contains("<p>9,99 $ /  / XL / "));
		// With a custom item present, the style does not hide .customitem.
		assertFalse(html, html.contains(".customitem{display:none;}"));
	}

	@Test
	public void feedItemViewFillsLinkGuidVideoAndDuration() {
		// custom is null for this card, so the style hides .customitem.
		String html = card(null, "<a href='${LINKURL}'>${GUID}</a><video src='${VIDEO}'></video><span class='duration'>${DURATION}</span>");

		// The dollar sign in the link and the backslash in the guid are expected verbatim in the
		// output.
		assertTrue(html, html.contains("<a href='http://example.com/buy?price=$5'>tag:polen\\2024</a>"));
		assertTrue(html, html.contains("<video src='http://example.com/v.mp4'>"));
		// setDuration(90) is shown as 1:30, and the duration element is not hidden.
		assertTrue(html, html.contains("1:30</span>") && !html.contains(".duration{display:none;}"));
		assertTrue(html, html.contains(".customitem{display:none;}"));
	}

	/** The HTML that the Card view makes of its template body for an item with a link, guid, video and duration. */
	private String card(LIXMLNode custom, String body) {
		// Clears the resource cache before caching this call's card.html.
		LIResourceManager.clean();
		LIResourceManager.cacheContentFile(app, "<html><style>${STYLE}</style>" + body + "</html>", "card.html");
		LIFeedItem item = new LIFeedItem();
		item.setTitle("Polen");
		item.setLinkURL("http://example.com/buy?price=$5");
		item.setGuid("tag:polen\\2024");
		item.setMediaGroups(new ArrayList<LIFeedMediaGroup>(List.of(mediaGroup("video", "http://example.com/v.mp4"))));
		item.setDuration(90);
		item.setCustomItem(custom);
		Activity activity = AppRunner.start(app, host().getIntent("Card", null, null, new LIListItem[] { item }, 0, null));
		return shadowOf(AppRunner.awaitPage(activity, 0)).getLastLoadDataWithBaseURL().data;
	}
}
