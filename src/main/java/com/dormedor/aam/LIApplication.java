/*
 * Application subclass that sets up shared app-wide state when the process starts and keeps it for
 * every screen. onCreate runs a fixed chain: it loads the config from app.xml, turns on debug
 * logging, picks a locale, loads a font, and builds the analytics, auth and notification classes
 * named in the config through reflection. initConfig must run first, because the later steps read
 * config and several of them dereference it without a null check. Screens share a selected item
 * list, a position in it and a string params map through the getters and setters.
 */
package com.dormedor.aam;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.dormedor.aam.activity.preference.LIPreferencesActivity;
import com.dormedor.aam.analysis.ILIAnalyticsManager;
import com.dormedor.aam.analysis.LIAnalyticsManager;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.security.ILIAuthManager;
import com.dormedor.aam.security.LIAuthManager;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base application class.
 * A subclass can be used instead, declared in the AndroidManifest.xml
 */
public class LIApplication extends Application {
	public static final String CLASSTAG = LIApplication.class.getSimpleName();

	//Intent categories
	public static final String INTENT_CATEGORY_ORIENTATION_UNSPECIFIED = ".category.unspecified";
	public static final String INTENT_CATEGORY_ORIENTATION_NOCHANGE = ".category.nochange";
	public static final String INTENT_CATEGORY_ORIENTATION_LANDSCAPE = ".category.landscape";
    public static final String INTENT_CATEGORY_ORIENTATION_LANDSCAPE_FULLSCREEN = ".category.landscapefullscreen";
	public static final String INTENT_CATEGORY_ORIENTATION_PORTRAIT = ".category.portrait";
	
    //Bundle extras
    public static final String ITEMS = "items";
    public static final String POSITION = "position";
    
    //Bundle parameters
    public static final String PARAM_VERSION_CODE = "versionCode";
    public static final String PARAM_DEVICE = "device";
    
    //Fragment extras
    public static final String VIEW_DEFINITION = "view_definition";
    public static final String TAB_LABEL = "tab_label";
    public static final String TAB = "tab";
    
    public static final String ATTACHED_FRAGMENTS = "attachedFragments";
    public static final String HIDDEN_FRAGMENTS = "hiddenFragments";

	/**
	 * Loaded once by initConfig; the logging, locale, font and delegate steps all read it.
	 */
	private LIConfig config = null;
	/**
	 * Set by initLocalization and reapplied by checkLocalization whenever the system configuration
	 * changes.
	 */
	private Locale locale = null;
	private Typeface appTypeFace = null;
	/**
	 * Together with itemPosition this picks the item that getItem returns; clearItemArray resets
	 * both.
	 */
	private LIListItem[] itemArray = null;
	private int itemPosition = 0;
	/**
	 * Key/value store for app parameters, also used by getVersionCode as a cache; setParams
	 * replaces the whole map.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A system configuration change can reset resources to the device locale, so the chosen
		// locale is applied again.
		checkLocalization();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Order matters: logging, locale, font and the delegates all depend on config being loaded
		// here first.
		initConfig();
		initLogs();
		initLocalization();
		initAppTypeFace();
		initAnalyticsDelegate();
		initAuthDelegate();
		initNotificationService();
		Log.d(CLASSTAG, "onCreateApplication");
	}

	/**
	 * Used for debugging purpose only
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(CLASSTAG, "onTerminateApplication");
	}

	/**
	 * Memory and internal cache deletion in case of low memory state
	 * 
	 *
	 */
	@Override
	public void onLowMemory() {
		// Both the memory cache and the internal cache are cleared before the framework handles
		// the low-memory event.
		LIFileManager.deleteCache(this, LIResourceManager.LIResourceCacheType.MEMORY);
		LIFileManager.deleteCache(this, LIResourceManager.LIResourceCacheType.INTERNAL_CACHE);
		super.onLowMemory();
	}

