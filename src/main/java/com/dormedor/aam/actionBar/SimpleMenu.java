package com.dormedor.aam.actionBar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * Plain in-memory Menu used where no platform menu exists: the Base helper fills one to find the
 * action items, and fragments run their menu logic on one to rebuild the compat action buttons.
 * Items are kept sorted by their order; only what the helpers call does anything.
 */
public class SimpleMenu implements Menu {

	private Resources mResources;

	/**
	 * Kept sorted by order, ascending; findInsertIndex keeps it so on every add.
	 */
	private ArrayList<SimpleMenuItem> mItems = new ArrayList<SimpleMenuItem>();

	public SimpleMenu(Context context) {
		mResources = context.getResources();
	}

	public Resources getResources() {
		return mResources;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// Items added without an id get id 0, so findItem(0) and removeItem(0) reach the first of
		// them.
		return addInternal(0, 0, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return addInternal(0, 0, mResources.getString(titleRes));
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		// The group id is dropped, and the group methods below do nothing.
		return addInternal(itemId, order, title);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return addInternal(itemId, order, mResources.getString(titleRes));
	}

	/**
	 * The item goes after every item whose order is lower or equal, so items with the same order
	 * keep the order in which they were added.
	 */
	private MenuItem addInternal(int itemId, int order, CharSequence title) {
		SimpleMenuItem item = new SimpleMenuItem(this, itemId, order, title);
		mItems.add(findInsertIndex(order), item);
		return item;
	}

	private int findInsertIndex(int order) {
		// Scans from the end, so items added in rising order stop at the first check. Example:
		// orders 0, 1, 1, 2 and a new order 1 give index 3.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).getOrder() <= order) {
				return i + 1;
			}
		}
		// Also the result for an empty menu: the item goes first.
		return 0;
	}

	/**
	 * The first match in list order wins when ids repeat.
	 */
	private int findItemIndex(int id) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getItemId() == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void removeItem(int itemId) {
		int index = findItemIndex(itemId);
		if (index >= 0) {
			// Only the first item with that id is removed; an unknown id does nothing.
			mItems.remove(index);
		}
	}

	@Override
	public void removeGroup(int groupId) {
	}

	@Override
	public void clear() {
		mItems.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
	}

	@Override
	public boolean hasVisibleItems() {
		return false;
	}

	/**
	 * Returns null when no item has that id.
	 */
	@Override
	public MenuItem findItem(int id) {
		int index = findItemIndex(id);
		return index >= 0 ? mItems.get(index) : null;
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public MenuItem getItem(int index) {
		// The index is the position in order, not the item id; an index out of range throws
		// IndexOutOfBoundsException.
		return mItems.get(index);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return null;
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems) {
		return 0;
	}
}
