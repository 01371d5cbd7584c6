package com.dormedor.aam.actionBar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Fragment activity that owns an ActionBarHelper for the running API level and forwards its
 * lifecycle and menu events to it. Subclasses that change helper settings which only apply at
 * creation (setUseTitleCustom) must do so before calling onCreate.
 */
public abstract class ActionBarActivity extends FragmentActivity {

	/**
	 * Made with the instance, before onCreate, so getMenuInflater and every hook always find a
	 * helper.
	 */
	final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	/**
	 * Public so that fragments of other packages can reach the bar of their host activity.
	 */
	public ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	/**
	 * The helper may wrap the inflater, so the Base helper learns which items are action items.
	 */
	@Override
	public MenuInflater getMenuInflater() {
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any subclass sets its content view, because the Base helper requests a window
		// feature here.
		mActionBarHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * The menu is shown if either the helper or the activity asks for it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retValue = false;
		// |= doesn't short-circuit, so the activity's menu is always built, even when the helper
		// already returned true.
		retValue |= mActionBarHelper.onCreateOptionsMenu(menu);
		retValue |= super.onCreateOptionsMenu(menu);
		return retValue;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// The helper sees the new title before the activity handles it.
		mActionBarHelper.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}

	@Override
	protected void onDestroy() {
		// The helper is torn down before the activity's own onDestroy runs.
		mActionBarHelper.onDestroy();
		super.onDestroy();
	}
}
