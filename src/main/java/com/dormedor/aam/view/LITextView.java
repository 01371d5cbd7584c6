/*
 * Text view whose constructor applies the application-wide typeface, or the font asset named by
 * the "ttf_name" attribute in the app namespace when that loads. A failed asset load keeps the app
 * font.
 */
package com.dormedor.aam.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.util.LIUtils;

public class LITextView extends TextView {
	private static final String CLASSTAG = LITextView.class.getSimpleName();

	public LITextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Casting the application context rather than the context itself means any context type
		// works here.
		Typeface font = ((LIApplication) context.getApplicationContext()).getAppTypeFace();
		String ttfName = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "ttf_name");
        if (LIUtils.hasValue(ttfName)) {
        	try {
            	font = Typeface.createFromAsset( getContext().getAssets(), ttfName);
			} catch (RuntimeException e) {
				// Do nothing
			}
        }
        if (font != null) {
        	setTypeface(font);
        }
	}
}
