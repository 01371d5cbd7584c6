/*
 * Parses an RSS weather feed from an InputSource into a BravitiaWeatherElement: the location city
 * becomes the title, the item's condition gives the temperature and an image name, the atmosphere
 * gives humidity and the wind element gives speed. Namespaced children are matched by the weather
 * namespace URI plus local name. One lazily created shared instance serves all callers and parse
 * is synchronized.
 */
package com.bravitia.services.provider.xml;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.dormedor.aam.util.Log;
import com.bravitia.model.list.BravitiaWeatherElement;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BravitiaWeatherYahooParser{

    private final static String TAG = BravitiaWeatherYahooParser.class.getSimpleName();

    private static BravitiaWeatherYahooParser INSTANCE = null;

    private static synchronized BravitiaWeatherYahooParser createInstance(){
        return new BravitiaWeatherYahooParser();
    }

    public synchronized static BravitiaWeatherYahooParser getInstance(){
        if (INSTANCE == null){
            INSTANCE = createInstance();
        }
        return INSTANCE;
    }

    private BravitiaWeatherYahooParser(){}

    public synchronized BravitiaWeatherElement parse(InputSource data){

        // Final so the listeners can fill it; it is returned even after a logged IO or SAX
        // failure.
        final BravitiaWeatherElement item = new BravitiaWeatherElement();

        RootElement root = new RootElement("rss");
        Element channel = root.getChild("channel");
        // location sits directly under channel, outside item, so it is matched there.
        Element loc  = channel.getChild("http://xml.weather.yahoo.com/ns/rss/1.0", "location");
        loc.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    item.setTitle(attributes.getValue("city"));
                }
            }
        });

        Element cond = channel.getChild("item").getChild("http://xml.weather.yahoo.com/ns/rss/1.0", "condition");
        cond.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    // temp is stored before the code is read, so a bad code still leaves the
                    // temperature set; a missing or non-numeric temp or code throws
                    // NumberFormatException, which the catches below do not handle.
                    item.setTemp(Integer.parseInt(attributes.getValue("temp")));

                    int codigo = Integer.parseInt(attributes.getValue("code"));

                    // && binds tighter than ||, so this reads as 32 to 34, or 36; the ranges in
                    // this chain do not overlap, so each code has exactly one branch.
                    if (codigo >= 32 && codigo <= 34 || codigo == 36){
                        item.setImage("sunny");
                    }
                    else if (codigo >= 19 && codigo <= 22){
                        item.setImage("fog");
                    }
                    else if (codigo >= 13 && codigo <= 18|| codigo == 35 || codigo == 43 || codigo == 46|| codigo == 7 || codigo == 41){
                        item.setImage("snow");
                    }
                    else if (codigo == 31 || codigo == 44){
                        item.setImage("mostly_sunny");
                    }
                    else if (codigo >= 27 && codigo <= 28){
                        item.setImage("mostly_cloudy");
                    }
                    else if (codigo >= 8 && codigo <= 12){
                        item.setImage("rain");
                    }
                    else if ( codigo == 5 || codigo == 6 || codigo == 40){
                        item.setImage("chance_of_rain");
                    }
                    else if ( codigo == 42 ){
                        item.setImage("chance_of_snow");
                    }
                    else if (codigo >= 24 && codigo <= 26 || codigo >= 29 && codigo <= 30){
                        item.setImage("cloudy");
                    }
                    else if (codigo == 23){
                        item.setImage("storm");
                    }
                    else if (codigo >= 37 && codigo <= 39){
                        item.setImage("chance_of_storm");
                    }
                    else if (codigo >= 3 && codigo <= 4 || codigo == 45){
                        item.setImage("thunderstorm");
                    }
                    else if (codigo == 47){
                        item.setImage("chance_of_tstorm");
                    }
                    else{
                        // Any code not matched above, such as 0 to 2, above 47 or negative, also
                        // gets thunderstorm.
                        item.setImage("thunderstorm");
                    }
                }
            }
        });

        Element atmos = channel.getChild("http://xml.weather.yahoo.com/ns/rss/1.0", "atmosphere");
        atmos.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    item.setHumidity(attributes.getValue("humidity"));
                }
            }
        });

        Element wind = channel.getChild("http://xml.weather.yahoo.com/ns/rss/1.0", "wind");
        wind.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                if (attributes != null) {
                    // Only the speed attribute is kept; other wind attributes are ignored.
                    item.setWind(attributes.getValue("speed"));
                }
            }
        });

        try {
            // The stream is not closed here; IO and SAX failures are logged and the partly filled
            // item is returned.
            Xml.parse(data.getByteStream(), Xml.Encoding.ISO_8859_1, root.getContentHandler());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);

        } catch (SAXException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return item;
    }
}
