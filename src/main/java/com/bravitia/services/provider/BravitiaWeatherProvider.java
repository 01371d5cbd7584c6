/*
 * Turns a weather feed into a BravitiaWeatherElement and passes it to an IBravitiaWeatherProvider;
 * it registers itself as its own data handler, keeps nothing cached and ignores errors.
 */
package com.bravitia.services.provider;

import android.content.Context;

import com.dormedor.aam.services.provider.ILIDataProvider;
import com.dormedor.aam.services.provider.LIDataProvider;
import com.bravitia.model.list.BravitiaWeatherElement;
import com.bravitia.services.provider.xml.BravitiaWeatherYahooParser;

import java.net.URL;

import org.xml.sax.InputSource;

public class BravitiaWeatherProvider extends LIDataProvider implements ILIDataProvider {

    private IBravitiaWeatherProvider weatherHandler;

    public BravitiaWeatherProvider (Context context){
        super(context);
        setDataHandler(this);
    }

    @Override
    protected Object process(InputSource data) {
        // Unlike the pollen provider, this parses the stream it is given rather than opening the
        // URL again.
        return BravitiaWeatherYahooParser.getInstance().parse(data);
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

        if (weatherHandler != null) {
            // The cast matches what process returns; with no handler set the result is dropped.
            weatherHandler.weatherDataready((BravitiaWeatherElement)data);
        }
    }

    @Override
    public void dataError(ErrorMessage msg) {
    }

    public IBravitiaWeatherProvider getWeatherHandler() {
        return weatherHandler;
    }

    public void setWeatherHandler(IBravitiaWeatherProvider handler) {
        this.weatherHandler = handler;
    }
}
