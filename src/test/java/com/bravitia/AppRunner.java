package com.bravitia;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xml.sax.InputSource;

import com.bravitia.activity.BravitiaSplashActivity;
import com.dormedor.aam.LIApplication;
import com.dormedor.aam.activity.LIHTMLViewActivity;
import com.dormedor.aam.activity.LIViewActivity;
import com.dormedor.aam.adapter.LIPagerAdapter;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.services.provider.xml.LIConfigParser;
import com.sun.net.httpserver.HttpServer;

import stub.StandInServer;

/** Runs the app as Android would under Robolectric: splash, then each activity it starts. */
public class AppRunner {

	public static void startServer() {
		try {
			StandInServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper run for the given time of the app's clock. */
	public static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the condition holds, letting background tasks (HTTP) finish in real time. */
	public static void await(Callable<Boolean> condition) {
		// A wall-clock deadline, because background threads run in real time and not on the
		// looper's clock.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				// Runs everything due on the main looper, including results that background tasks
				// posted back to it.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("condition not met in 20 s");
				// Gives background threads real time between checks: about 1000 rounds of 20 ms
				// before the deadline.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			// Checked exceptions from the condition become unchecked, so callers need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	/** Starts the launcher activity and follows the splash until it starts the next activity. */
	public static Activity startApp() {
		return followSplash(Robolectric.buildActivity(BravitiaSplashActivity.class).setup().get());
	}

	/** Lets the splash's clock run until it starts the next activity, and starts that one. */
	public static Activity followSplash(Activity splash) {
		Intent next = null;
		// Checks once per app-clock second for at most 30 s; a splash that waits longer fails the
		// assertion below.
		for (int i = 0; i < 30 && next == null; i++) {
			advance(1000);
			// This also takes the intent out of the queue, unlike peekNextStartedActivity.
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null)
			throw new AssertionError("the splash started nothing");
		return start(splash, next);
	}

	/** Starts the activity that the intent (implicit or not) resolves to, as the system would. */
	public static Activity start(Context from, Intent intent) {
		// Resolved through the package manager with no flags, so an implicit intent (no class
		// named) reaches the same activity as on a device.
		ResolveInfo info = from.getPackageManager().resolveActivity(intent, 0);
		if (info == null)
			throw new AssertionError("no activity for " + intent);
		try {
			// A resolved class that is not an Activity fails here with ClassCastException.
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// setup takes the activity through create, start, postCreate and resume, and makes it
			// visible.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Runs what the activity posted while being set up before the caller looks at it.
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts and images that a person sees on the screen, one line each. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// Views that are INVISIBLE or GONE are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		else if (view instanceof ImageView && view.getId() != View.NO_ID) {
			// The picture shown is the drawable or, when there is none, the background.
			android.graphics.drawable.Drawable shown = ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
			// 0 when the drawable did not come from a resource (a loaded bitmap, say); such images
			// print nothing.
			int art = shown != null ? shadowOf(shown).getCreatedFromResId() : 0;
			if (art > 0)
				out.append("image: ").append(view.getResources().getResourceEntryName(art)).append('\n');
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows come from the adapter rather than the list's children, so rows off screen are
			// included; each is a new view, since convertView is null.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				out.append("row ").append(i).append(": ");
				View row = list.getAdapter().getView(i, null, list);
				// Each row's lines are joined into one, e.g. "row 0: TextView: A TextView: B".
				out.append(describe(row).replace('\n', ' ').trim()).append('\n');
			}
			// A ListView's own children are not walked, so the rows on screen are not described
			// twice.
			return;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}

	/** Saves what the activity's window shows as target/NAME.png. */
	public static void screenshot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// A window not yet laid out has size 0; 480×800 is used then.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must exist: FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The device's geocoder for tests that give the app a location (@Config(shadows = AppRunner.DeviceGeocoder.class)):
	 * every Geocoder the app makes answers with these addresses. Robolectric's own ShadowGeocoder keeps its answer per
	 * instance, which a test can't reach when the app makes the Geocoder inside its location listener.
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static: shared by every Geocoder, and it keeps its value from one test to the next in
		 * the same JVM.
		 */
		public static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// At most maxResults addresses, an empty list while none are set; a negative
			// maxResults makes subList throw.
			return addresses.subList(0, Math.min(maxResults, addresses.size()));
		}
	}

	/** Parses the app.xml text with the app's own LIConfigParser and makes it the application's config. */
	public static void useConfig(String appXml) {
		LIApplication app = (LIApplication) RuntimeEnvironment.getApplication();
		try {
			// The app's own parser, so the text goes through the same parsing as the installed
			// app.xml.
			app.setConfig(new LIConfigParser().getConfig(app, new InputSource(new StringReader(appXml))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the view in its activity the way the app does: the intent LIViewManager builds, resolved as the system would. */
	public static Activity startView(String viewName) {
		Context app = RuntimeEnvironment.getApplication();
		return start(app, LIViewManager.getView(app, viewName));
	}

	/** Makes the app.xml text the application's config and opens its view viewName. */
	public static Activity startView(String appXml, String viewName) {
		useConfig(appXml);
		return startView(viewName);
	}

	/** What the system does to an activity when a new screen covers it: onPause, then onStop. */
	public static void cover(Activity activity) {
		// Hidden Activity methods reached by reflection; the parameter lists must match those of
		// the Android version the tests run on, or the call fails.
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performStop",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "covered"));
	}

	/** The back key on the top screen: it closes, and the covered activity under it restarts and resumes. */
	public static void back(Activity top, Activity under) {
		// onBackPressed finishes the top one; the covered one then restarts and resumes, as the
		// system does when the top one goes.
		top.onBackPressed();
		ReflectionHelpers.callInstanceMethod(Activity.class, under, "performRestart", ClassParameter.from(boolean.class, true));
		ReflectionHelpers.callInstanceMethod(Activity.class, under, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		// Runs what the resumed activity posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves fixed bodies on 127.0.0.1 at a free port, counting the requests per path (with its query). */
	public static class Content {
		private final HttpServer server;
		private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
		private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

		public Content() {
			try {
				// Port 0 lets the system pick a free port; a backlog of 0 means the system
				// default.
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// One context on "/" answers every path. Handlers run on the server's thread while
			// tests read the counts, hence the concurrent maps.
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().toString();
				// Every request is counted, 404s too, keyed by path and query, e.g.
				// "/news?page=2".
				hits.merge(path, 1, Integer::sum);
				byte[] body = bodies.get(path);
				if (body == null) {
					// -1: no body.
					exchange.sendResponseHeaders(404, -1);
				} else {
					// Content-Length is the body's length.
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				}
				// Closing ends the exchange; without it the client would wait for more.
				exchange.close();
			});
			server.start();
		}

		/** Serves the body at the path and returns its URL. */
		public String put(String path, byte[] body) {
			// A later put on the same path replaces the body.
			bodies.put(path, body);
			return url(path);
		}

		public String url(String path) {
			// url("") gives the base, to which paths starting with "/" are appended.
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		public int hits(String path) {
			return hits.getOrDefault(path, 0);
		}

		public void stop() {
			// Stops at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** The WebView of the pager's page for this item, once the screen has given it its HTML. */
	public static WebView awaitPage(Activity activity, int position) {
		// The view's fragment is tagged with the view's name.
		String name = ((LIViewActivity) activity).getViewDefinition().getName();
		LIHTMLViewActivity fragment = (LIHTMLViewActivity) ((FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag(name);
		// A one-element array, so the lambda can hand the WebView out.
		WebView[] page = new WebView[1];
		AppRunner.await(() -> {
			ViewPager pager = fragment.getViewPager();
			LIPagerAdapter adapter = fragment.getPagerAdapter();
			// -1 while the adapter is missing; any negative index means not ready yet.
			int index = adapter == null ? -1 : adapter.getRealPosition(position);
			// The pager must also be showing this item before its page is read.
			if (index < 0 || pager.getCurrentItem() != position)
				return false;
			page[0] = (WebView) ((ViewGroup) pager.getChildAt(index)).findViewById(com.bravitia.R.id.view_webView);
			// Ready once the WebView has been given HTML through loadDataWithBaseURL.
			return shadowOf(page[0]).getLastLoadDataWithBaseURL() != null;
		});
		return page[0];
	}
}
