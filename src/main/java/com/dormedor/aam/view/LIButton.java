/*
 * Button whose constructor picks a typeface: the application-wide one from LIApplication, or, when
 * the "ttf_name" attribute in the app's own namespace has a value and that asset loads, the named
 * font file instead.
 */
package com.dormedor.aam.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.util.LIUtils;

public class LIButton extends Button {

	public LIButton(Context context, AttributeSet ats) {
		super(context, ats);
		// The context is cast to Activity, so this button can only be inflated with an Activity
		// context.
		Typeface font = ((LIApplication) ((Activity) context).getApplication()).getAppTypeFace();
		String ttfName = ats.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "ttf_name");
        if (LIUtils.hasValue(ttfName)) {
        	try {
            	font = Typeface.createFromAsset( getContext().getAssets(), ttfName);
			} catch (RuntimeException e) {
				// Do nothing
			}
        }
        // The typeface is left unchanged when neither source gave a font.
        if (font != null) {
        	setTypeface(font);
        }
	}
}
