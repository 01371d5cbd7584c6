package com.dormedor.aam.activity;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormedor.aam.R;
import com.dormedor.aam.adapter.LIListAdapter;
import com.dormedor.aam.adapter.LISectionedAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.youtube.LIYoutubeFeed;
import com.dormedor.aam.model.list.youtube.LIYoutubeItem;
import com.dormedor.aam.services.provider.ILIYoutubeProvider;
import com.dormedor.aam.services.provider.LIYoutubeProvider;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that shows list items in a vertical ListView, with the refresh header above the rows
 * and the pager footer below them. The rows are drawn by an LIListAdapter, chosen by class name,
 * that reads the cell settings of this fragment. The items are the view definition's list items,
 * or the entries of the YouTube feed named by source (YouTubeView).
 */
public class LIVerticalTableViewActivity extends LIListFragment implements ILIYoutubeProvider {

	public static final String TYPE = ".activity.LIVerticalTableViewActivity";
	private static final String CLASSTAG = LIVerticalTableViewActivity.class
			.getSimpleName();

	/**
	 * Holds every item loaded so far; getAdapter returns it even when sectionedAdapter is the one
	 * set on the list.
	 */
	protected LIListAdapter adapter;
	/**
	 * Only made when isSectionIndexer is set: it shows the items of adapter as one section and
	 * gives the list its section index.
	 */
	private LISectionedAdapter sectionedAdapter;
	private View headerView;

	private boolean sectionIndexer;
	private boolean showThumbnail;
	private boolean cellHideSubtitle;
	private int cellOddColor;
	private int cellEvenColor;
	private int cellTitleColor;
	private int cellSubtitleColor;
	private int cellHeight;
	private float cellTitleFontSize;
	private float cellSubtitleFontSize;
	private int cellBackgroundImage;
	private int cellBackgroundColor;
	private int cellBackgroundSelectedColor;
	private Drawable cellBackgroundSelectedImage;
	private Drawable cellAccessoryImage;
	private String cellViewClass;

	/**
	 * Routes list clicks to onListItemClick, which subclasses can override.
	 */
	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The parent is the list this listener is set on in onCreateView, so the cast holds.
			LIVerticalTableViewActivity.this.onListItemClick((ListView) parent,
					view, position, id);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapters are made in onCreate, after onPopulateView has set sectionIndexer and
		// cellViewClass from the view definition.
		this.adapter = getListAdapter(this);

