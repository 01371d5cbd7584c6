/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent, the old static API that
 * BravitiaAnalyticsManager calls), an outside analytics service that can't be had here. It sends
 * nothing: each call is logged and recorded in CALLS, which a test can read.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/** Every call in order, e.g. "onStartSession KEY", "onEvent Article {title=...}", "onEndSession". */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		record("onStartSession " + apiKey);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		record("onEvent " + eventId + " " + parameters);
	}

	public static void onEndSession(Context context) {
		record("onEndSession");
	}

	private static void record(String call) {
		Log.i(TAG, call);
		CALLS.add(call);
	}
}
