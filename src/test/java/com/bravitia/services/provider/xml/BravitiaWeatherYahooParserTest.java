/*
 * Parses a minimal weather RSS for each condition code from 0 to 47. It checks that each code
 * yields an image key that BravitiaApplication.weatherImagesMap maps, and that the codes together
 * reach every key of that map.
 */
package com.bravitia.services.provider.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import com.bravitia.BravitiaApplication;
import com.bravitia.model.list.BravitiaWeatherElement;

/** The Yahoo condition codes (0-47) against the home screen's weather backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class BravitiaWeatherYahooParserTest {

	private static BravitiaWeatherElement parse(String item) {
		// The yweather prefix is declared here so that the condition element in each item resolves
		// to the parser's namespace.
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>" + item + "</channel></rss>";
		// The bytes are encoded as ISO-8859-1 so that they match the encoding named in the XML
		// declaration.
		return BravitiaWeatherYahooParser.getInstance().parse(new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1))));
	}

	@Test
	public void everyCodeGivesAMappedBackgroundAndEveryBackgroundIsReached() {
		Set<String> reached = new HashSet<String>();
		for (int code = 0; code <= 47; code++) {
			String image = parse("<item><yweather:condition temp=\"20\" code=\"" + code + "\"/></item>").getImage();
			assertNotNull("code " + code + " gives " + image, BravitiaApplication.weatherImagesMap.get(image));
			reached.add(image);
		}
		// Set equality fails if any background in the map is reached by no code.
		assertEquals(BravitiaApplication.weatherImagesMap.keySet(), reached);
	}
}
