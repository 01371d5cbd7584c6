package com.dormedor.aam.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.actionBar.ActionBarActivity;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.util.LIConstants;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Activity that shows one configured view. The view definition arrives as an intent extra and is
 * handed to the view's fragment as its "view_definition" argument. Fragments open further views
 * through it.
 */
public class LIViewActivity extends ActionBarActivity {

	private static final String CLASSTAG = LIViewActivity.class.getSimpleName();

	private LIViewDefinition viewDefinition;

	/**
	 * Sets the content view first, so subclasses find the root in their hooks, then loads the
	 * view definition and the content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs the helper's onCreate, which ActionBarActivity needs before any
		// content view is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_view_activity);
		loadViewDefinition();
		loadContentView(savedInstanceState);
	}

	/**
	 * Reads the view definition from the intent. Without one it stays unset.
	 */
	protected void loadViewDefinition() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			// A missing extra gives null; an extra of another Serializable type makes the cast
			// throw ClassCastException.
			setViewDefinition((LIViewDefinition) getIntent().getSerializableExtra(LIConstants.INTENT_ACTION_VIEW_DEFINITION));
		}
	}

	/**
	 * Adds the view's fragment into the root, tagged with the view name. This runs only on first
	 * creation: after a recreation the fragment manager restores the fragment itself.
	 */
	protected void loadContentView(Bundle savedInstanceState) {
		if (savedInstanceState == null && getViewDefinition() != null) {
			LIFragment fragment = LIViewManager.getFragment(this, getViewDefinition());
			if (fragment != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(LIApplication.VIEW_DEFINITION, getViewDefinition());
				fragment.setArguments(bundle);
				// commit is asynchronous, so the fragment is not attached yet when onCreate
				// returns. The view name tag lets findFragmentByTag find it.
				getSupportFragmentManager().beginTransaction().add(R.id.li_view_activity_layout, fragment, getViewDefinition().getName()).commit();
			} else {
				Log.e(CLASSTAG, "No fragment for the view " + getViewDefinition().getName() + ", type " + getViewDefinition().getType());
			}
		}
	}

	/**
	 * The RelativeLayout at the root of the content view.
	 */
	public View getRootView() {
		// Null before setContentView has run.
		return findViewById(R.id.li_view_activity_layout);
	}

	/**
	 * One of the Configuration.ORIENTATION_* values.
	 */
	public int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * The application font, or null when none is configured.
	 */
	public Typeface getAppTypeface() {
		return ((LIApplication) getApplication()).getAppTypeFace();
	}

	public Intent getIntent(String viewName) {
		// -1 marks no position; no items, source, title or attributes are passed.
		return getIntent(viewName, null, null, null, -1, null);
	}

	/**
	 * Builds the intent that opens viewName in the configured view activity, or returns null when
	 * the view is not defined. The intent carries a copy of the view definition in which the
	 * given attributes, source and title (when set) replace the configured ones. The items and
	 * position are not put in the intent: they go into the cache under "view_"+viewName, where the
	 * view's fragment reads them back.
	 */
	public Intent getIntent(String viewName, String source, String title, LIListItem[] itemArray, int position, Map<String, String> attributes) {
		LIConfig config = ((LIApplication) getApplication()).getConfig();
		// Null when viewName is not defined in the config; everything below is then skipped.
		Intent intent = LIViewManager.getCustomActivityView(this, viewName, config.getActivityViewClass(), config);
		if (intent != null) {
			LIViewDefinition configViewDefinition = config.getViewDefinition(viewName);
			// A copy, so the configured definition shared by every screen is not changed.
			LIViewDefinition intentViewDefinition = new LIViewDefinition(new LinkedHashMap<String, String>(configViewDefinition.getAttributes()));
			intentViewDefinition.setListItems(configViewDefinition.getListItems());
			intentViewDefinition.setTablet(configViewDefinition.isTablet());
			if (attributes != null) {
				// Given attributes replace configured ones with the same key; a source or title
				// below replaces both.
				intentViewDefinition.getAttributes().putAll(attributes);
			}
			if (LIUtils.hasValue(source)) {
				intentViewDefinition.setSource(source);
			}
			if (LIUtils.hasValue(title)) {
				intentViewDefinition.setTitle(title);
			}
			intent.putExtra(LIConstants.INTENT_ACTION_VIEW_DEFINITION, intentViewDefinition);

			// Without items nothing is written, so an entry cached earlier for this view name
			// stays.
			if (itemArray != null && itemArray.length > 0 && LIUtils.hasValue(viewName)) {
				Map<String, Object> bundleViewValues = new HashMap<String, Object>();
				bundleViewValues.put(LIApplication.ITEMS, itemArray);
				bundleViewValues.put(LIApplication.POSITION, position);
				LIResourceManager.putCache("view_" + viewName, bundleViewValues);
				Log.d(CLASSTAG, "items: getIntent: view_" + viewName + "(" + position + ")");
			}
		} else {
			Log.e(CLASSTAG, "View " + viewName + " not found, check your app.xml");
		}
		// Null when the view isn't defined; the openViewActivity methods then open nothing.
		return intent;
	}

	/**
	 * A null intent (undefined view) opens nothing.
	 */
	public void openViewActivity(Intent intent) {
		if (intent != null) {
			startActivity(intent);
		}
	}

	public void openViewActivityForResult(Intent intent, int requestCode) {
		// A null intent (undefined view) starts nothing, and no result comes back.
		if (intent != null) {
			startActivityForResult(intent, requestCode);
		}
	}

	public void openViewActivity(String viewName, String source) {
		openViewActivity(getIntent(viewName, source, null, null, -1, null));
	}

	public void openViewActivity(String viewName, String source, String title, Map<String, String> attributes) {
		openViewActivity(getIntent(viewName, source, title, null, -1, attributes));
	}

	public void openViewActivity(String viewName, String source, String title, LIListItem[] itemArray, int position) {
		openViewActivity(getIntent(viewName, source, title, itemArray, position, null));
	}

	public LIViewDefinition getViewDefinition() {
		return viewDefinition;
	}

	public void setViewDefinition(LIViewDefinition viewDefinition) {
		this.viewDefinition = viewDefinition;
	}
}
