/*
 * Defines the common action bar API the app calls, with a factory that picks one implementation by
 * the running platform level. Activities forward their lifecycle callbacks (create, post-create,
 * options menu, destroy, title change) and their menu inflater lookup to the helper. The defaults
 * here do nothing or pass values through, and subclasses override only what their platform needs.
 */
package com.dormedor.aam.actionBar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public abstract class ActionBarHelper {
	protected Activity mActivity;
	
	public static ActionBarHelper createInstance(Activity activity) {
		// Ice Cream Sandwich and later get the ICS helper, Honeycomb levels get the Honeycomb
		// helper, and anything older gets the base helper that draws its own bar; e.g. level 12 is
		// at least Honeycomb but below ICS, so it gets the Honeycomb helper.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new ActionBarHelperICS(activity)
				: Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ActionBarHelperHoneycomb(
						activity) : new ActionBarHelperBase(activity);
	}

	protected ActionBarHelper(Activity activity) {
		this.mActivity = activity;
	}
	
	public void onCreate(Bundle savedInstanceState){
		
	}
	
	public void onPostCreate(Bundle savedInstanceState){
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		return true;
	}
	
	public void onDestroy(){
		
	}
	
	protected void onTitleChanged(CharSequence title, int color){
		
	}
	
	public MenuInflater getMenuInflater(MenuInflater superMenuInflater){
		return superMenuInflater;
	}
	
	public abstract void setRefreshActionItemState(boolean refreshing);

	public abstract void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);

	public abstract void setBackground(int color);
	
	public abstract void setBackgroundDrawable(Drawable background);
	
	public abstract void setIcon(Drawable icon);

	public abstract void setIcon(int resource);
	
	public abstract void setIconWidth(int width);

	public abstract void setDisplayShowTitleEnabled(boolean showTitle);

	public abstract void setDisplayShowHomeEnabled(boolean showHome);
	
	public abstract void setHeight(int height);
	
	public abstract void setTitle(CharSequence title);
	
	public abstract void setCustomView(View view);
	
	public abstract void setCustomView(View view, ActionBar.LayoutParams layoutParams);
	
	public abstract void setCustomView(int resId);
	
	public abstract void show();
	
	public abstract void hide();
	
	public abstract void setUseTitleCustom(boolean useCustomTitle);
}
