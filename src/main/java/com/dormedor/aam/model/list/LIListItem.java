/*
 * Models one entry of a configured list as a free-form map of string attributes. Convenience
 * getters and setters cover common keys such as title, subtitle, images, view and source. Reads go
 * through getAttribute, which picks among platform, language and tablet variants of a key. Setters
 * write only the plain key. The item can be passed in an Android Parcel as a Bundle of its
 * attributes.
 */
package com.dormedor.aam.model.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.util.LIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LIListItem implements Serializable, Parcelable {

	private static final long serialVersionUID = -3790148011656667242L;
	
	private Map<String, String> attributes = new HashMap<String, String>();

	// ATTRIBUTE NAMES
	private final static String TITLE = "title";
	private final static String SUBTITLE = "subtitle";
	private final static String THUMBNAIL = "thumbnail";
	private final static String IMAGE = "image";
	private final static String LEAD = "lead";
	private final static String VIEW = "view";
	private final static String SOURCE = "source";

	public LIListItem() {
		
	}
	
	public String getTitle(Context context) {
		// The title attribute is treated as the name of a string resource. When
		// LIUtils.getResourceID returns a non-zero id, the localized resource text is used;
		// otherwise the raw attribute is returned.
		int resId = LIUtils.getResourceID(context, getAttribute(TITLE), LIUtils.LIResourceType.STRING);
		return resId != 0 ? context.getResources().getString(resId)
				: getTitle();
	}

	public String getTitle() {
		return getAttribute(TITLE);
	}

	public void setTitle(String title) {
		attributes.put(TITLE, title);
	}

	public String getSubtitle() {
		return getAttribute(SUBTITLE);
	}

	public void setSubtitle(String subtitle) {
		attributes.put(SUBTITLE, subtitle);
	}

	public String getThumbnail() {
		return getAttribute(THUMBNAIL);
	}

	public void setThumbnail(String thumbnail) {
		attributes.put(THUMBNAIL, thumbnail);
	}

	public String getImage() {
		return getAttribute(IMAGE);
	}

	public void setImage(String image) {
		attributes.put(IMAGE, image);
	}

	public String getLead() {
		// Falls back to the subtitle when no lead has a value.
		return LIUtils.hasValue(getAttribute(LEAD)) ? getAttribute(LEAD)
				: getSubtitle();
	}

	public void setLead(String lead) {
		attributes.put(LEAD, lead);
	}
	
	public String getViewName() {
		return getAttribute(VIEW);
	}
	
	public String getViewName(Context context) {
		// The cast assumes the application context is an LIApplication. Its locale language
		// selects the "-lang" variant, and the tablet check selects the "-tablet" variant.
		return getAttribute(VIEW, LIUtils.isHoneycombTablet(context), ((LIApplication)context.getApplicationContext()).getLocale().getLanguage());
	}
	
	public void setViewName(String viewName) {
		attributes.put(VIEW, viewName);
	}
	
	public String getSource() {
		return getAttribute(SOURCE);
	}
	
	public void setSource(String source) {
		attributes.put(SOURCE, source);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
	
	/**
	 * Replaces the backing map rather than copying into it. Later setters then write into the
	 * caller's map.
	 */
	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	public String getAttribute(String key) {
		// Uses neither the language nor the tablet variant, so only the "-android" key and the
		// plain key are consulted.
		return getAttribute(key, false);
	}

	public String getAttribute(String key, boolean tablet) {
		return getAttribute(key, tablet, null);
	}

	/**
	 * Resolves in this order: the "-android" key, else the plain key; then a "-lang" key
	 * overrides, then a "-tablet" key overrides. For key "view", lang "es" and tablet true,
	 * "view-tablet" wins when it is present. Otherwise it falls to "view-langES", then
	 * "view-android" and finally "view".
	 */
	public String getAttribute(String key, boolean tablet, String lang) {
		String value = null;

		// Android-specific value first, then overridden by language and tablet variants
		if (getAttributes() != null) {
			value = getAttributes().get(key + "-" + "android");
			// A "-android" entry takes precedence over the plain key that setters write, so a
			// setter cannot override it.
			if (!LIUtils.hasValue(value)) {
				value = getAttributes().get(key);
			}
			// The language code is uppercased, so "es" looks up "key-langES". Any non-null entry
			// overrides, even an empty one.
			if (LIUtils.hasValue(lang) && getAttributes().get(key + "-" + "lang" + lang.toUpperCase()) != null) {
				value = getAttributes().get(key + "-" + "lang" + lang.toUpperCase());
			}
			if (tablet && getAttributes().get(key + "-" + "tablet") != null) {
				value = getAttributes().get(key + "-" + "tablet");
			}
		}

		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, final int flags) {
		Bundle b = new Bundle();
		for (String key : this.getAttributes().keySet()) {
			b.putString(key, this.getAttributes().get(key));
		}
		// The Parcel constructor reads back this single Bundle.
		dest.writeBundle(b);
	}

	public static final Parcelable.Creator<LIListItem> CREATOR = new Parcelable.Creator<LIListItem>() {
        public LIListItem createFromParcel(Parcel in) {
            return new LIListItem(in);
        }

        public LIListItem[] newArray(int size) {
            return new LIListItem[size];
        }
    };

	public LIListItem(Parcel in) {
		// Delegating to this() only runs field initialization, so the attributes map exists before
		// the keys are copied into it.
		this();
		Bundle b = in.readBundle();
		for (String key : b.keySet()) {
			getAttributes().put(key, b.getString(key));
		}
	}
}
