/*
 * Describes one view as a string attribute map, exposing name, source, title and type through
 * getAttribute, along with a list of items and a tablet flag. The accessors resolve device
 * variants according to that flag, which starts false.
 */
package com.dormedor.aam.model.config;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LIViewDefinition implements Serializable {


    private static final long serialVersionUID = -1640253748093004641L;

    private static final String NAME = "name";
    private static final String SOURCE = "source";
    private static final String TITLE = "title";
    private static final String TYPE = "type";


    private Map<String, String> attributes;
    private List<LIListItem> listItems;
    private boolean isTablet;



    public LIViewDefinition() {
        // The default map is a LinkedHashMap, so attributes keep their insertion order; the
        // one-argument constructor adopts the given map itself and starts with an empty item list.
        this(new LinkedHashMap<String, String>());
    }

    public LIViewDefinition(Map<String, String> attributes) {
        super();
        this.attributes = attributes;
        this.listItems = new ArrayList<LIListItem>();
    }


    public String getName() {
        return this.getAttribute(NAME);
    }

    public void setName(String name) {
        // Setters write the bare key, so an existing "name-android" entry still takes precedence
        // in getName.
        this.attributes.put(NAME, name);
    }

    public String getSource() {
        return this.getAttribute(SOURCE);
    }

    public void setSource(String source) {
        this.attributes.put(SOURCE, source);
    }

    public String getTitle() {
        return this.getAttribute(TITLE);
    }

    public void setTitle(String title) {
        this.attributes.put(TITLE, title);
    }

    public String getType() {
        return this.getAttribute(TYPE);
    }

    public void setType(String type) {
        this.attributes.put(TYPE, type);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getAttribute(String key) {
        String value = null;

        if(getAttributes() != null) {
            // Takes "-android" first, otherwise the bare key; when isTablet is set, a non-null
            // "-tablet" value overrides both. There is no "-mobile" variant here, so with
            // title=Home and title-tablet=Start a phone gets "Home" and a tablet gets "Start".
            value = getAttributes().get(key + "-android");

            if (!LIUtils.hasValue(value)) {
                value = getAttributes().get(key);
            }

            if(isTablet) {
                if(getAttributes().get(key + "-tablet") != null) {
                    value = getAttributes().get(key + "-tablet");
                }
            }
        }

        return value;
    }

    /**
     * Replaces the live map, so the setters afterwards write into the passed map.
     */
    public void setAttributes(LinkedHashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public List<LIListItem> getListItems() {
        return listItems;
    }

    public void setListItems(List<LIListItem> listItems) {
        this.listItems = listItems;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

}
