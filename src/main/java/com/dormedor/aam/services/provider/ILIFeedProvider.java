package com.dormedor.aam.services.provider;

import com.dormedor.aam.model.list.feed.LIFeed;

import java.net.URL;

/**
 * Callback set for feed loading, mirroring ILIDataProvider with a typed feed.
 */
public interface ILIFeedProvider {

	/**
	 * This method is executed when the feed procession starts
	 */
	public void onPreFeedData();
	
	/**
	 * This method is executed when the feed procession finished 
	 * to get all data on a file
	 *  
	 * @param data data that return at processing the file
	 * @param url the url where the file was found to be processed
	 */
	public void feedDataReady(LIFeed data, URL url);
	
	/**
	 * This method is ejecuted if an error ocurrs while proccesing the file
	 * 
	 * @param msg The message of the fail proccessing the file
	 */
	public void feedDataError(LIDataProvider.ErrorMessage msg);
	
}
