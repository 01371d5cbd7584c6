/*
 * Holds one entry of a SimpleMenu, which builds it in addInternal from itself, the id, the order
 * and the title. SimpleMenu sorts entries by getOrder and finds them by getItemId, so those two
 * values are fixed when the item is made. The title and icon can change later, and resource ids
 * for either are looked up through the owning menu's Resources. Other setters store nothing: those
 * that return MenuItem return this so chained calls still work, and the other getters return fixed
 * values.
 */
package com.dormedor.aam.actionBar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Item of a SimpleMenu. It keeps the id, order, title and icon that the helpers read; an icon given
 * as a resource id is resolved through the menu's resources when it is read. The rest does nothing.
 */
public class SimpleMenuItem implements MenuItem {

	/**
	 * Back-reference used only to reach its Resources, in setTitle(int) and getIcon.
	 */
	private SimpleMenu mMenu;

	private final int mId;
	/**
	 * Final because SimpleMenu places the item by its order only when it is inserted, so a later
	 * change would leave the list out of order.
	 */
	private final int mOrder;
	private CharSequence mTitle;
	private Drawable mIconDrawable;
	/**
	 * Zero stands for no resource, so passing a resource id of 0 to setIcon(int) leaves the item
	 * without an icon.
	 */
	private int mIconResId = 0;

	public SimpleMenuItem(SimpleMenu menu, int id, int order, CharSequence title) {
		mMenu = menu;
		mId = id;
		mOrder = order;
		mTitle = title;
	}

	@Override
	public int getItemId() {
		return mId;
	}

	@Override
	public int getGroupId() {
		// Always 0: SimpleMenu drops the groupId given to add, and its group methods do nothing.
		return 0;
	}

	@Override
	public int getOrder() {
		return mOrder;
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		mTitle = title;
		return this;
	}

	@Override
	public MenuItem setTitle(int titleRes) {
		// The string is resolved here, once, unlike an icon resource, which is resolved on every
		// getIcon call.
		return setTitle(mMenu.getResources().getString(titleRes));
	}

	@Override
	public CharSequence getTitle() {
		return mTitle;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		return this;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return null;
	}

	/**
	 * A drawable replaces any icon resource set before, and the other way round.
	 */
	@Override
	public MenuItem setIcon(Drawable icon) {
		mIconResId = 0;
		mIconDrawable = icon;
		return this;
	}

	@Override
	public MenuItem setIcon(int iconResId) {
		mIconDrawable = null;
		mIconResId = iconResId;
		return this;
	}

	/**
	 * Returns null when no icon was set.
	 */
	@Override
	public Drawable getIcon() {
		if (mIconDrawable != null) {
			return mIconDrawable;
		}
		if (mIconResId != 0) {
			// Nothing is cached, so each call asks the menu's Resources again.
			return mMenu.getResources().getDrawable(mIconResId);
		}
		return null;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		return this;
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		return this;
	}

	@Override
	public char getNumericShortcut() {
		return 0;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		return this;
	}

	@Override
	public char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		return this;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		return this;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		return this;
	}

	@Override
	public boolean isVisible() {
		// Always true, whatever setVisible was given, so code that reads this menu treats every
		// item as shown.
		return true;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		return this;
	}

	@Override
	public boolean isEnabled() {
		// Always true as well, since setEnabled stores nothing.
		return true;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		return this;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public void setShowAsAction(int actionEnum) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return this;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		return this;
	}
}
