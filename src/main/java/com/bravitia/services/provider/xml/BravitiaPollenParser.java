/*
 * Downloads an XML document from a URL and collects the id and medida attributes of each polen
 * element directly under medidas into an insertion-ordered map. One lazily created shared instance
 * does the work; parse is synchronized because the start and end listeners pass values through the
 * instance fields id and mesure.
 */
package com.bravitia.services.provider.xml;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BravitiaPollenParser {

    private final static String TAG = BravitiaPollenParser.class.getSimpleName();

    private static BravitiaPollenParser INSTANCE = null;

    private String id;
    /**
     * Written by the start listener and read by the end listener of the same element; meaningful
     * only within one parse call.
     */
    private String mesure;

    private static synchronized BravitiaPollenParser createInstance(){
        return new BravitiaPollenParser();
    }

    public synchronized static BravitiaPollenParser getInstance(){
        if (INSTANCE == null){
            INSTANCE = createInstance();
        }
        return INSTANCE;
    }

    private BravitiaPollenParser(){}

    public synchronized Map<String, String> parse(URL url){

        // A LinkedHashMap keeps document order; a repeated id overwrites the earlier reading but
        // keeps its first position, and missing attributes put null keys or values.
        final Map<String, String> pollen = new LinkedHashMap<String, String>();

        InputStream is = null;

        try {
            is = url.openStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        RootElement root = new RootElement("medidas");
        Element poll = root.getChild("polen");

        poll.setElementListener(new ElementListener() {
            public void end() {
                pollen.put(id, mesure);
            }
            public void start(Attributes attributes) {
                if (attributes != null) {
                    id = attributes.getValue("id");
                    mesure = attributes.getValue("medida");
                }
            }
        });

        try {
            // Errors are logged and whatever was collected before the failure is returned.
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);

        } catch (SAXException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        return pollen;
    }
}
