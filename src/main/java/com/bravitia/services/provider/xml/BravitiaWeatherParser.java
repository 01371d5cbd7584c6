/*
 * Downloads a weather XML reply from a URL and fills one BravitiaWeather from the data attributes
 * of elements under weather: city and pubDate inside forecast_information, and condition, temp_c,
 * humidity, icon and wind_condition inside current_conditions. Each android.sax listener writes
 * one field when its start tag is seen, so fields whose elements are absent keep their defaults.
 * One lazily created shared instance serves all callers and parse is synchronized.
 */
package com.bravitia.services.provider.xml;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.dormedor.aam.util.LIUtils;
import com.bravitia.model.list.BravitiaWeather;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BravitiaWeatherParser {

    private final static String TAG = BravitiaWeatherParser.class.getSimpleName();

    private static BravitiaWeatherParser INSTANCE = null;

    private static synchronized BravitiaWeatherParser createInstance(){
        return new BravitiaWeatherParser();
    }

    public synchronized static BravitiaWeatherParser getInstance(){
        if (INSTANCE == null){
            INSTANCE = createInstance();
        }
        return INSTANCE;
    }

    private BravitiaWeatherParser(){}

    public synchronized BravitiaWeather parse(URL url){

        // Final so the listeners can write into it; the same object is returned even when parsing
        // fails part way.
        final BravitiaWeather item = new BravitiaWeather();

        InputStream is = null;

        try {
            is = url.openStream();
        } catch (IOException e) {
            // If opening fails the stream stays null, and the finally block skips closing it.
            e.printStackTrace();
        }

        RootElement root = new RootElement("xml_api_reply");
        Element weather = root.getChild("weather");
        // android.sax matches only this exact path, so a city or pubDate placed elsewhere is not
        // read.
        Element information = weather.getChild("forecast_information");

        Element location  = information.getChild("city");
        location.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    item.setTitle(attributes.getValue("data"));
                }
            }
        });

        Element pubDate  = information.getChild("pubDate");
        pubDate.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // An empty or missing date leaves pubDate at its default instead of overwriting
                // it.
                if (attributes != null && LIUtils.hasValue(attributes.getValue("data"))) {
                    item.setPubDateString(attributes.getValue("data"));
                }
            }
        });

        Element current = weather.getChild("current_conditions");

        Element condition  = current.getChild("condition");
        condition.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    item.setCondition(attributes.getValue("data"));
                }
            }
        });

        Element temp  = current.getChild("temp_c");
        temp.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    // A value rejected by hasValueOr0 stores 0; if it lets through text like
                    // "21.5", Integer.parseInt throws NumberFormatException.
                    item.setTemp(LIUtils.hasValueOr0(attributes.getValue("data"))
                            ? Integer.parseInt(attributes.getValue("data")) : 0);
                }
            }
        });

        Element hum  = current.getChild("humidity");
        hum.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    item.setHumidity(attributes.getValue("data"));
                }
            }
        });

        Element icon  = current.getChild("icon");
        icon.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    // Stores the raw data attribute; no mapping to an image name happens here.
                    item.setImage(attributes.getValue("data"));
                }
            }
        });

        Element wind  = current.getChild("wind_condition");
        wind.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    item.setWind(attributes.getValue("data"));
                }
            }
        });


        try {
            // Reads the bytes as ISO-8859-1; IO and SAX failures are only logged, leaving item
            // partly filled.
            Xml.parse(is, Xml.Encoding.ISO_8859_1, root.getContentHandler());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);

        } catch (SAXException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Closing happens whether or not parsing succeeded; a close failure is also just
            // logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        return item;
    }
}
