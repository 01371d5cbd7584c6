package com.dormedor.aam.actionBar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Item of a SimpleMenu. It only stores what is set on it; an icon given as a resource id is
 * resolved through the menu's resources when it is read.
 */
public class SimpleMenuItem implements MenuItem {

	private SimpleMenu mMenu;

	private final int mGroupId;
	private final int mId;
	private final int mOrder;
	private CharSequence mTitle;
	private CharSequence mTitleCondensed;
	private Drawable mIconDrawable;
	private int mIconResId = 0;
	private Intent mIntent;
	private char mNumericShortcut;
	private char mAlphabeticShortcut;
	private boolean mCheckable = false;
	private boolean mChecked = false;
	private boolean mEnabled = true;
	private boolean mVisible = true;
	private int mShowAsAction = SHOW_AS_ACTION_NEVER;
	private View mActionView;
	private ActionProvider mActionProvider;
	private OnMenuItemClickListener mClickListener;
	private OnActionExpandListener mExpandListener;

	public SimpleMenuItem(SimpleMenu menu, int id, int order, CharSequence title) {
		this(menu, 0, id, order, title);
	}

	SimpleMenuItem(SimpleMenu menu, int groupId, int id, int order, CharSequence title) {
		mMenu = menu;
		mGroupId = groupId;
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
		return mGroupId;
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
		return setTitle(mMenu.getResources().getString(titleRes));
	}

	@Override
	public CharSequence getTitle() {
		return mTitle;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		mTitleCondensed = title;
		return this;
	}

	/**
	 * Falls back to the full title when no condensed title was set.
	 */
	@Override
	public CharSequence getTitleCondensed() {
		return mTitleCondensed != null ? mTitleCondensed : mTitle;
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
			return mMenu.getResources().getDrawable(mIconResId);
		}
		return null;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		mIntent = intent;
		return this;
	}

	@Override
	public Intent getIntent() {
		return mIntent;
	}

	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		mNumericShortcut = numericChar;
		mAlphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		mNumericShortcut = numericChar;
		return this;
	}

	@Override
	public char getNumericShortcut() {
		return mNumericShortcut;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		mAlphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public char getAlphabeticShortcut() {
		return mAlphabeticShortcut;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		mCheckable = checkable;
		return this;
	}

	@Override
	public boolean isCheckable() {
		return mCheckable;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		mChecked = checked;
		return this;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		mVisible = visible;
		return this;
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		mEnabled = enabled;
		return this;
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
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
		mClickListener = menuItemClickListener;
		return this;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public void setShowAsAction(int actionEnum) {
		mShowAsAction = actionEnum;
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		setShowAsAction(actionEnum);
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		mActionView = view;
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return setActionView(LayoutInflater.from(mMenu.getContext()).inflate(resId, null));
	}

	@Override
	public View getActionView() {
		return mActionView;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		mActionProvider = actionProvider;
		return this;
	}

	@Override
	public ActionProvider getActionProvider() {
		return mActionProvider;
	}

	/**
	 * Action views are never shown from this menu, so they cannot be expanded.
	 */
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
		mExpandListener = listener;
		return this;
	}
}
