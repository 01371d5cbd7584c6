package com.dormedor.aam.services.manager;

import android.content.Context;

import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.services.provider.ILIConfigProvider;
import com.dormedor.aam.services.provider.LIConfigProvider;
import com.dormedor.aam.util.LIUtils;

/**
 * LIConfigManager handles application's configuration file and it's update if
 * defined
 * 
 */
public class LIConfigManager {

	/**
	 * Shared across callers; every access goes through synchronized static methods.
	 */
	private static LIConfig config = null;

	/**
	 * Sets the stored {@link #config} to null forcing app's configuration to be reloaded when
	 * needed
	 */
	public static synchronized void clean() {
		config = null;
	}

	/**
	 * Retrieves application configuration from cache if it's available, and updates it asynchronously if LIConfig.updateUrl is defined
	 * 
	 * @param context The context of activity
	 * @return LIConfig An object which contains current's configuration data
	 * {@link LIConfig}
	 */
	public static synchronized LIConfig getConfig(Context context) {
		return getConfig(context, null);
	}

	/**
	 * Retrieves application configuration from cache if it's available, and updates it asynchronously if LIConfig.updateUrl is defined
	 * 
	 * @param context The context of activity
	 * @param configHandler If defined, it is handed to the config downloader, or configNoDownload is called when no update is started.
	 * @return LIConfig An object which contains current's configuration data
	 * {@link LIConfig}
	 */
	public static synchronized LIConfig getConfig(Context context, ILIConfigProvider configHandler) {

		// Always reloads app.xml from the resource manager, replacing any previously held config.
		config = LIResourceManager.getConfig(context, "app.xml");

		// The returned config is the cached one; the downloader runs asynchronously and the new
		// data only shows on a later call.
		if (config != null && LIUtils.hasValue(config.getUpdateURL())) {
			/* Start config updating if an update URL is set in config */
			LIConfigProvider configDownloader = new LIConfigProvider(context);
			configDownloader.setUrl(config.getUpdateURL());
			configDownloader.setCacheName("app.xml");
			// The cached copy has just been read, so the downloader is told to skip it and fetch
			// remotely, saving back under the same name.
			configDownloader.setIgnoreCache(true);
			configDownloader.setConfigHandler(configHandler);
			configDownloader.execute();
		} else if (configHandler != null) {
			// Tells the handler no update was started, either because the config is missing or it
			// has no update URL.
			configHandler.configNoDownload();
		}

		return config;
	}
}
