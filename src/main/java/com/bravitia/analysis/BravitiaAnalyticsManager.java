/*
 * Feeds the app's analytics interface to Flurry. startEvent opens a session using a key read from
 * the flurry.properties asset, trackEvent sends a named event with title, source and name
 * parameters, and endEvent closes the session. The properties are loaded lazily on first use and
 * then cached, and setProperties can replace them. Log.LOG decides which key is used: the
 * development key when it is set, the production key otherwise.
 */
package com.bravitia.analysis;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dormedor.aam.analysis.ILIAnalyticsManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BravitiaAnalyticsManager implements ILIAnalyticsManager {

	// INFO: - STATIC ATTRIBUTES
	private static final String TAG = BravitiaAnalyticsManager.class.getSimpleName();

	private static final String FILE_PROPERTIES = "flurry.properties";

	private static final String DEV_KEY_PROPERTY = "developmentAppKey";
	private static final String PRO_KEY_PROPERTY = "productionAppKey";

	// NOTE: - ATTRIBUTES
	// NOTE: - PRIVATE
	private Properties properties;

	// NOTE: - PUBLIC METHODS

	@Override
	public void startEvent(Context context) {

		String apiKey = getFlurryKey(context);

		// A missing properties file gives a null key and an undefined key gives an empty one; if
		// hasValue rejects the key, no session is opened.
		if (LIUtils.hasValue(apiKey)) {
			Log.d(TAG, "FlurryAgent.onStartSession");
			FlurryAgent.onStartSession(context, apiKey);
		}
	}

	@Override
	public void trackEvent(String eventId, String title, String source, String name) {

		if (LIUtils.hasValue(eventId)) {

			// Null parameters become empty strings, so the map sent to Flurry always holds all
			// three keys.
			if (title == null) {
				title = "";
			}

			if (source == null) {
				source = "";
			}

			if (name == null) {
				name = "";
			}

			Map<String, String> map = new HashMap<String, String>();

			map.put("title", title);

			map.put("source", source);

			map.put("name", name);

			Log.d(TAG, "FlurryAgent.onEvent - EvenId: '" + eventId + "' Map:{" + title + "," + source + "," + name + "}");
			FlurryAgent.onEvent(eventId, map);
		}

	}

	@Override
	public void endEvent(Context context) {
		Log.d(TAG, "FlurryAgent.onEndSession");
		// Called unconditionally, even when startEvent opened no session because there was no key.
		FlurryAgent.onEndSession(context);
	}

	public Properties getProperties(Context context) {
		// If loading returns null or a non-Properties object, the field stays null and the next
		// call tries the load again.
		if (properties == null) {
			Object o = LIResourceManager.getAssets(context, FILE_PROPERTIES, LIResourceManager.LIResourceType.PROPERTIES_FILE);
			if ((o != null) && (o instanceof Properties)) {
				properties = (Properties) o;
			}
		}
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Devuelve la clave de la API de un proyecto de Flurry.
	 * 
	 * @param context
	 *            El contexto.
	 * @return La clave de la API, cadena vacía si no está definida o
	 *         <code>null</code> si no hay fichero de propiedades.
	 */
	public String getFlurryKey(Context context) {

		String apiKey = null;

		Properties prop = getProperties(context);
		if (prop != null) {
			if (Log.LOG) {
				// properties is the same object that getProperties just returned in prop; a key
				// absent from the file yields an empty string.
				apiKey = properties.getProperty(DEV_KEY_PROPERTY, "");
			} else {
				apiKey = properties.getProperty(PRO_KEY_PROPERTY, "");
			}
		}

		return apiKey;
	}

}
