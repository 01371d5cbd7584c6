/*
 * Holds the app's configuration as a string attribute map, plus named view definitions, a default
 * and a search view definition, and a list of tab definitions. Some getters go through
 * getAttribute, which resolves the "-android" and "-tablet" variants of a key, while others read
 * the bare key only. Each put-based setter writes the bare key, so an existing "-android" entry
 * for the same key still wins wherever variants are resolved. The maps start as LinkedHashMaps,
 * keeping insertion order, and the collection setters adopt the caller's object rather than
 * copying it.
 */
package com.dormedor.aam.model.config;

import android.content.Context;

import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class LIConfig implements Serializable {


    private static final long serialVersionUID = -1199890813142117109L;


    private static final String TAG = "LIConfig";


    /*
     * Config attributes names
     */
    private static final String MAIN_VIEW = "mainView";
    private static final String ACTIVITY_VIEW_CLASS = "activityViewClass";
    private static final String ACTIVITY_MAIN_VIEW_CLASS = "activityMainViewClass";
    private static final String DEBUG_MODE = "debugMode";
    private static final String VERSION_CODE = "versionCode";
    private static final String DEFAULT_LOCALE = "defaultLocale";
    private static final String ACCEPTED_LOCALES = "acceptedLocales";
    private static final String UPDATE_URL = "updateURL";
    private static final String INFO_VIEW = "infoView";
    private static final String AUTH_DELEGATE = "authDelegate";
    private static final String ANALYTICS_DELEGATE = "analyticsDelegate";
    private static final String PREFERENCES_VIEW = "preferencesView";

    private static final String SPLASH_SCREEN_ORIENTATION = "splashScreenOrientation";
    private static final String SPLASH_TIME = "splashTime";
    private static final String SPLASH_ANIMATION_IN = "splashViewAnimationIn";
    private static final String SPLASH_ANIMATION_OUT = "splashViewAnimationOut";
    private static final String GENERIC_TEXT_FONT = "genericTextFont";

    private static final String NOTIFICATION_SERVICE = "notificationService";

    /*
     *   Config vars
     */

    private LIViewDefinition defaultViewDefinition;
    private LIViewDefinition searchViewDefinition;

    private HashMap<String, String> attributes = new LinkedHashMap<String, String>();
    private HashMap<String, LIViewDefinition> viewDefinitions = new LinkedHashMap<String, LIViewDefinition>();
    private List<LITabDefinition> tabDefinitions = new ArrayList<LITabDefinition>();


    /*
     * Methods
     */

    public String getMainView() {
        // Reads only the bare mainView key and maps a value without content to null;
        // getMainView(Context) instead resolves the "-android" and "-tablet" variants.
        if (LIUtils.hasValue(attributes.get(MAIN_VIEW)))
            return attributes.get(MAIN_VIEW);
        else
            return null;
    }

    public String getMainView(Context context) {
        String mainView = null;

        // Tablet variants are considered only when LIUtils.isHoneycombTablet reports a tablet for
        // this context.
        mainView = getAttribute(MAIN_VIEW, LIUtils.isHoneycombTablet(context));

        return mainView;
    }

    public String getActivityViewClass() {
        if (LIUtils.hasValue(attributes.get(ACTIVITY_VIEW_CLASS)))
            return attributes.get(ACTIVITY_VIEW_CLASS);
        else
            return null;
    }

    public String getActivityMainViewClass() {
        if (LIUtils.hasValue(attributes.get(ACTIVITY_MAIN_VIEW_CLASS)))
            return attributes.get(ACTIVITY_MAIN_VIEW_CLASS);
        else
            return null;
    }

    public boolean getDebugMode() {
        // Boolean.parseBoolean accepts only "true", ignoring case, so "TRUE" enables debug mode
        // while "yes" or "1" leave it off.
        if (LIUtils.hasValue(attributes.get(DEBUG_MODE)))
            return Boolean.parseBoolean(attributes.get(DEBUG_MODE));
        else
            return false;
    }

    public String getVersionCode() {
        if (LIUtils.hasValue(attributes.get(VERSION_CODE)))
            return attributes.get(VERSION_CODE);
        else
            return null;
    }

    public void setVersionCode(int verionCode) {
        attributes.put(VERSION_CODE, String.valueOf(verionCode));
    }

    public Locale getDefaultLocale() {
        if (LIUtils.hasValue(attributes.get(DEFAULT_LOCALE)))
            return new Locale(attributes.get(DEFAULT_LOCALE));
        else
            return null;
    }

    public boolean isAcceptedLocale(Locale locale) {
        if (LIUtils.hasValue(attributes.get(ACCEPTED_LOCALES))) {
            // acceptedLocales is a pipe-separated list matched on language only. "EN|es" accepts a
            // locale of es_ES because each token is lowercased before it is compared with
            // getLanguage(). A missing list accepts nothing.
            StringTokenizer st = new StringTokenizer(attributes.get(ACCEPTED_LOCALES), "|");
            while (st.hasMoreTokens()) {
                String language = st.nextToken().toLowerCase();
                if (language.equals(locale.getLanguage()))
                    return true;
            }
        }

        return false;
    }

    public URL getUpdateURL() {
        // Any parse failure is logged and swallowed, so callers see null both for a missing and
        // for a malformed update URL.
        try {
            if (LIUtils.hasValue(attributes.get(UPDATE_URL)))
                return new URL(attributes.get(UPDATE_URL));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    public void setUpdateURL(URL url) {
        // Stored as its string form and parsed again on each getUpdateURL call.
        attributes.put(UPDATE_URL, url.toString());
    }

    public String getInfoView() {
        // Reads the bare key directly, without variant resolution or the value check the other
        // getters apply.
        return attributes.get(INFO_VIEW);
    }

    public void setInfoView(String infoView) {
        attributes.put(INFO_VIEW, infoView);
    }

    public String getAuthDelegate() {
        return getAttribute(AUTH_DELEGATE);
    }

    public void setAuthDelegate(String authDelegate) {
        attributes.put(AUTH_DELEGATE, authDelegate);
    }

    public String getAnalyticsDelegate() {
        return getAttribute(ANALYTICS_DELEGATE);
    }

    public void setAnalyticsDelegate(String analyticsDelegate) {
        attributes.put(ANALYTICS_DELEGATE, analyticsDelegate);
    }

    public String getPreferencesView() {
        return getAttribute(PREFERENCES_VIEW);
    }

    public void setPreferencesView(String preferencesView) {
        attributes.put(PREFERENCES_VIEW, preferencesView);
    }

    public HashMap<String, LIViewDefinition> getViewDefinitions() {
        return viewDefinitions;
    }

    public LIViewDefinition getViewDefinition(String name) {

        // Returns null for a null name as well as for a name with no entry.
        if (viewDefinitions != null && name != null) {
            return viewDefinitions.get(name);
        } else {
            return null;
        }
    }

    public void setViewDiefinitions(HashMap<String, LIViewDefinition> viewDiefinitions) {
        // The passed map becomes the live store, so later changes the caller makes to it show
        // through getViewDefinition.
        this.viewDefinitions = viewDiefinitions;
    }

    public LIViewDefinition getDefaultViewDefinition() {
        return defaultViewDefinition;
    }

    public void setDefaultViewDiefinition(LIViewDefinition viewDefinition) {
        this.defaultViewDefinition = viewDefinition;
    }

    public LIViewDefinition getSearchViewDefinition() {
        return searchViewDefinition;
    }

    public void setSearchViewDiefinition(LIViewDefinition viewDefinition) {
        this.searchViewDefinition = viewDefinition;
    }

    public List<LITabDefinition> getTabDefinitions() {
        return tabDefinitions;
    }

    public void setTabDefinitions(List<LITabDefinition> tabDefinitions) {
        this.tabDefinitions = tabDefinitions;
    }

    public String getSplashScreenOrientation(Context context) {
        String splashOrientation = null;
        splashOrientation = getAttribute(SPLASH_SCREEN_ORIENTATION, LIUtils.isHoneycombTablet(context));
        return splashOrientation;
    }

    public void setSplashScreenOrientation(String splashScreenOrientation) {
        attributes.put(SPLASH_SCREEN_ORIENTATION, splashScreenOrientation);
    }

    public String getSplashTime() {
        return getAttribute(SPLASH_TIME);
    }

    public void setSplashTime(String splashTime) {
        attributes.put(SPLASH_TIME, splashTime);
    }

    public String getSplashViewAnimationIn() {
        return getAttribute(SPLASH_ANIMATION_IN);
    }

    public String getSplashViewAnimationOut() {
        return getAttribute(SPLASH_ANIMATION_OUT);
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Never applies tablet overrides; use the two-argument form for device-specific values.
     */
    public String getAttribute(String key) {
        return getAttribute(key, false);
    }

    public String getAttribute(String key, boolean tablet) {
        String value = null;

        if (getAttributes() != null) {
            // Resolution order is the "-android" variant if LIUtils.hasValue accepts it, otherwise
            // the bare key; then, for tablets, a non-null "-tablet" variant overrides both. With
            // splashTime=3, splashTime-android=2 and splashTime-tablet=4,
            // getAttribute("splashTime", false) returns "2" and getAttribute("splashTime", true)
            // returns "4".
            value = getAttributes().get(key + "-android");

            if (!LIUtils.hasValue(value)) {
                value = getAttributes().get(key);
            }

            if (tablet) {
                // Only null is tested here, so an empty "-tablet" value still replaces the
                // resolved one.
                if (getAttributes().get(key + "-tablet") != null) {
                    value = getAttributes().get(key + "-tablet");
                }
            }
        }

        return value;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        // Replaces the map wholesale. Passing null makes getAttribute return null for every key,
        // while getters that read attributes directly would throw NullPointerException.
        this.attributes = attributes;
    }

    public String getGenericTextFont() {
        return getAttribute(GENERIC_TEXT_FONT);
    }

    public void setGenericTextFont(String fontName) {
        attributes.put(GENERIC_TEXT_FONT, fontName);
    }

    public String getNotificationService() {
        return getAttribute(NOTIFICATION_SERVICE);
    }

    public void setNotificationService(String notificationService) {
        attributes.put(NOTIFICATION_SERVICE, notificationService);
    }

}