	/**
	 * Config initialization
	 * 
	 * 
	 */
	protected void initConfig() {
		// The null check makes a repeated call do nothing and keeps any config already stored
		// through setConfig.
		if (config == null) {
			config = LIResourceManager.getConfig(this, "app.xml");
			Log.d(CLASSTAG, "LIConfig(initConfig) is loaded, versionCode: " + config.getVersionCode());
		}
	}

	/**
	 * Logging initialization
	 * 
	 * 
	 */
	protected void initLogs() {
		if (config != null) {
			// Turns logging on or off for the whole app from the config's debug flag.
			Log.LOG = config.getDebugMode();
		}
	}

	/**
	 * Localization information initialization from the user preference or the
	 * system locale. If the system locale is not accepted by the config, the
	 * config's default locale is used
	 * 
	 * 
	 */
	protected void initLocalization() {
		// Runs only while no locale is chosen, so a locale set through setLocale beforehand is
		// kept.
		if (locale == null) {
			Locale deviceLocale = Locale.getDefault();
			String userPrefLanguage = LIPreferencesActivity.getLanguage(LIApplication.this);
			// A saved language wins only when it is non-empty and differs from the device
			// language; for example, device "en" and saved "fr" gives locale "fr". A saved
			// language equal to the device one falls through to the acceptance check below.
			if (LIUtils.hasValue(userPrefLanguage) && !deviceLocale.getLanguage().equals(userPrefLanguage)) {
				locale = new Locale(userPrefLanguage);
				Locale.setDefault(locale);
				Configuration conf = new Configuration();
				conf.locale = locale;
				getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
			} else {
				// If the config has no default locale, locale stays null, and checkLocalization
				// later does nothing.
				if (!config.isAcceptedLocale(deviceLocale)) {
					locale = config.getDefaultLocale();
					if (locale != null) {
						Locale.setDefault(locale);
						Configuration conf = new Configuration();
						conf.locale = locale;
						getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
						LIPreferencesActivity.setLanguage(LIApplication.this, locale.getLanguage());
					}
				} else {
					locale = deviceLocale;
					// The accepted device language is saved as the user preference, so the next
					// start sees it as the saved value.
					LIPreferencesActivity.setLanguage(LIApplication.this, locale.getLanguage());
				}
			}
		}
	}

	/**
	 * Set up a default font from the asset directory
	 * 
	 */
	private void initAppTypeFace() {
		if (appTypeFace == null) {
			// A missing font name is skipped; a font that fails to load is ignored, and
			// appTypeFace stays null.
			if ((config != null) && LIUtils.hasValue(config.getGenericTextFont())) {
				try {
					appTypeFace = Typeface.createFromAsset(getAssets(), config.getGenericTextFont());
				} catch (RuntimeException e) {
				}
			}
		}
	}

