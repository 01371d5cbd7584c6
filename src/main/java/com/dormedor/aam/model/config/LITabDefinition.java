/*
 * Describes one tab as a string attribute map, with accessors for title, icon, title text size and
 * view name. Lookups resolve device variants through getAttribute using the tablet flag set by
 * setTablet. That flag starts false, so the "-mobile" variant applies until it is set.
 */
package com.dormedor.aam.model.config;

import android.content.Context;

import com.dormedor.aam.util.LIUtils;

import java.io.Serializable;
import java.util.HashMap;

public class LITabDefinition implements Serializable {


    private static final long serialVersionUID = -3531237817401526828L;

    private static final String TITLE = "title";
    private static final String ICON = "icon";
    private static final String TITLE_TEXT_SIZE = "titleTextSize";
    private static final String VIEW_NAME = "view";

    /*
     * Vars
     */

    private HashMap<String, String> attributes = new HashMap<String, String>();

    private boolean isTablet;

    /*
     * Getters Setters
     */

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getTitle(Context context) {
        // The resolved title is passed, together with the context, to LIUtils.getI18NString to
        // produce the displayed text.
        return LIUtils.getI18NString(context, this.getAttribute(TITLE));
    }

    public String getTitle() {
        return this.getAttribute(TITLE);
    }

    public void setTitle(String title) {
        this.attributes.put(TITLE, title);
    }

    public int getTitleTextSize() {
        String textSize = this.getAttribute(TITLE_TEXT_SIZE);
        // A missing size yields 0, and a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return LIUtils.hasValue(textSize) ? Integer.parseInt(textSize) : 0;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.attributes.put(TITLE_TEXT_SIZE, Integer.toString(titleTextSize));
    }

    public String getViewName() {
        return this.getAttribute(VIEW_NAME);
    }

    public void setViewName(String viewName) {
        this.attributes.put(VIEW_NAME, viewName);
    }

    public String getIcon() {
        return this.getAttribute(ICON);
    }

    public void setIcon(String icon) {
        this.attributes.put(ICON, icon);
    }

    public String getAttribute(String key) {
        String value = null;

        if (getAttributes() != null) {
            // Same order as the view and config lookups ("-android", then the bare key), but every
            // device gets an override: "-tablet" on tablets and "-mobile" otherwise. With icon=a
            // and icon-mobile=b, a phone resolves "b" and a tablet resolves "a".
            value = getAttributes().get(key + "-android");

            if (!LIUtils.hasValue(value)) {
                value = getAttributes().get(key);
            }

            if (isTablet) {
                if (getAttributes().get(key + "-tablet") != null) {
                    value = getAttributes().get(key + "-tablet");
                }
            } else {
                if (getAttributes().get(key + "-mobile") != null) {
                    value = getAttributes().get(key + "-mobile");
                }
            }
        }

        return value;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }


}
