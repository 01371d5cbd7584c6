/*
 * Shows list items as a grid instead of a list. onCreate builds the grid adapter, either from the
 * class named by gridViewClass, instantiated reflectively, or as a plain LIGridAdapter.
 * onCreateView binds that adapter and a click listener to the li_grid_view GridView, and
 * onViewCreated applies spacing, margins, column width and selector from the configured fields.
 * loadContent takes items from the view definition, with no network call, and hands them to
 * fillAdapter. A cell click opens the next view with that item's view name, URL and title, plus
 * the full item array and the clicked position.
 */
package com.dormedor.aam.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dormedor.aam.R;
import com.dormedor.aam.adapter.LIGridAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class LIGalleryViewActivity extends LIListViewActivity {

	/**
	 * Used as the log tag for the reflection failures in getGridAdapter.
	 */
	public static final String TYPE = ".activity.LIGalleryViewActivity";
	protected LIGridAdapter adapter;
	protected GridView gridView;
	private String gridViewClass;
	private float minimumSeparatorSizeWidth;
	private float minimumSeparatorSizeHeight;
	private int gridBackgroundImage;
	private boolean gridShowTitle;
	private int gridTitleColor;
	private int gridTitleFontSize;
	private int gridColumnWidth;
	private int gridCellOddColor;
	private int gridCellEvenColor;
	private int gridCellBackgroundColor;
	private int gridCellBackgroundSelectedColor;
	private Drawable gridCellBackgroundSelectedImage;
	private int gridCellBackgroundImage;

	/**
	 * Forwards clicks to onGridItemClick. The cast to GridView holds because this listener is only
	 * attached to gridView.
	 */
	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			LIGalleryViewActivity.this.onGridItemClick((GridView) parent, view,
					position, id);
		}
	};
	private String viewName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in onCreate so the adapter exists before onCreateView binds it; gridViewClass must
		// already be set by then to take effect.
		this.adapter = getGridAdapter(this);
	}

	@Override
	protected int getViewLayout() {
		return R.layout.li_gallery_view_activity;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// If the layout has no li_grid_view, gridView stays null, and neither the adapter, the
		// listener nor the customization is applied.
		gridView = (GridView) view.findViewById(R.id.li_grid_view);

		if (gridView != null) {
			gridView.setOnItemClickListener(mOnClickListener);
			gridView.setAdapter(this.adapter);
		}

		return view;
	}

	@Override
	public void onViewCreated(final View view,
			final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getGridView() != null) {
			customizeGridView(getGridView());
		}
	}

	protected void onGridItemClick(GridView parent, View view, int position,
			long id) {

		setCurrentIndex(position);
		String urlToOpen = null;
		String itemTitle = null;

		String nextViewName = null;
		// An item's own view name wins; otherwise the activity-wide viewName is used.
		if (LIUtils.hasValue(getAdapter().getItem(position).getViewName()))
			nextViewName = getAdapter().getItem(position).getViewName();
		else
			nextViewName = getViewName();

		// PARAMETRO DEL itemView: SOURCE
		if (LIUtils.hasValue(getAdapter().getItem(position).getSource())) {
			// A non-empty item source wins; otherwise only feed items supply a link URL, and other
			// items open with a null URL.
			urlToOpen = getAdapter().getItem(position).getSource();
		} else {
			if (getAdapter().getItem(position) instanceof LIFeedItem)
				urlToOpen = ((LIFeedItem) getAdapter().getItem(position))
						.getLinkURL();
		}

		itemTitle = getAdapter().getItem(position).getTitle();

		openViewActivity(nextViewName, urlToOpen, itemTitle,
				getAdapter().getItemArray(), position);

	}

	@Override
	public void refresh() {
		super.refresh();
		// clearAdapter here only returns true; subclasses can override it as a hook that runs
		// after the superclass refresh.
		clearAdapter();
	}

	protected boolean clearAdapter() {
		return true;
	}

	@Override
	protected void loadContent() {
		// Items come straight from the view definition. When the definition or its list is null,
		// an empty list still reaches fillAdapter, which clears the grid.
		preLoadContent();
		List<LIListItem> listItems = new ArrayList<LIListItem>();

		if (getViewDefinition() != null
				&& getViewDefinition().getListItems() != null) {

			for (LIListItem listItem : getViewDefinition().getListItems()) {
				listItems.add(listItem);
			}
		}
		fillAdapter(listItems);
		postLoadContent();

	}

	@Override
	protected void fillAdapter(List<LIListItem> listItems) {

		// Items are appended only while a next page loads without a refresh. For example, pager
		// loading plus no refresh appends; any other combination clears the grid first.
		if (!getPager().isLoadingResults() || getRefresh().isRefreshing()) {
			getAdapter().clear();
		}

		if (getPager().isPagingEnabled()) {
			// The adapter gets this activity as its pager handler only when paging is enabled.
			getAdapter().setPagerHandler(this);
		}

		if (listItems != null) {
			for (LIListItem listItem : listItems) {
				getAdapter().add(listItem);
			}
		}
	}

	protected void customizeGridView(GridView gridView) {

		// Separacion horizontal entre columnas
		int minimumWidthGrid = 0;
		// Converts dp to pixels by screen density and truncates the result; for example, 8 dp at
		// density 2.0 gives 16 px. A value of zero or less leaves the GridView default.
		if (getMinimumSeparatorSizeWidth() > 0) {
			minimumWidthGrid = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					getMinimumSeparatorSizeWidth(), getResources()
							.getDisplayMetrics());
			gridView.setHorizontalSpacing(minimumWidthGrid);
		}
		int minimumHeightGrid = 0;
		if (getMinimumSeparatorSizeHeight() > 0) {
			minimumHeightGrid = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					getMinimumSeparatorSizeHeight(), getResources()
							.getDisplayMetrics());
			// The same vertical gap also sets the top and bottom margins, which requires the
			// grid's parent to use RelativeLayout parameters.
			gridView.setVerticalSpacing(minimumHeightGrid);
			// Margen por arriba y por abajo de la gridview
			((RelativeLayout.LayoutParams) gridView.getLayoutParams()).topMargin = minimumHeightGrid;
			((RelativeLayout.LayoutParams) gridView.getLayoutParams()).bottomMargin = minimumHeightGrid;
		}
		int columnWidthGrid = 0;
		// An explicit column width wins; otherwise the thumbnail width is used. Both are in dp,
		// and 0 leaves the column width unset.
		if (getGridColumnWidth() > 0) {
			columnWidthGrid = getGridColumnWidth();
		} else {
			columnWidthGrid = getThumbnailSizeWidth();
		}
		// Si existe una width determinada seteamos el columnwidth.
		if (columnWidthGrid > 0) {
			gridView.setColumnWidth((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, columnWidthGrid, getResources()
							.getDisplayMetrics()));
		}

		// Treated as a drawable resource id for the cell selector; 0 means none is set.
		if (getGridBackgroundImage() != 0) {
			gridView.setSelector(getGridBackgroundImage());
		}
	}

	protected LIGridAdapter getGridAdapter(Object object) {

		LIGridAdapter gridAdapter = null;
		if (this.getGridViewClass() != null) {
			try {

				Log.d(CLASSTAG, "gridAdapter: " + this.getGridViewClass());

				// The name must be fully qualified, and the class needs a public constructor whose
				// single parameter is declared as Object. Each caught failure is only logged, and
				// the default adapter is used instead.
				Class clazz = Class.forName(this.getGridViewClass());
				Class[] partypes = new Class[1];
				partypes[0] = Object.class;
				Constructor ct = clazz.getConstructor(partypes);

				Object[] arglist = new Object[1];
				arglist[0] = object;
				gridAdapter = (LIGridAdapter) ct.newInstance(arglist);

			} catch (ClassNotFoundException e) {
				Log.w(TYPE, "ClassNotFoundException on class: "
						+ this.getGridViewClass());
			} catch (ClassCastException e) {
				Log.w(TYPE, "ClassCastException on class: "
						+ this.getGridViewClass());
			} catch (SecurityException e) {
				Log.w(TYPE, "SecurityException on class: "
						+ this.getGridViewClass());
			} catch (NoSuchMethodException e) {
				Log.w(TYPE, "NoSuchMethodException on class: "
						+ this.getGridViewClass());
			} catch (IllegalArgumentException e) {
				Log.w(TYPE, "IllegalArgumentException on class: "
						+ this.getGridViewClass());
			} catch (Fragment.InstantiationException e) {
				Log.w(TYPE, "InstantiationException on class: "
						+ this.getGridViewClass());
			} catch (IllegalAccessException e) {
				Log.w(TYPE, "IllegalAccessException on class: "
						+ this.getGridViewClass());
			} catch (InvocationTargetException e) {
				Log.w(TYPE, "InvocationTargetException on class: "
						+ this.getGridViewClass());
			} catch (java.lang.InstantiationException e) {
				Log.w(TYPE, "InstantiationException on class: "
						+ this.getGridViewClass());
			}

		}

		// Used when no class is configured or reflective creation failed, so the method always
		// returns an adapter.
		if (gridAdapter == null) {
			gridAdapter = new LIGridAdapter(object);
		}
		return gridAdapter;
	}

	/**
	 * @return the viewName
	 */
	@Override
	public String getViewName() {
		return viewName;
	}

	/**
	 * @param viewName
	 *            the viewName to set
	 */
	@Override
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public void setGridShowTitle(boolean gridShowTitle) {
		this.gridShowTitle = gridShowTitle;
	}

	public void setGridTitleColor(int gridTitleColor) {
		this.gridTitleColor = gridTitleColor;
	}

	public void setGridTitleFontSize(int gridTitleFontSize) {
		this.gridTitleFontSize = gridTitleFontSize;
	}

	public boolean isGridShowTitle() {
		return gridShowTitle;
	}

	public int getGridTitleColor() {
		return gridTitleColor;
	}

	public int getGridTitleFontSize() {
		return gridTitleFontSize;
	}

	public int getGridBackgroundImage() {
		return gridBackgroundImage;
	}

	public void setGridBackgroundImage(int backgroundImage) {
		this.gridBackgroundImage = backgroundImage;
	}

	public float getMinimumSeparatorSizeWidth() {
		return minimumSeparatorSizeWidth;
	}

	public void setMinimumSeparatorSizeWidth(float minimumSeparatorSizeWidth) {
		this.minimumSeparatorSizeWidth = minimumSeparatorSizeWidth;
	}

	public float getMinimumSeparatorSizeHeight() {
		return minimumSeparatorSizeHeight;
	}

	public void setMinimumSeparatorSizeHeight(float minimumSeparatorSizeHeight) {
		this.minimumSeparatorSizeHeight = minimumSeparatorSizeHeight;
	}

	public LIGridAdapter getAdapter() {
		return this.adapter;
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public String getGridViewClass() {
		return gridViewClass;
	}

	public void setGridViewClass(String gridViewClass) {
		this.gridViewClass = gridViewClass;
	}

	public int getGridColumnWidth() {
		return gridColumnWidth;
	}

	public void setGridColumnWidth(int gridColumnWidth) {
		this.gridColumnWidth = gridColumnWidth;
	}

	public int getGridCellOddColor() {
		return gridCellOddColor;
	}

	public void setGridCellOddColor(int gridCellOddColor) {
		this.gridCellOddColor = gridCellOddColor;
	}

	public int getGridCellEvenColor() {
		return gridCellEvenColor;
	}

	public void setGridCellEvenColor(int gridCellEvenColor) {
		this.gridCellEvenColor = gridCellEvenColor;
	}

	public int getGridCellBackgroundColor() {
		return gridCellBackgroundColor;
	}

	public void setGridCellBackgroundColor(int gridCellBackgroundColor) {
		this.gridCellBackgroundColor = gridCellBackgroundColor;
	}

	public int getGridCellBackgroundImage() {
		return gridCellBackgroundImage;
	}

	public void setGridCellBackgroundImage(int gridCellBackgroundImage) {
		this.gridCellBackgroundImage = gridCellBackgroundImage;
	}

	public int getGridCellBackgroundSelectedColor() {
		return gridCellBackgroundSelectedColor;
	}

	public void setGridCellBackgroundSelectedColor(
			int gridCellBackgroundSelectedColor) {
		this.gridCellBackgroundSelectedColor = gridCellBackgroundSelectedColor;
	}

	public Drawable getGridCellBackgroundSelectedImage() {
		return gridCellBackgroundSelectedImage;
	}

	public void setGridCellBackgroundSelectedImage(
			Drawable gridCellBackgroundSelectedImage) {
		this.gridCellBackgroundSelectedImage = gridCellBackgroundSelectedImage;
	}
}