	/**
	 * Analytics handler initialization from the delegate class named in the
	 * config
	 * 
	 * 
	 */
	private void initAnalyticsDelegate() {
		String analyticsDelegate = config.getAnalyticsDelegate();
		if (LIUtils.hasValue(analyticsDelegate)) {
			// A name that lacks the package name is prefixed with it; for a package "a.b" and a
			// delegate ".Tracker", the class loaded is "a.b.Tracker".
			if (!analyticsDelegate.contains(getPackageName())) {
				analyticsDelegate = getPackageName().concat(analyticsDelegate);
			}
			try {
				Class<?> analyticsDelegateClass = Class.forName(analyticsDelegate);
				// The delegate class needs a public no-argument constructor; every listed
				// reflection failure is only logged, and no handler is set.
				Constructor<?> constructor = analyticsDelegateClass.getConstructor();
				ILIAnalyticsManager analyticsManager = (ILIAnalyticsManager) constructor.newInstance();
				LIAnalyticsManager.getInstance().setAnalyticsHandler(analyticsManager);
			} catch (ClassNotFoundException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (SecurityException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (NoSuchMethodException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (InstantiationException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (InvocationTargetException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Authentication handler initialization from the delegate class named in
	 * the config
	 * 
	 * 
	 */
	private void initAuthDelegate() {
		String authDelegate = config.getAuthDelegate();
		if (LIUtils.hasValue(authDelegate)) {
			try {
				// Unlike the analytics delegate, this name is used as it stands, so it must be the
				// fully qualified class name.
				Class<?> authDelegateClass = Class.forName(authDelegate);
				Constructor<?> constructor = authDelegateClass.getConstructor();
				ILIAuthManager authManager = (ILIAuthManager) constructor.newInstance();
				LIAuthManager.getInstance().setAuthHandler(authManager);
			} catch (ClassNotFoundException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (SecurityException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (NoSuchMethodException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (InstantiationException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (InvocationTargetException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Notification service initialization from the class named in the config;
	 * the instance is handed to startRunningService
	 * 
	 * 
	 */
	private void initNotificationService() {
		String nService = config.getNotificationService();
		if (LIUtils.hasValue(nService)) {
			try {
				Class<?> serviceClass = Class.forName(nService);
				Constructor<?> constructor = serviceClass.getConstructor();
				// The instance is created without a type check and passed on as a plain Object.
				Object service = constructor.newInstance();
				startRunningService(service);
			} catch (ClassNotFoundException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (SecurityException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (NoSuchMethodException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (InstantiationException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			} catch (InvocationTargetException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * This hook is empty here; a subclass overrides it to start the service instance built by
	 * initNotificationService.
	 */
	protected void startRunningService(Object service) {
	}

	/**
	 * Localization check
	 * 
	 * 
	 */
	private void checkLocalization() {
		// Reapplies the locale only when one was chosen and its language differs from the current
		// default.
		if ((locale != null) && (!locale.getLanguage().equals(Locale.getDefault().getLanguage()))) {
			Locale.setDefault(locale);
			Configuration conf = new Configuration();
			conf.locale = locale;
			getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Returns the version code as a string, read from the params cache or from the package
	 * manager; it stays "" if the package lookup fails.
	 */
	public String getVersionCode() {
		String versionCode = "";
		if (getAppParams().containsKey(PARAM_VERSION_CODE)) {
			versionCode = getAppParams().get(PARAM_VERSION_CODE);
		} else {
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionCode = Integer.toString(pInfo.versionCode);
				// Cached, so later calls skip the package manager; for versionCode 12 the map
				// holds "12".
				getAppParams().put(PARAM_VERSION_CODE, versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
			}
		}
		return versionCode;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public LIConfig getConfig() {
		return config;
	}

	public void setConfig(LIConfig config) {
		this.config = config;
	}

	public Typeface getAppTypeFace() {
		return appTypeFace;
	}

	public void setAppTypeFace(Typeface appTypeFace) {
		this.appTypeFace = appTypeFace;
	}

	public LIListItem[] getItemArray() {
		return itemArray;
	}

	public void setItemArray(LIListItem[] itemArray) {
		this.itemArray = itemArray;
	}

	/**
	 * The position is reset too, so a later array does not start at a stale index.
	 */
	public void clearItemArray() {
		this.itemArray = null;
		this.itemPosition = 0;
	}

	public int getItemPosition() {
		return itemPosition;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	/**
	 * Item getter based on item array and position
	 *
	 * @return existing or null item
	 */
	public LIListItem getItem() {
		LIListItem item = null;
		// The position is used as it stands, so it must lie between 0 and length-1 of the current
		// array.
		if (getItemArray() != null && getItemArray().length > 0) {
			item = getItemArray()[getItemPosition()];
		}
		return item;
	}

	public Map<String, String> getAppParams() {
		return params;
	}

	/**
	 * Replacing the map drops any cached version code, so the next getVersionCode reads it from
	 * the package manager again.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
