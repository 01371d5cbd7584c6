/*
 * Fetches an XML configuration through the LIDataProvider task and parses it into an LIConfig with
 * LIConfigParser. It caches the result only when it is newer than the config stored under
 * "app.xml". It registers itself as its own data handler, so the base class's onPostExecute lands
 * in dataReady here, which relays the config to configHandler. onPreData and dataError do nothing,
 * so callers learn of failures only as a null config. configHandler must be set before the task
 * runs, or the result is dropped.
 */
package com.dormedor.aam.services.provider;

import android.content.Context;

import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.provider.xml.LIConfigParser;
import com.dormedor.aam.util.Log;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LIConfigProvider extends LIDataProvider implements ILIDataProvider {

	private static final String CLASSTAG = LIConfigProvider.class.getSimpleName();

	private ILIConfigProvider configHandler;
	
	public LIConfigProvider(Context context) {
		
		super(context);
		
		this.setDataHandler(this);
	}
	
	@Override
	protected Object process(InputSource in) {
		
		LIConfigParser parser = new LIConfigParser();
		
		try {
			
			// Every parse exception is logged and turned into a null return, so the handler later
			// receives configDataReady(null, url).
			return parser.getConfig(getContext(), in);
			
		} catch (IOException e) {
			Log.e(CLASSTAG, e.getMessage());
		} catch (SAXException e) {
			Log.e(CLASSTAG, e.getMessage());
		} catch (ParserConfigurationException e) {
			Log.e(CLASSTAG, e.getMessage());
		}
		return null;
	}

	@Override
	protected LIConfig getFromCache() {
		
		LIConfig config = LIResourceManager.getConfig(getContext(), getCacheName());
		Log.d(CLASSTAG, "LIConfig(getFromCache) versionCode: " + (config != null ? config.getVersionCode() : "null"));
		return config;
		
	}

	@Override
	protected void storeOnCache(Object data) {
		
		if (data != null && data instanceof LIConfig) {
			
			LIConfig externalConfig = (LIConfig) data;
			// The comparison baseline is always the config cached under "app.xml", even when this
			// provider caches under a different name.
			LIConfig localConfig = LIResourceManager.getConfig(getContext(), "app.xml");
			
			Log.d(CLASSTAG, "LIConfig(storeOnCache) localVersion: " + (localConfig != null ? localConfig.getVersionCode() : "null") + 
					" externalVersion: " + externalConfig.getVersionCode());
			
			// Both codes default to 0. If the local code fails to parse, the exception skips the
			// external parse, leaving 0 < 0, so nothing is cached.
			int iLocalVersionCode = 0;
			int iExternalVersionCode = 0;
			try {
				if (localConfig != null) {
					iLocalVersionCode = Integer.parseInt(localConfig.getVersionCode());
				}
				iExternalVersionCode = Integer.parseInt(externalConfig.getVersionCode());
			} catch (NumberFormatException e) {
				Log.d(CLASSTAG, "LIConfig(storeOnCache) versionCode not a number");
			}
			
			// Worked examples: local "4" and external "5" gives 4 < 5, so the config is cached.
			// Equal codes are not cached. With no local config, the external one is always cached.
			if (localConfig == null || iLocalVersionCode < iExternalVersionCode) {
				Log.d(CLASSTAG, "LIConfig(storeOnCache) versionCode: " + externalConfig.getVersionCode());
				LIResourceManager.cacheConfig(getContext(), (LIConfig) data, getCacheName());
			}
		}
	}

	@Override
	public void onPreData() {
	}

	@Override
	public void dataReady(Object data, URL url) {
		
		if (configHandler != null) {
			
			// The cast assumes the base class produced an LIConfig or null, and null passes
			// straight through.
			configHandler.configDataReady((LIConfig) data, url);
		}
	}

	@Override
	public void dataError(ErrorMessage msg) {
		
	}

	public ILIConfigProvider getConfigHandler() {
		return configHandler;
	}

	public void setConfigHandler(ILIConfigProvider configHandler) {
		this.configHandler = configHandler;
	}
	
}
