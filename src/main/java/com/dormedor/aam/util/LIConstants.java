/*
 * Shared constants for the app: package name, timeouts, intent and preference names, asset paths,
 * feed media types, menu item ids, and the placeholder tags used in HTML-formatted text.
 */
package com.dormedor.aam.util;

public class LIConstants {

    public static final String AAM_PACKAGE_NAME = "com.dormedor.aam";

    /**
     * Thirty seconds in milliseconds.
     */
    public static final int CONNECTION_TIMEOUT_IN_MS = 30000;
    /**
     * Android API level 11 is Honeycomb.
     */
    public static final int HONEYCOMB = 11;
    public static final int GRADIENT_COLOR_DIFF = 48;

    /**
     * Each of these begins with a dot and holds no package part.
     */
    public static final String INTENT_ACTION_VIEW_DEFINITION = ".model.config.LIViewDefinition";
    public static final String INTENT_ITEM_LIST = ".model.list.LIListItem";
    public static final String INTENT_ITEM_LIST_INDEX = ".model.list.LIListItem.index";
    public static final String INTENT_SEGMENTED_VIEW_ACTIVITY = ".activity.LISegmentedViewActivity";

    public static final String PREFERENCES_NAME = "AAMPreferences";
    public static final String PREFERENCES_LAST_TAB = "lastTab";

    /**
     * Android's URL prefix for files in the app's assets folder, so this prefix followed by
     * APP_FILE names app.xml there.
     */
    public static final String PATH_ASSETS_FILE = "file:///android_asset/";

    public static final String APP_FILE = "app.xml";
    
    /**
     * 4 × 1024 = 4096 bytes.
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024;
    
    public static final String FEED_ITEM_MEDIUM_IMAGE = "image";
    public static final String FEED_ITEM_MEDIUM_AUDIO = "audio";
    public static final String FEED_ITEM_MEDIUM_VIDEO = "video";
    public static final String FEED_ITEM_MEDIUM_YOUTUBE = "youtube";
    
    public static final int MENU_ITEM_GALLERY = 18;
    public static final int MENU_ITEM_CLOSE = 19;
    public static final int MENU_ITEM_FAV = 20;

    public static final String FAV_MAX_ITEMS = "favMaxItems";
    public static final String FAV_FEED_NAME = "favFeedName";

    // HTML FORMAT
    // DATE AND HOUR TAGS
    public static final String YEAR_TEXT_TAG = "${YEAR}";
    /**
     * Placeholders in the ${NAME} form; each constant holds the literal tag text to be found in a
     * string.
     */
    public static final String MONTH_TEXT_TAG = "${MON}";
    public static final String DAY_TEXT_TAG = "${DAY}";
    public static final String HOUR_TEXT_TAG = "${HOUR}";
    public static final String MINUTE_TEXT_TAG = "${MIN}";

    // FONT TAG
    public static final String FONT_TEXT_TAG = "${FONT}";
    /**
     * Pairs with FONT_TEXT_TAG, marking where a font section ends.
     */
    public static final String FONT_CLOSE_TEXT_TAG = "${FONT_CLOSE}";
}
