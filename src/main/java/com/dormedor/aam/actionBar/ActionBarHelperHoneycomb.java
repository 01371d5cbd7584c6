/*
 * Forwards action bar calls to the activity's platform ActionBar. The refresh state swaps the
 * refresh menu item's action view between a progress view and none, using the options menu saved
 * in onCreateOptionsMenu. Icon, height and icon width calls are only logged, with a pointer to
 * styles, and setUseTitleCustom does nothing.
 */
package com.dormedor.aam.actionBar;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dormedor.aam.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActionBarHelperHoneycomb extends ActionBarHelper {

	private static final String CLASSTAG = ActionBarHelperHoneycomb.class.getSimpleName();

	private Menu mOptionsMenu;

	private View mRefreshIndeterminateProgressView = null;

	protected ActionBarHelperHoneycomb(Activity activity) {
		super(activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Save our menu for use later, in case the options menu hasn't been
		// created by the time we try to start a refresh operation.
		mOptionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void setRefreshActionItemState(boolean refreshing) {
		// Refresh button
		if (mOptionsMenu != null) {
			MenuItem refreshItem = mOptionsMenu
					.findItem(R.id.menu_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					// The progress view is inflated once with the themed context and reused on
					// later refreshes.
					if (mRefreshIndeterminateProgressView == null) {
						LayoutInflater inflater = (LayoutInflater) getActionBarThemedContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						mRefreshIndeterminateProgressView = inflater.inflate(
								R.layout.actionbar_indeterminate_progress, null);
					}

					refreshItem.setActionView(mRefreshIndeterminateProgressView);
				} else {
					// Clearing the action view shows the item as a plain menu item again.
					refreshItem.setActionView(null);
				}
			}
		}
	}

	@Override
	public void setDisplayHomeAsUpEnabled(boolean showUp){
		getActionBar().setDisplayHomeAsUpEnabled(showUp);
	}
	
	@Override
	public void setBackground(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		getActionBar().setBackgroundDrawable(background);
	}

	@Override
	public void setIcon(Drawable icon) {
		Log.w(CLASSTAG, "ActionBar:setIcon - This operation is not supported for ActionBar, use v11/styles.xml");
	}

	@Override
	public void setIcon(int resource) {
		Log.w(CLASSTAG, "ActionBar:setIcon - This operation is not supported for ActionBar, use v11/styles.xml");
	}

	@Override
	public void setDisplayShowTitleEnabled(boolean showTitle) {
		getActionBar().setDisplayShowTitleEnabled(showTitle);
	}

	@Override
	public void setDisplayShowHomeEnabled(boolean showHome) {
		getActionBar().setDisplayShowHomeEnabled(showHome);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		getActionBar().setTitle(title);
	}
	
	@Override
	public void setCustomView(View view) {
		getActionBar().setCustomView(view);
		// Setting a custom view alone doesn't display it; the custom view display flag must be
		// enabled as well.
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

	protected ActionBar getActionBar() {
		return mActivity.getActionBar();
	}

	protected Context getActionBarThemedContext() {
		// Plain activity context here; the ICS helper returns the action bar's themed context
		// instead.
		return mActivity;
	}

	@Override
	public void show() {
		// Nothing happens when there is no activity or no platform bar.
		if(mActivity != null && mActivity.getActionBar() != null){
			mActivity.getActionBar().show();
		}
	}

	@Override
	public void hide() {
		if(mActivity != null && mActivity.getActionBar() != null){
			mActivity.getActionBar().hide();
		}
	}

	@Override
	public void setHeight(int height) {
		Log.w(CLASSTAG, "ActionBar:setHeight - This operation is not supported for ActionBar, use v11/styles.xml");
	}

	@Override
	public void setIconWidth(int width) {
		Log.w(CLASSTAG, "ActionBar:setIconWidth - This operation is not supported for ActionBar, use v11/styles.xml");
	}

	@Override
	public void setUseTitleCustom(boolean useCustomTitle) {
		
	}
}
