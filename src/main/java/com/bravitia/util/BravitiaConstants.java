/*
 * Shared constants: URL templates with brace placeholders that callers must replace before
 * requesting, plus one menu item id.
 */
package com.bravitia.util;

public class BravitiaConstants {
	
	
	/* URL SERVICES */
	public static final String URL_WEATHER = "http://weather.yahooapis.com/forecastrss?p={CODIGO}&u=c";
	/**
	 * This URL and the next share the same {CODPROV} placeholder.
	 */
	public static final String URL_HOME_POLLEN = "http://pollen-data.example/data/jsp/datosdiarios.jsp?prov={CODPROV}";
	public static final String URL_PREDICTION = "http://pollen-data.example/data/jsp/polinosis.jsp?prov={CODPROV}";

	public static final int MENU_ITEM_GEOLOCATION = 25;

	
}
