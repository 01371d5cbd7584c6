/*
 * Extends the Honeycomb helper with icon setting and a themed context from the platform ActionBar,
 * which the refresh progress view is inflated with. The background can be set at most once per
 * helper instance; later calls are logged and ignored.
 */
package com.dormedor.aam.actionBar;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {

	private static final String CLASSTAG = ActionBarHelperICS.class.getSimpleName();

	/**
	 * Becomes true after the first background call, even when that call passed null.
	 */
	private boolean hasBackground = false;
	
	protected ActionBarHelperICS(Activity activity) {
		super(activity);
	}

	@Override
	protected Context getActionBarThemedContext() {
		// Inflating with the bar's themed context gives the progress view the bar's theme rather
		// than the activity's.
		return mActivity.getActionBar().getThemedContext();
	}
	
	@Override
	public void setIcon(Drawable icon) {
		getActionBar().setIcon(icon);
	}

	@Override
	public void setIcon(int resource) {
		getActionBar().setIcon(resource);
	}
	
	@Override
	public void setCustomView(View view) {
		getActionBar().setCustomView(view);
		getActionBar().setDisplayShowCustomEnabled(true);
	}
	
	@Override
	public void setCustomView(View view, ActionBar.LayoutParams layoutParams) {
		getActionBar().setCustomView(view, layoutParams);
		getActionBar().setDisplayShowCustomEnabled(true);
	}
	
	@Override
	public void setCustomView(int resId) {
		getActionBar().setCustomView(resId);
		getActionBar().setDisplayShowCustomEnabled(true);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		if(!hasBackground){
			super.setBackgroundDrawable(background);
			hasBackground = true;
		} else {
			Log.d(CLASSTAG, "ActionBar: ActionBar already had background.");
		}
	}
}
