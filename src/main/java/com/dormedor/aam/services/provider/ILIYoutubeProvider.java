/*
 * Callback taking an LIYoutubeFeed paired with the URL it belongs to.
 */
package com.dormedor.aam.services.provider;

import com.dormedor.aam.model.list.youtube.LIYoutubeFeed;

import java.net.URL;

public interface ILIYoutubeProvider {

	public void youtubeDataReady(LIYoutubeFeed data, URL url);
	
}
