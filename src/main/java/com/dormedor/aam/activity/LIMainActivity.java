/*
 * Builds a tabbed root screen from the application config: loadViewDefinition reads the tab
 * definitions, loadContentView inflates the tab layout, and fillTabHost turns each definition that
 * has a view name into a tab whose fragment class and arguments come from LIViewManager.
 * fillTabHost needs tabDefinitions and the inflated layout to exist already, since it loops over
 * the list and looks up the TabHost by id. The selected tab tag is saved on recreation and
 * restored in fillTabHost, or taken from a "tab" intent extra on first start. Back presses on any
 * tab but the first lead to the first tab once the back stack is empty.
 */
package com.dormedor.aam.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.config.LITabDefinition;
import com.dormedor.aam.services.manager.LIFileManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LITabManager;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Root activity that builds one tab for each configured tab definition. The last created instance
 * is kept in a static field for setCurrentTab until it is destroyed.
 */
public class LIMainActivity extends LIViewActivity {

	private static final String CLASSTAG = LIMainActivity.class.getSimpleName();
	protected static LIMainActivity instance;

	protected LIConfig config;

	protected List<LITabDefinition> tabDefinitions;

	protected TabHost tabHost;
	protected LITabManager tabManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		fillTabHost(savedInstanceState);
	}

	public void onBackPressed() {
		Log.d(CLASSTAG, "backstackfragments: " + getSupportFragmentManager().getBackStackEntryCount());
		// Tab 0 acts as home, so back there gets the inherited handling.
		if (tabHost.getCurrentTab() == 0)
			super.onBackPressed();
		else {
			// On other tabs, an empty back stack leaves nothing to pop, so back switches to tab 0
			// instead of leaving; with entries it pops as usual.
			if (getSupportFragmentManager().getBackStackEntryCount() < 1)
				tabHost.setCurrentTab(0);
			else
				super.onBackPressed();
		}
	}

	/**
	 * Skips the tab-aware logic above and goes straight to the inherited back handling.
	 */
	public void onBackForcePressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// isFinishing is false when the activity is only being recreated, such as on rotation, so
		// the caches are cleared only on a real exit.
		if (isFinishing()) {
			Log.d(CLASSTAG, "====================== isFinishing() =============== ");
			LIFileManager.deleteCache(this, LIResourceManager.LIResourceCacheType.MEMORY);
			LIFileManager.deleteCache(this, LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE, LIFileManager.LIResourceCacheTime.DAY);
		}
		// A newer instance may already have taken the field.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected void loadViewDefinition() {
		// The config must list at least one tab, because the first tab's view also serves as this
		// activity's own view definition.
		config = ((LIApplication) getApplication()).getConfig();
		tabDefinitions = config.getTabDefinitions();
		setViewDefinition(LIViewManager.getViewDefinition(this, tabDefinitions.get(0).getViewName()));
	}

	@Override
	protected void loadContentView(Bundle savedInstanceState) {
		// fillTabHost later finds android.R.id.tabhost inside this inflated layout.
		getLayoutInflater().inflate(R.layout.li_fragment_tabs, (ViewGroup) getRootView());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in fillTabHost through setCurrentTabByTag.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}

	/**
	 * Missing image or text views are tolerated; text size is applied in sp only when positive, so
	 * 0 keeps the layout's size, and a null typeface keeps the default.
	 */
	protected View createTabView(Context context, String tabText, int tabTextSize, Typeface typeFace, Drawable tabIcon) {
		View view = LayoutInflater.from(context).inflate(R.layout.li_tab_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_image);
		TextView textView = (TextView) view.findViewById(R.id.tab_text);
		if (imageView != null)
			imageView.setImageDrawable(tabIcon);
		if (textView != null) {
			textView.setText(tabText);
			textView.setTextColor(getResources().getColorStateList(R.drawable.tab_text_color));
			if (tabTextSize > 0)
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
			if (typeFace != null)
				textView.setTypeface(typeFace);
		}
		return view;
	}

	protected void fillTabHost(Bundle savedInstanceState) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id has to be set up before any tab is added.
		tabHost.setup();

		tabManager = new LITabManager(this, tabHost, R.id.realtabcontent);
		// The flag stays on only while tabs are added and the first selection is made, and is
		// turned off at the end.
		tabManager.setOnTabStarted(true);

		for (LITabDefinition tabDefinition : tabDefinitions) {
			// Definitions without a view name get no tab, so tab indices can differ from list
			// positions: if the second of three definitions has no view name, the third becomes
			// tab 1.
			if (LIUtils.hasValue(tabDefinition.getViewName())) {
				Bundle extras;
				if (getIntent() != null && getIntent().getExtras() != null)
					extras = getIntent().getExtras();
				else
					extras = new Bundle();

				extras.putSerializable("view_definition", LIViewManager.getViewDefinition(this, tabDefinition.getViewName()));
				// The same "tab_" + view name string is the tab spec tag, the saved-state value
				// and the target of the intent lookup below.
				extras.putString("tab", "tab_" + tabDefinition.getViewName());
				extras.putString("tab_label", tabDefinition.getTitle());

				View tabView = createTabView(this, tabDefinition.getTitle(this), tabDefinition.getTitleTextSize(), getAppTypeface(), LIResourceManager.getImage(this, tabDefinition.getIcon()));
				tabManager.addTab(tabHost.newTabSpec("tab_" + tabDefinition.getViewName()).setIndicator(tabView), LIViewManager.getClass(this, tabDefinition.getViewName()), extras);
			}

		}

		TabWidget tw = tabHost.getTabWidget();

		setShowDividers(tw, false);

		// A saved tag is already complete, while an intent "tab" extra holds a bare view name and
		// gets the "tab_" prefix added.
		if (savedInstanceState != null)
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		else
			if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("tab"))
				tabHost.setCurrentTabByTag("tab_" + getIntent().getExtras().getString("tab"));

		tabManager.setOnTabStarted(false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setShowDividers(TabWidget tw, boolean show) {
		// Older TabWidgets lack setShowDividers, so the private strip fields are swapped through
		// reflection; any failure is only logged and the tabs still build.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				//stop drawing divider line between tabs
				Field mBottomLeftStrip = tw.getClass().getDeclaredField("mBottomLeftStrip");
				Field mBottomRightStrip = tw.getClass().getDeclaredField("mBottomRightStrip");
				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tw, getResources().getDrawable(R.drawable.transparent_bar));
				mBottomRightStrip.set(tw, getResources().getDrawable(R.drawable.transparent_bar));
			} catch (NoSuchFieldException e) {
				Log.d(CLASSTAG, e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				Log.d(CLASSTAG, e.getMessage(), e);
			} catch (Resources.NotFoundException e) {
				Log.d(CLASSTAG, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				Log.d(CLASSTAG, e.getMessage(), e);
			}
		} else
			tw.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);

	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void setStripEnabled(TabWidget tw, boolean enabled) {
		// Below this level the method is reached through reflection, and any failure is only
		// logged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			try {
				Method stripEnabled = tw.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
				stripEnabled.invoke(tw, enabled);
			} catch (NoSuchMethodException e) {
				Log.d(CLASSTAG, e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				Log.d(CLASSTAG, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				Log.d(CLASSTAG, e.getMessage(), e);
			} catch (InvocationTargetException e) {
				Log.d(CLASSTAG, e.getMessage(), e);
			}
		} else
			tw.setStripEnabled(enabled);
	}

	public void onTabChanged(String tabId) {
	}

	public TabHost getTabHost() {
		return tabHost;
	}
	
	public Fragment getCurrentFragment()
	{
		// Returns null when no fragment is registered under the current tab's tag.
		return getSupportFragmentManager().findFragmentByTag(getTabHost().getCurrentTabTag());
	}

	public static void setCurrentTab(int index) {
		// Does nothing while no instance is between onCreate and onDestroy.
		if (instance != null)
			instance.getTabHost().setCurrentTab(index);
	}

}
