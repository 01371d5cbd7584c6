/*
 * Loads a feed either from an app asset or from the inherited input stream, parses it with
 * LIFeedParser and reads and writes it through LIResourceManager's feed cache under getCacheName.
 * The constructor registers the provider as its own data handler. Its onPreData, dataReady and
 * dataError forward to feedHandler when one is set.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;

import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.provider.xml.LIFeedParser;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>Title: LIFeedProvider</p>
 *
 */
public class LIFeedProvider extends LIDataProvider implements ILIDataProvider {
	// Tag
	private static final String TAG = "LIFeedProvider";
		
	// Fields
	private ILIFeedProvider feedHandler;
		
	// Getters & Setters
	public ILIFeedProvider getFeedHandler() {
		return feedHandler;
	}	
	public void setFeedHandler(ILIFeedProvider feedHandler) {
		this.feedHandler = feedHandler;
	}
	
	public LIFeedProvider(Context context) {
		super(context);
		setDataHandler(this);
	}
	
	@Override
	protected InputStream getInputStream() throws IOException {
		InputStream inputStream = null;
		
		// Si en el valor viene asset devolvemos el Input desde el Assets, si no, vamos a la url
		try {
			if (LIUtils.hasValue(getUrl())) {
				// Removing the prefix turns an asset URL into an asset path, so
				// file:/android_asset/feeds/news.xml opens feeds/news.xml. Any other URL is tried
				// whole as an asset name. When open throws, inputStream is left null and the
				// inherited stream is used.
				String assetFile = getUrl().toString().replaceAll("file:/android_asset/", "");
				inputStream = getContext().getAssets().open(assetFile);
			}
		} catch (IOException e) {
			inputStream = null;
		}
		
		if (inputStream == null)
			inputStream = super.getInputStream();
			
		return inputStream;
	}

	@Override
	protected Object process(InputSource inputSource) {
		// Parser failures are logged and give null instead of an exception.
		Object object = null;
		LIFeedParser feedParser = new LIFeedParser();
		
		try {
			object = feedParser.getFeed(inputSource);

		} catch (IOException e){
			Log.e(TAG, e.getMessage(), e);
		} catch (SAXException e){
			Log.e(TAG, e.getMessage(), e);
		} catch (ParserConfigurationException e){
			Log.e(TAG, e.getMessage(), e);
		}
		
		return object;
	}

	@Override
	protected LIFeed getFromCache() {
		return LIResourceManager.getFeed(getContext(), getCacheName());
	}
	
	@Override
	protected void storeOnCache(Object data) {
		// The cast requires data to be an LIFeed.
		LIResourceManager.cacheFeed(getContext(), (LIFeed) data, getCacheName());
	}

	@Override
	public void onPreData() {
		if (feedHandler != null) {
			feedHandler.onPreFeedData();
		}		
	}
	
	@Override
	public void dataReady(Object data, URL url) {
		if(feedHandler != null){
			feedHandler.feedDataReady((LIFeed) data, url);
		}
	}

	@Override
	public void dataError(ErrorMessage error) {
		if(feedHandler != null){
			feedHandler.feedDataError(error);
		}
	}	
}
