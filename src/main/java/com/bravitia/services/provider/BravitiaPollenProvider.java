/*
 * Fetches pollen readings for the URL set on it and hands the resulting map to an
 * IBravitiaPollenProvider; it registers itself as its own data handler and keeps no cache.
 */
package com.bravitia.services.provider;

import android.content.Context;

import com.dormedor.aam.services.provider.ILIDataProvider;
import com.dormedor.aam.services.provider.LIDataProvider;
import com.bravitia.services.provider.xml.BravitiaPollenParser;

import java.net.URL;
import java.util.Map;

import org.xml.sax.InputSource;

public class BravitiaPollenProvider extends LIDataProvider implements ILIDataProvider {

    private IBravitiaPollenProvider pollenHandler;

    public BravitiaPollenProvider (Context context){
        super(context);
        setDataHandler(this);
    }

    @Override
    protected Object process(InputSource data) {
        // Ignores the InputSource passed in: the parser opens getUrl() itself and reads the
        // document from there.
        return BravitiaPollenParser.getInstance().parse(this.getUrl());
    }

    @Override
    protected Object getFromCache() {
        return null;
    }

    @Override
    protected void storeOnCache(Object data) {

    }

    @Override
    public void onPreData() {

    }

    @Override
    public void dataReady(Object data, URL sourceUrl) {

        if (pollenHandler != null) {
            // The unchecked cast relies on process having returned the parser's Map<String,
            // String>; with no handler set the data is dropped.
            pollenHandler.pollenDataready((Map<String, String>)data);
        }
    }

    @Override
    public void dataError(ErrorMessage msg) {
    }

    public IBravitiaPollenProvider getPollenHandler() {
        return pollenHandler;
    }

    public void setPollenHandler(IBravitiaPollenProvider handler) {
        this.pollenHandler = handler;
    }
}
