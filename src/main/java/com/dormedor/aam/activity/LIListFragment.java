package com.dormedor.aam.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List fragment on top of LIListViewActivity: its view layout holds a ListView with the id
 * android.R.id.list, which is looked up when the view is created. LIRefresh scrolls the list
 * through getListView.
 */
public abstract class LIListFragment extends LIListViewActivity {

	/**
	 * Reassigned on each onCreateView, so it follows the latest view.
	 */
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view with android.R.id.list must be a ListView, or the cast below throws
		// ClassCastException.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// A layout without android.R.id.list leaves the list null.
		listView = (ListView) view.findViewById(android.R.id.list);

		return view;
	}

	/**
	 * @return the ListView of the fragment's view, or null before the view is created
	 */
	public ListView getListView() {
		return listView;
	}
}
