/*
 * Parses a YouTube feed from the inherited input with LIYoutubeParser and passes the result to
 * youtubeHandler. There is no caching: getFromCache always returns null and storeOnCache stores
 * nothing. onPreData and dataError do nothing, so dataReady is the only call that reaches the
 * handler.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;

import com.dormedor.aam.model.list.youtube.LIYoutubeFeed;
import com.dormedor.aam.services.provider.xml.LIYoutubeParser;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>Title: LIYoutubeProvider</p>
 *
 */
public class LIYoutubeProvider extends LIDataProvider implements ILIDataProvider {
	// Tag
	private static final String TAG = "LIYoutubeProvider";
	
	// Fields
	private ILIYoutubeProvider youtubeHandler;

	// Getters & Setters
	public ILIYoutubeProvider getYoutubeHandler() {
		return youtubeHandler;
	}
	public void setYoutubeHandler(ILIYoutubeProvider youtubeHandler) {
		this.youtubeHandler = youtubeHandler;
	}

	public LIYoutubeProvider(Context context){		
		super(context);
		setDataHandler(this);
	}
	
	@Override
	public void onPreData() {
		return;
	}
	
	@Override
	public void dataReady(Object data, URL url) {
		if(youtubeHandler != null){
			// The cast requires data to be an LIYoutubeFeed.
			youtubeHandler.youtubeDataReady((LIYoutubeFeed)data, url);
		}
	}

	@Override
	public void dataError(ErrorMessage error) {
		return;
	}
	
	@Override
	protected Object process(InputSource inputSource) {
		// Parser failures are logged and null is returned instead of an exception.
		Object object = null;
		
		final LIYoutubeParser youtubeParser = new LIYoutubeParser();
		
		try {			
			object = youtubeParser.getYoutubeFeed(inputSource);
		}
		catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		catch (SAXException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		catch (ParserConfigurationException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return object;
	}

	@Override
	protected Object getFromCache() {
		// Do nothing
		return null;
	}

	@Override
	protected void storeOnCache(Object data) {
		// Do nothing
		
	}
	
}
