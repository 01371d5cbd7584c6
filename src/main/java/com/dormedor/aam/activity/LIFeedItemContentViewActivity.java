package com.dormedor.aam.activity;

import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * LIFeedItemContentViewActivity
 */
public class LIFeedItemContentViewActivity extends LIFeedItemViewActivity {
	
	/** The Constant TYPE. */
	public static final String TYPE = ".activity.LIFeedItemContentViewActivity";

	/* (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIFeedItemViewActivity#getContent(com.dormedor.aam.model.list.feed.LIFeedItem)
	 */
	@Override
	protected String getContent(LIFeedItem feedItem) {

		// The empty string is the "nothing found" value. Each fallback below runs only while data
		// is still empty.
		String data = "";

		try {

			// Get content source
			String source = getContentSource(feedItem);
			
			// Get content from asset file first
			data = getContentAssetFile(source);

			// Get content from HTTP source
			if (!LIUtils.hasValue(data) && LIUtils.hasValue(source)) {
				
				data = getContentData(source);
			}
			
			// Set data
			if (feedItem != null && LIUtils.hasValue(data)) {
				
				// Caches the fetched content on the item. The default text from the superclass is
				// never stored this way.
				feedItem.setContent(data);
			}
			
		} catch (MalformedURLException e) {
			
			// Only a malformed URL is caught here. The fallback below then supplies the default
			// content.
			Log.e(LIFeedItemContentViewActivity.TYPE, e.getMessage());
		}

		// Set content-text
		if (!LIUtils.hasValue(data)) {
			// By default
			data = super.getContent(feedItem);
		}
		
		return data;
	}

	/**
	 * Gets the content data.
	 *
	 * @param source the source
	 * @return the content data
	 * @throws MalformedURLException the malformed url exception
	 */
	protected String getContentData(String source) throws MalformedURLException {

		String data = "";

		// Returns empty when detached, which also avoids a network read after the screen is gone.
		if (getActivityContainer() != null) {

			// Load content
			data = LIUtils.readResponse(new URL(source), getSourceEncoding());
		}

		return data;
	}
	
	/**
	 * Gets the content source.
	 *
	 * @param feedItem the feed item
	 * @return the content source
	 */
	protected String getContentSource(LIFeedItem feedItem) {
		
		String source = "";
		
		if (getActivityContainer() != null) {

			if (feedItem != null) {

				// Lookup order is the item's own source, then its link, then the view definition's
				// source.
				if (LIUtils.hasValue(feedItem.getSource())) {
					// Feed source
					source = feedItem.getSource();
					
				} else if (LIUtils.hasValue(feedItem.getLinkURL())) {
					// Feed link
					source = feedItem.getLinkURL();
					
				} else {
					// From definition (fallback)
					source = getSource();
				}
			
			} else {
				// From definition
				source = getSource();
			}
		}
		
		return source;
	}
	
	/**
	 * Gets the content assets file.
	 *
	 * @param source the source
	 * @return the content assets file
	 */
	private String getContentAssetFile(String source) {
		
		String data = "";
		
		if (LIUtils.hasValue(source)) {
			
			// Asset file?
			String assetFile = source.replaceAll("file:///android_asset/", "");
			
			try {
				
				if (getActivityContainer() != null) {
					
					// Load asset file content
					InputStream stream = getActivityContainer().getAssets().open(assetFile);
					data = LIUtils.readStream(stream);
				}
					
			} catch (IOException e1) {
				
				// A missing asset is expected for remote sources, so it is logged at debug level
				// and the HTTP path is tried.
				Log.d(LIFeedItemContentViewActivity.TYPE, e1.getMessage());
			}	
		}
		
		return data;
	}

	/* (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIFeedItemViewActivity#refresh()
	 */
	@Override
	public void refresh() {
		super.refresh();
	}
}