		// Without an indexer sectionedAdapter stays null, and onCreateView sets adapter on the
		// list directly.
		if (isSectionIndexer()) {
			this.sectionedAdapter = new LISectionedAdapter(this);
			// One section holds every item, so list positions match the positions in adapter.
			this.sectionedAdapter.addSection(getString(R.string.unknown_category), this.adapter);
			// Every change of adapter (add, remove, clear) is passed on to the list's adapter.
			this.adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					sectionedAdapter.notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					sectionedAdapter.notifyDataSetInvalidated();
				}
			});
		}
	}

	@Override
	protected int getViewLayout() {
		return R.layout.li_vertical_table_view_activity;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		headerView = view.findViewById(R.id.header_layout);

		ListView listView = getListView();
		// Without a list nothing is wired: no adapter, clicks, scroll paging or refresh touches.
		if (listView != null) {
			// Header and footer go in before the adapter is set.
			addHeaderListView(listView);
			addFooterListView(listView);

			// Both adapters come from onCreate, which runs before onCreateView, so adapter is
			// never null here.
			listView.setAdapter(sectionedAdapter != null ? sectionedAdapter : adapter);
			listView.setOnItemClickListener(mOnClickListener);
			listView.setOnScrollListener(newScrollListener());
			listView.setOnTouchListener(getRefresh().getOnTouchListener());
		}

		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getListView() != null) {
			customizeListView(getListView());
		}
	}

	/**
	 * The refresh header shown while the list reloads.
	 */
	protected void addHeaderListView(ListView listView) {
		// Not selectable, so tapping it gives no item click; it still counts in
		// getHeaderViewsCount, which onListItemClick and selectPosition subtract.
		listView.addHeaderView(getRefresh().getRefreshContentView(), null, false);
	}

	/**
	 * The pager footer shown while the next page loads.
	 */
	protected void addFooterListView(ListView listView) {
		// Not selectable; it sits after the last adapter item, so a click on it falls outside the
		// range onListItemClick accepts.
		listView.addFooterView(getPager().getLoadingView(), null, false);
	}

	/**
	 * Applies the selected-cell background to the list selector and turns on fast scrolling for a
	 * section-indexed list.
	 */
	protected void customizeListView(ListView listView) {
		// An image wins over a color; with neither the list keeps its default selector. A color of
		// 0 counts as unset.
		if (getCellBackgroundSelectedImage() != null) {
			listView.setSelector(getCellBackgroundSelectedImage());
		} else if (getCellBackgroundSelectedColor() != 0) {
			listView.setSelector(new ColorDrawable(getCellBackgroundSelectedColor()));
		}

		if (isSectionIndexer()) {
			listView.setFastScrollEnabled(true);
		}
	}

	/**
	 * Passes scrolling to the refresh listener, and asks for the next page once the footer comes
	 * into view while paging is on.
	 */
	private AbsListView.OnScrollListener newScrollListener() {
		final AbsListView.OnScrollListener refreshListener = getRefresh().getOnScrollListener();

		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				refreshListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The refresh listener gets every scroll first, whether or not a page is
				// requested.
				refreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

				// An empty list is still loading its first page, which is not a next page.
				if (getPager().isPagingEnabled() && getAdapter() != null && getAdapter().getCount() > 0
						&& !getRefresh().isRefreshing()
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// The visible count includes header and footer rows, so this fires once the
					// footer row shows. Example: 1 header, 20 items and 1 footer give
					// totalItemCount 22; rows 15 to 21 visible give 15 + 7 = 22. It fires again on
					// each scroll callback while the footer stays in view.
					loadNextPage();
				}
			}
		};
	}

	/**
	 * The item's own view name takes priority; otherwise the fragment's view name is used. The
	 * source is the item's source or, for feed items only, the link URL. The whole item array
	 * goes along with the position so the next view can page through it.
	 */
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {

		// List positions count the header rows; adapter positions do not.
		int index = position - listView.getHeaderViewsCount();
		// Example: with one header row, list position 3 is adapter index 2; the header gives -1
		// and the footer gives getCount, and both are ignored.
		if (index < 0 || index >= getAdapter().getCount()) {
			return;
		}

		setCurrentIndex(index);
		LIListItem item = getAdapter().getItem(index);
		String urlToOpen = null;

		String nextViewName = null;
		if (LIUtils.hasValue(item.getViewName()))
			nextViewName = item.getViewName();
		else
			nextViewName = getViewName();

		if (LIUtils.hasValue(item.getSource())) {
			urlToOpen = item.getSource();
		} else if (item instanceof LIFeedItem) {
			urlToOpen = ((LIFeedItem) item).getLinkURL();
		}

		Log.d(CLASSTAG, "onListItemClick(" + index + ") view: " + nextViewName);

		openViewActivity(nextViewName, urlToOpen, item.getTitle(),
				getAdapter().getItemArray(), index);
	}

	/**
	 * Loads cellViewClass by reflection through a public constructor that takes one Object, as
	 * LIGalleryViewActivity does with gridViewClass. Any failure is logged and the default
	 * LIListAdapter is used instead.
	 */
	protected LIListAdapter getListAdapter(Object object) {

		LIListAdapter listAdapter = null;
		if (LIUtils.hasValue(getCellViewClass())) {
			try {
				Log.d(CLASSTAG, "listAdapter: " + getCellViewClass());

				// getConstructor(Object.class) finds only a constructor declared with exactly
				// Object, not one typed to a narrower class.
				Constructor<?> ct = Class.forName(getCellViewClass()).getConstructor(Object.class);
				// A class that isn't an LIListAdapter throws ClassCastException here, so the catch
				// falls back to the default adapter.
				listAdapter = (LIListAdapter) ct.newInstance(object);
			} catch (Exception e) {
				Log.w(CLASSTAG, e.getClass().getSimpleName() + " on class: " + getCellViewClass());
			}
		}

		if (listAdapter == null) {
			listAdapter = new LIListAdapter(object);
		}
		return listAdapter;
	}

	/**
	 * With a source (a YouTubeView), the YouTube feed it names is fetched and its entries arrive
	 * in youtubeDataReady. Otherwise the items come from the view definition; a missing
	 * definition or list gives an empty list.
	 */
	@Override
	protected void loadContent() {
		preLoadContent();

		if (LIUtils.hasValue(getSource())) {
			LIYoutubeProvider youtubeProvider = new LIYoutubeProvider(getActivity());
			try {
				// A malformed source never reaches the provider, so postLoadContent is called here
				// in place of youtubeDataReady.
				youtubeProvider.setUrl(new URL(getSource()));
				youtubeProvider.setYoutubeHandler(this);
				youtubeProvider.execute();
			} catch (MalformedURLException e) {
				Log.e(CLASSTAG, e.getMessage(), e);
				postLoadContent();
			}
			return;
		}

		// Starts empty, so a missing definition or list still clears the adapter on a refresh or
		// first load.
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

	/**
	 * A failed download delivers null and leaves an empty list. The pager learns whether this page
	 * added entries, as for a feed.
	 */
	@Override
	public void youtubeDataReady(LIYoutubeFeed data, URL url) {
		List<LIListItem> listItems = new ArrayList<LIListItem>();
		if (data != null) {
			for (LIYoutubeItem youtubeItem : data.getYoutubeItems()) {
				listItems.add(youtubeItem);
			}
		}
		fillAdapter(listItems);
		// Only the YouTube path reports a page to the pager; the definition path in loadContent
		// does not.
		loadedNextPage(!listItems.isEmpty());
		postLoadContent();
	}

	@Override
	protected void fillAdapter(List<LIListItem> listItems) {

		// The adapter is cleared unless a next page is loading, so paging adds to the items while
		// a refresh or first load replaces them.
		if (!getPager().isLoadingResults() || getRefresh().isRefreshing()) {
			// Example: a next page loading (true) during a refresh (true) still clears, because
			// the refresh wins.
			getAdapter().clear();
		}

		if (getPager().isPagingEnabled()) {
			getAdapter().setPagerHandler(this);
			if (sectionedAdapter != null) {
				sectionedAdapter.setPagerHandler(this);
			}
		}

		if (listItems != null) {
			for (LIListItem listItem : listItems) {
				getAdapter().add(listItem);
			}
		}

		if (isSectionIndexer()) {
			// The index is rebuilt over all items after each fill, so items from a next page join
			// the sections.
			indexItems();
		}
	}

	/**
	 * Builds the section index: one section per first letter of the titles, in list order, each
	 * pointing at the first item with that letter.
	 */
	private void indexItems() {
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();
		List<String> sections = new ArrayList<String>();

		for (int i = 0; i < getAdapter().getCount(); i++) {
			String title = getAdapter().getItem(i).getTitle();
			// Items without a title are left out of the index.
			if (LIUtils.hasValue(title)) {
				// Only the first UTF-16 char is taken, upper-cased in the default locale.
				String letter = title.substring(0, 1).toUpperCase();
				if (!indexer.containsKey(letter)) {
					// The first position of a letter wins. Example: titles apple, Banana, avocado
					// give sections A and B, with A at 0 and B at 1.
					indexer.put(letter, i);
					sections.add(letter);
				}
			}
		}

		getAdapter().setIndexer(indexer);
		getAdapter().setSections(sections.toArray(new String[sections.size()]));
	}

	/**
	 * Scrolls the list to the item at the given adapter position, e.g. the page shown by the item
	 * view opened from this list.
	 */
	public void selectPosition(int position) {
		setCurrentIndex(position);
		if (getListView() != null) {
			// Example: adapter position 4 with one header row selects list row 5.
			getListView().setSelection(position + getListView().getHeaderViewsCount());
		}
	}

	// ////////////////////////////////
	// /////////// GETTERS AND SETTERS

	public LIListAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * @return the pinned section header of the layout (header_layout), or null
	 */
	public View getHeaderView() {
		return headerView;
	}

	public boolean isSectionIndexer() {
		return sectionIndexer;
	}

	/**
	 * Must be set before onCreate, which decides on it whether to make sectionedAdapter; a later
	 * change only affects indexing and fast scrolling.
	 */
	public void setSectionIndexer(boolean sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

	public boolean isShowThumbnail() {
		return showThumbnail;
	}

	public void setShowThumbnail(boolean showThumbnail) {
		this.showThumbnail = showThumbnail;
	}

	public boolean isCellHideSubtitle() {
		return cellHideSubtitle;
	}

	public void setCellHideSubtitle(boolean cellHideSubtitle) {
		this.cellHideSubtitle = cellHideSubtitle;
	}

	public int getCellOddColor() {
		return cellOddColor;
	}

	public void setCellOddColor(int cellOddColor) {
		this.cellOddColor = cellOddColor;
	}

	public int getCellEvenColor() {
		return cellEvenColor;
	}

	public void setCellEvenColor(int cellEvenColor) {
		this.cellEvenColor = cellEvenColor;
	}

	public int getCellTitleColor() {
		return cellTitleColor;
	}

	public void setCellTitleColor(int cellTitleColor) {
		this.cellTitleColor = cellTitleColor;
	}

	public int getCellSubtitleColor() {
		return cellSubtitleColor;
	}

	public void setCellSubtitleColor(int cellSubtitleColor) {
		this.cellSubtitleColor = cellSubtitleColor;
	}

	/**
	 * @return the cell height in dp; 0 keeps the row layout's own height
	 */
	public int getCellHeight() {
		return cellHeight;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	public float getCellTitleFontSize() {
		return cellTitleFontSize;
	}

	public void setCellTitleFontSize(float cellTitleFontSize) {
		this.cellTitleFontSize = cellTitleFontSize;
	}

	public float getCellSubtitleFontSize() {
		return cellSubtitleFontSize;
	}

	public void setCellSubtitleFontSize(float cellSubtitleFontSize) {
		this.cellSubtitleFontSize = cellSubtitleFontSize;
	}

	public int getCellBackgroundImage() {
		return cellBackgroundImage;
	}

	public void setCellBackgroundImage(int cellBackgroundImage) {
		this.cellBackgroundImage = cellBackgroundImage;
	}

	public int getCellBackgroundColor() {
		return cellBackgroundColor;
	}

	public void setCellBackgroundColor(int cellBackgroundColor) {
		this.cellBackgroundColor = cellBackgroundColor;
	}

	public int getCellBackgroundSelectedColor() {
		return cellBackgroundSelectedColor;
	}

	public void setCellBackgroundSelectedColor(int cellBackgroundSelectedColor) {
		this.cellBackgroundSelectedColor = cellBackgroundSelectedColor;
	}

	public Drawable getCellBackgroundSelectedImage() {
		return cellBackgroundSelectedImage;
	}

	public void setCellBackgroundSelectedImage(
			Drawable cellBackgroundSelectedImage) {
		this.cellBackgroundSelectedImage = cellBackgroundSelectedImage;
	}

	public Drawable getCellAccessoryImage() {
		return cellAccessoryImage;
	}

	public void setCellAccessoryImage(Drawable cellAccessoryImage) {
		this.cellAccessoryImage = cellAccessoryImage;
	}

	public String getCellViewClass() {
		return cellViewClass;
	}

	/**
	 * Read in onCreate; changing it afterwards does not replace the adapter.
	 */
	public void setCellViewClass(String cellViewClass) {
		this.cellViewClass = cellViewClass;
	}
}
