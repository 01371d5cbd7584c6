/*
 * Feed loader that parses its source with LIFeedParser. It reads from the app's assets when the
 * source names an asset path and falls back to the HTTP fetch otherwise. Cache reads and writes go
 * through LIResourceManager under getCacheName, but the constructor turns caching off, so callers
 * must enable it.
 */
package com.dormedor.aam.services.loader;

import android.content.Context;

import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.provider.xml.LIFeedParser;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LIFeedLoader extends LIDataLoader {
	
	private static final String CLASSTAG = LIFeedLoader.class.getSimpleName();

	public LIFeedLoader(Context context) {
		super(context);
		setCacheEnabled(false);
	}
	
	@Override
	protected Object process(InputSource is) {
		Object o = null;
		try {
			LIFeedParser parser = new LIFeedParser();
			o = parser.getFeed(is);
		} catch (IOException e) {
			Log.e(CLASSTAG , e.getMessage(), e);
			// Any parse failure yields a null result with message set to ERROR.
			message = ErrorMessage.ERROR;
		} catch (SAXException e) {
			Log.e(CLASSTAG , e.getMessage(), e);
			message = ErrorMessage.ERROR;
		} catch (ParserConfigurationException e) {
			Log.e(CLASSTAG , e.getMessage(), e);
			message = ErrorMessage.ERROR;
		}
		return o;
	}
	
	
	@Override
	protected InputStream getInputStream(String source) throws IOException {
		InputStream is = null;
		try {
			if (LIUtils.hasValue(source)) {
				String assetFile = source.toString().replaceAll("file:/android_asset/", "")
						.replaceAll("file://android_asset/", "").replaceAll("file:///android_asset/", "");
				is = getContext().getAssets().open(assetFile);
			}
		} catch (IOException e) {
			is = null;
		}
		
		// When the asset cannot be opened, the same source is fetched through the HTTP client
		// instead.
		if (is==null) {
			is = super.getInputStream(source);
		}
		
		return is;
	}
	
	
	@Override
	protected Object getFromCache() {
		return LIResourceManager.getFeed(getContext(), getCacheName());
	}


	@Override
	protected void storeOnCache(Object data) {
		// Results of any other type are silently not cached.
		if (data!=null && data instanceof LIFeed) {
			LIResourceManager.cacheFeed(getContext(), (LIFeed) data, getCacheName());
		}
	}

}
