/*
 * Callback that LIConfigProvider invokes with each parsed LIConfig and its source URL.
 */
package com.dormedor.aam.services.provider;

import com.dormedor.aam.model.config.LIConfig;

import java.net.URL;

public interface ILIConfigProvider {

	public void configDataReady(LIConfig config, URL url);
	
	public void configNoDownload();
	
}
