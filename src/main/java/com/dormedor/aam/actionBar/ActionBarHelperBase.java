/*
 * Draws an action bar on platforms without a native one by requesting a custom window title,
 * filling it from a layout, and adding image buttons for menu items. Setters called before the bar
 * exists store their values in fields, and setupActionBar applies them when onPostCreate builds
 * the bar; after that, the setters change the views directly. A wrapped menu inflater reads each
 * menu XML first to record the ids of items marked to show as actions. onPostCreate builds a menu
 * to add buttons for those ids, while onCreateOptionsMenu hides the same items from the options
 * menu.
 */
package com.dormedor.aam.actionBar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormedor.aam.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionBarHelperBase extends ActionBarHelper {

	private static final String MENU_RES_NAMESPACE = "http://schemas.android.com/apk/res/android";
	private static final String MENU_ATTR_ID = "id";
	private static final String MENU_ATTR_SHOW_AS_ACTION = "showAsAction";

	/**
	 * Title view built in setupActionBar; while it is null, the title setters store their values
	 * in fields instead.
	 */
	private TextView titleText;

	private Drawable background;
	private Drawable icon;
	private int height;
	private CharSequence title;
	private SimpleMenuItem homeItem;
	private View customView;

	/**
	 * Width in dp for the home button; 0 means the home width dimension resource is used.
	 */
	private int iconWidth = 0;

	/**
	 * Pending flags that setupActionBar applies once; after the bar exists, the matching setters
	 * change the views and leave these fields as they are.
	 */
	private boolean showActionBar = true;
	private boolean showTitle = false;
	private boolean showHome = false;
	/**
	 * Turned off by setUseTitleCustom, or by onCreate when the window refuses the custom title
	 * feature, which then also skips installing the bar layout.
	 */
	private boolean useTitleCustom = true;

	/**
	 * Ids of menu items whose XML asks to show as an action always or if room; the wrapped
	 * inflater fills it, and onPostCreate and onCreateOptionsMenu read it.
	 */
	protected Set<Integer> mActionItemIds = new HashSet<Integer>();

	protected ActionBarHelperBase(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(useTitleCustom){
			// requestWindowFeature returns false when the feature can't be granted, so its result
			// replaces the flag and onPostCreate then skips the layout; the platform requires this
			// call before the content view is set.
			useTitleCustom = mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		if(useTitleCustom){
			// Installs the bar layout into the custom title area; setupActionBar finds the bar by
			// id, so this must come first.
			mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.actionbar_compat);
		}
		setupActionBar();

		// Builds a throwaway menu by running the activity's own menu callbacks, then adds a button
		// for each item recorded as an action item.
		SimpleMenu menu = new SimpleMenu(mActivity);
		mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		mActivity.onPrepareOptionsMenu(menu);

		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (mActionItemIds.contains(item.getItemId())) {
				addActionItemCompatFromMenuItem(item);
			}
		}
	}

	@Override
	public void setRefreshActionItemState(boolean refreshing) {
		// Toggle the visibility of the refresh button and the
		// 'indeterminate progress' view associated with it.
		View refreshButton = mActivity
				.findViewById(R.id.actionbar_compat_item_refresh);
		View refreshIndicator = mActivity
				.findViewById(R.id.actionbar_compat_item_refresh_progress);

		if (refreshButton != null) {
			refreshButton.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		}
		if (refreshIndicator != null) {
			refreshIndicator.setVisibility(refreshing ? View.VISIBLE
					: View.GONE);
		}
	}

	@Override
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These items already appear as bar buttons, so they are hidden from the options menu and
		// not shown in both places.
		for (Integer id : mActionItemIds) {
			menu.findItem(id).setVisible(false);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Releases references to the pending drawables held for setupActionBar.
		this.background = null;
		this.icon = null;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// The color argument is ignored here; only the text of the compat title view changes, and
		// nothing happens before the bar exists.
		TextView titleView = (TextView) mActivity
				.findViewById(R.id.actionbar_compat_title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		return new WrappedMenuInflater(mActivity, superMenuInflater);
	}

	/**
	 * Version of MenuInflater that records which menu items are shown as
	 * actions before delegating the inflation to another MenuInflater.
	 */
	private class WrappedMenuInflater extends MenuInflater {

		MenuInflater mInflater;

		public WrappedMenuInflater(Context context, MenuInflater inflater) {
			super(context);
			this.mInflater = inflater;
		}

		@Override
		public void inflate(int menuRes, Menu menu) {
			// Reads the menu XML first, so the action item ids are recorded before the delegate
			// inflater builds the menu.
			loadActionBarMetadata(menuRes);
			mInflater.inflate(menuRes, menu);
		}

		private void loadActionBarMetadata(int menuResId) {
			XmlResourceParser parser = null;
			try {
				parser = mActivity.getResources().getXml(menuResId);

				int eventType = parser.getEventType();
				int itemId;
				int showAsAction;
				boolean eof = false;

				while (!eof) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("item")) {
							// Items without an android:id give 0 and are skipped, since no button
							// could be matched to them.
							itemId = parser.getAttributeResourceValue(
									MENU_RES_NAMESPACE, MENU_ATTR_ID, 0);
							if (itemId != 0) {
								// Gives -1 when the attribute is absent; only always (2) or ifRoom
								// (1) match exactly, so a combined value such as ifRoom|withText
								// (1|4 = 5) is not recorded.
								showAsAction = parser.getAttributeIntValue(
										MENU_RES_NAMESPACE,
										MENU_ATTR_SHOW_AS_ACTION, -1);
								if (showAsAction == MenuItem.SHOW_AS_ACTION_ALWAYS
										|| showAsAction == MenuItem.SHOW_AS_ACTION_IF_ROOM) {
									mActionItemIds.add(itemId);
								}
							}
						}
						break;

					case XmlPullParser.END_DOCUMENT:
						eof = true;
						break;
					}

					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				// Parse and read failures surface as InflateException, the same type a failed menu
				// inflate throws.
				throw new InflateException("Error inflating menu XML", e);
			} catch (IOException e) {
				throw new InflateException("Error inflating menu XML", e);
			} finally {
				if (parser != null) {
					// The resource parser is closed on every path, including after an exception.
					parser.close();
				}
			}
		}
	}

	private void setupActionBar() {
		ViewGroup actionBarCompat = getActionBarCompat();
		if (actionBarCompat != null) {
			// Zero width with weight 1 lets the title take all space left between the buttons.
			LinearLayout.LayoutParams springLayoutParams = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.MATCH_PARENT);
			springLayoutParams.weight = 1;

			SimpleMenu tempMenu = new SimpleMenu(mActivity);
			// A home item titled with the app name, owned by a throwaway menu, lets the home
			// button go through the same code path as the other action items.
			homeItem = new SimpleMenuItem(tempMenu, android.R.id.home, 0,
					mActivity.getString(R.string.app_name));			
			
			if (this.icon != null) {
				homeItem.setIcon(this.icon);
			} else {
				homeItem.setIcon(R.drawable.ic_home);
			}
			
			// The home button is always created and then hidden when showHome is false, so
			// setDisplayShowHomeEnabled can later make the same button visible again.
			addActionItemCompatFromMenuItem(homeItem, iconWidth);
			if(!showHome){
				hideActionItemCompatFromMenuItem(homeItem.getItemId());
			}

			// The id check keeps the custom view from being added twice when setCustomView already
			// placed it in the bar.
			if (customView != null && actionBarCompat.findViewById(customView.getId()) == null) {
				actionBarCompat.addView(customView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
			
			titleText = new TextView(mActivity, null,
					R.attr.actionbarCompatTitleStyle);			
			titleText.setLayoutParams(springLayoutParams);
			titleText.setText(this.title != null ? this.title : mActivity
					.getTitle());
			// INVISIBLE rather than GONE, so a hidden title still holds its weighted space and the
			// buttons after it stay in place.
			titleText.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
			actionBarCompat.addView(titleText);

			if (background != null) {
				actionBarCompat.setBackgroundDrawable(background);
			}
			// Height and visibility are applied to the bar's parent view, not to the bar itself.
			if (height > 0) {
				((ViewGroup) actionBarCompat.getParent()).getLayoutParams().height = height;
			}
			if (!showActionBar) {
				((ViewGroup) (actionBarCompat).getParent()).setVisibility(View.GONE);
			}
		}
	}

	private ViewGroup getActionBarCompat() {
		return (ViewGroup) mActivity.findViewById(R.id.actionbar_compat);
	}

	public void hideActionItemCompatFromMenuItem(MenuItem item) {
		hideActionItemCompatFromMenuItem(item.getItemId());
	}

	public void hideActionItemCompatFromMenuItem(int itemId) {
		ViewGroup actionBar = getActionBarCompat();
		if (actionBar != null && existViewInActionBar(actionBar, itemId)) {
			// The refresh item's button carries its own view id, so lookups map menu_refresh to
			// that id.
			View view = actionBar
					.findViewById(itemId == R.id.menu_refresh ? R.id.actionbar_compat_item_refresh
							: itemId);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	public void removeActionItemCompatFromMenuItem(MenuItem item) {
		removeActionItemCompatFromMenuItem(item.getItemId());
	}

	public void removeActionItemCompatFromMenuItem(int itemId) {
		ViewGroup actionBar = getActionBarCompat();
		if (actionBar != null && existViewInActionBar(actionBar, itemId)) {
			View view = actionBar
					.findViewById(itemId == R.id.menu_refresh ? R.id.actionbar_compat_item_refresh
							: itemId);
			// Takes the button out of the bar; adding the item again later creates a new button.
			actionBar.removeView(view);
		}
	}

	public View getActionItemCompatFromMenuItem(int itemId) {
		ViewGroup actionBar = getActionBarCompat();
		if (actionBar == null) {
			return null;
		} else {
			return actionBar.findViewById(itemId);
		}
	}

	public View addActionItemCompatFromMenuItem(MenuItem item) {
		// A dimension of 0 selects the default width resource for the button.
		return addActionItemCompatFromMenuItem(item, 0);
	}

	public View addActionItemCompatFromMenuItem(final MenuItem item,
			int dimension) {
		ImageButton actionButton = null;
		int itemId = item.getItemId();
		ViewGroup actionBar = getActionBarCompat();

		// A new button is made only when none exists for this id; otherwise the existing one is
		// made visible again.
		if (actionBar != null && !existViewInActionBar(actionBar, item.getItemId())) {
			actionButton = new ImageButton(mActivity, null,
						(itemId == android.R.id.home) ? R.attr.actionbarCompatItemHomeStyle
								: R.attr.actionbarCompatItemStyle);
			int widthDimen = 0;
			if (dimension != 0) {
				// The dimension is in dp and is converted to pixels; e.g. 48 at display density
				// 1.5 gives 72 px.
				widthDimen = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, dimension, mActivity
								.getResources().getDisplayMetrics());
			} else {
				widthDimen = (int) mActivity
						.getResources()
						.getDimension(
								itemId == android.R.id.home ? R.dimen.actionbar_compat_button_home_width
										: R.dimen.actionbar_compat_button_width);
			}
			actionButton.setLayoutParams(new ViewGroup.LayoutParams(widthDimen,
					ViewGroup.LayoutParams.FILL_PARENT));

			// The refresh button gets its own id, so the refresh progress view can be swapped in
			// its place.
			if (itemId == R.id.menu_refresh) {
				actionButton.setId(R.id.actionbar_compat_item_refresh);
			} else {
				actionButton.setId(item.getItemId());
			}
			
			actionButton.setImageDrawable(item.getIcon());
			actionButton.setScaleType(ImageView.ScaleType.CENTER);
			actionButton.setContentDescription(item.getTitle());
			// Clicks go through the activity's menu selection path, as if the item had been picked
			// from the options menu.
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
							item);
				}
			});

			actionBar.addView(actionButton);
		} else if (actionBar != null) {
			View view = actionBar.findViewById(itemId == R.id.menu_refresh ? R.id.actionbar_compat_item_refresh
					: itemId);
			if(view != null){
				view.setVisibility(View.VISIBLE);
			}
		}

		// The progress view is added at most once, hidden, next to the refresh button;
		// setRefreshActionItemState swaps their visibility.
		if (actionBar != null && item.getItemId() == R.id.menu_refresh
				&& actionBar.findViewById(R.id.actionbar_compat_item_refresh_progress) == null) {
			// Add the refresh 'indeterminate progress' view, which is
			// shown/hidden in place of the refresh button.
			ProgressBar indicator = new ProgressBar(mActivity, null,
					R.attr.actionbarCompatProgressIndicatorStyle);
			int buttonWidth = mActivity.getResources().getDimensionPixelSize(
					R.dimen.actionbar_compat_button_width);
			int buttonHeight = mActivity.getResources().getDimensionPixelSize(
					R.dimen.actionbar_compat_height);
			// A square half the button width, centred across and offset down by half the spare
			// height; e.g. width 56 and height 48 give size 28 with left, top and right margins
			// 14, 10 and 14.
			int progressIndicatorWidth = buttonWidth / 2;
			LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
					progressIndicatorWidth, progressIndicatorWidth);
			indicatorLayoutParams.setMargins(
					(buttonWidth - progressIndicatorWidth) / 2,
					(buttonHeight - progressIndicatorWidth) / 2,
					(buttonWidth - progressIndicatorWidth) / 2, 0);
			indicator.setLayoutParams(indicatorLayoutParams);
			indicator.setVisibility(View.GONE);
			indicator.setId(R.id.actionbar_compat_item_refresh_progress);
			actionBar.addView(indicator);
		}
		return actionButton;
	}

	private boolean existViewInActionBar(ViewGroup actionBar,
			int actionBarItemId) {
		if (actionBarItemId == R.id.menu_refresh) {
			return actionBar.findViewById(R.id.actionbar_compat_item_refresh) != null;
		} else {
			return actionBar.findViewById(actionBarItemId) != null;
		}
	}

	@Override
	public void show() {
		// Before the bar exists only the flag is stored for setupActionBar; afterwards the
		// visibility change is posted to the parent's queue, and skipped if the parent is already
		// visible.
		if (getActionBarCompat() == null || getActionBarCompat().getParent() == null) {
			this.showActionBar = true;
		} else {
			final ViewGroup vg = (ViewGroup) getActionBarCompat().getParent();
			if(vg != null && vg.getVisibility() != View.VISIBLE){
				vg.post(new Runnable() {
					@Override
					public void run() {
						vg.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	@Override
	public void hide() {
		// Mirrors show: stores the flag before setup, otherwise posts GONE to the parent unless it
		// is already gone.
		if (getActionBarCompat() == null || getActionBarCompat().getParent() == null) {
			showActionBar = false;
		} else {
			final ViewGroup vg = (ViewGroup) getActionBarCompat().getParent();
			if(vg != null && vg.getVisibility() != View.GONE){
				vg.post(new Runnable() {
					@Override
					public void run() {
						vg.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	@Override
	public void setDisplayShowTitleEnabled(boolean showTitle) {
		// Changes the live title view when it exists, otherwise stores the flag for
		// setupActionBar.
		if (titleText != null) {
			titleText.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
		} else {
			this.showTitle = showTitle;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (titleText != null) {
			titleText.setText(title);
		} else {
			this.title = title;
		}
	}

	@Override
	public void setDisplayShowHomeEnabled(boolean showHome) {
		// Once the home item exists, showing re-adds or reveals its button and hiding sets that
		// button GONE.
		if (homeItem != null) {
			if(showHome){
				addActionItemCompatFromMenuItem(homeItem);
			} else {
				hideActionItemCompatFromMenuItem(homeItem);
			}
		} else {
			this.showHome = showHome;
		}
	}

	@Override
	public void setBackground(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		// With a bar present, a null drawable or one equal to the current background is ignored;
		// without a bar, the drawable waits for setupActionBar.
		if (getActionBarCompat() != null) {
			if (background != null && !getActionBarCompat().getBackground().equals(background)) {
				getActionBarCompat().setBackgroundDrawable(background);
			}
		} else {
			this.background = background;
		}
	}

	@Override
	public void setIcon(Drawable icon) {
		// After setup the icon goes straight onto the home button, with null falling back to the
		// default home icon; before setup it is stored for setupActionBar.
		if (homeItem != null) {
			View view = getActionItemCompatFromMenuItem(homeItem.getItemId());
			if(view != null && view instanceof ImageButton){
				ImageButton ib = (ImageButton) view;
				if (icon != null) {
					ib.setImageDrawable(icon);
				} else {
					ib.setImageResource(R.drawable.ic_home);
				}
			}
		} else {
			this.icon = icon;
		}
	}

	@Override
	public void setIcon(int resource) {
		setIcon(mActivity.getResources().getDrawable(resource));
	}

	@Override
	public void setHeight(int height) {
		// Heights of zero or less are ignored; otherwise the height goes to the bar's parent now
		// or is stored for setupActionBar.
		if(height > 0){
			if(getActionBarCompat() != null && getActionBarCompat().getParent() != null){
				((ViewGroup) getActionBarCompat().getParent()).getLayoutParams().height = height;
			} else {
				this.height = height;
			}
		}
	}

	@Override
	public void setIconWidth(int width) {
		// Read only when setupActionBar creates the home button, so it takes effect only if set
		// before onPostCreate.
		this.iconWidth = width;
	}

	@Override
	public void setCustomView(View view) {
		ViewGroup actionBar = getActionBarCompat();
		// When the bar exists and lacks this view, the view is added now; otherwise it is stored,
		// and setupActionBar adds it if the bar doesn't hold it yet.
		if(actionBar != null && actionBar.findViewById(view.getId()) == null){
			actionBar.addView(view);
		} else {
			customView = view;
		}
	}

	@Override
	public void setCustomView(View view, ActionBar.LayoutParams layoutParams) {
		
	}

	@Override
	public void setCustomView(int resId) {
		
	}

	@Override
	public void setUseTitleCustom(boolean useIt) {
		// Read only by onCreate, so it must be set before that call to have any effect.
		useTitleCustom = useIt;
	}
}
