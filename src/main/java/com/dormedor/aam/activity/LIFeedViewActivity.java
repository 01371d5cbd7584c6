/*
 * Displays a remote feed as a list by way of a support-library Loader. loadContent starts loader 0
 * when a source is set. onCreateLoader configures an LIFeedLoader with the source, encoding, HTTP
 * auth and timeouts. onLoadFinished turns the returned LIFeed into list items for fillAdapter, or
 * passes a loader error to an alert dialog. The isOnLoadFinished flag is cleared before activity
 * creation, refresh and next-page loads, and set once a result is handled, so further
 * onLoadFinished calls do nothing until the next load starts.
 */
package com.dormedor.aam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dormedor.aam.R;
import com.dormedor.aam.adapter.LIListAdapter;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.loader.LIDataLoader;
import com.dormedor.aam.services.loader.LIFeedLoader;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LIFeedViewActivity extends LIVerticalTableViewActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	public static final String TYPE = ".activity.LIFeedViewActivity";
	private static final String CLASSTAG = LIFeedViewActivity.class
			.getSimpleName();
	private boolean sectionIndexer;
	/**
	 * Defaults to true; in this class it is only read and written through its accessors.
	 */
	private boolean ignoreCache = true;

	/**
	 * to avoid duplicate onload call
	 */
	protected boolean isOnLoadFinished;

	@Override
	protected void addFooterListView(ListView listView) {
		// The false argument makes the pager's loading view non-selectable as a list row.
		listView.addFooterView(getPager().getLoadingView(), null, false);
	}

	@Override
	protected void addHeaderListView(ListView listView) {
		listView.addHeaderView(getRefresh().getRefreshContentView(), null,
				false);
	}

	@Override
	protected void customizeListView(ListView listView) {
		super.customizeListView(listView);

		// With section indexing on, the list is sized to its content in both directions instead of
		// the layout's size.
		if (isSectionIndexer()) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getListView()
					.getLayoutParams();
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Avoid duplicate onLoadFinish call
		this.isOnLoadFinished = false;

		// Cleared first so that the result of the next load is processed rather than ignored by
		// the guard in onLoadFinished.
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void refresh() {
		// Without this reset, onLoadFinished would skip the refreshed data because the previous
		// load already set the flag.
		this.isOnLoadFinished = false;
		super.refresh();
	}

	@Override
	public void loadNextPage() {
		// Reset so that the page delivered by this load passes the guard in onLoadFinished.
		this.isOnLoadFinished = false;
		super.loadNextPage();
	}

	@Override
	protected void loadContent() {
		Log.d(CLASSTAG,
				"loadContent() - "
						+ getViewDefinition().getName()
						+ " - "
						+ (getView() != null) + " - "
						+ isRemoving() + " " + this.isDetached());

		// With no source there is nothing to fetch, and the list is left as it is.
		if (LIUtils.hasValue(getSource())) {
			// restartLoader drops the existing loader's result and fetches again, which refresh
			// and paging need; initLoader would reuse an existing loader and redeliver its last
			// result.
			if (getRefresh().isRefreshing() || getPager().isLoadingResults()) {
				Log.d(CLASSTAG,
						"Loader: restartLoader "
								+ (getViewDefinition() != null ? getViewDefinition()
										.getName() : "no view Definition"));

				getLoaderManager().restartLoader(0, null, this);
			} else {
				Log.d(CLASSTAG,
						"Loader: initLoader "
								+ (getViewDefinition() != null ? getViewDefinition()
										.getName() : "no view Definition"));

				getLoaderManager().initLoader(0, null, this);

			}
		}
	}

	/*
	 * Override: Loader callbacks
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		Log.d(CLASSTAG,
				"Loader: onCreateLoader "
						+ (getViewDefinition() != null ? getViewDefinition()
								.getName() : "no view Definition"));

		preLoadContent();

		// This is the protected factory below, not LoaderManager.initLoader; subclasses can
		// override it to supply another LIFeedLoader.
		LIFeedLoader feedLoader = initLoader(getActivity());
		feedLoader.setSource(getSource(), this.getSourceEncoding());
		feedLoader.setHttpAuth(getHttpAuthUser(), getHttpAuthPass());
		feedLoader.setHttpTimeout(getHttpTimeoutSocket(),
				getHttpTimeoutConnection());
		feedLoader.setHttpTimeoutRetries(getHttpTimeoutRetries());

		return feedLoader;
	}

	protected LIFeedLoader initLoader(Context context) {
		Log.d(CLASSTAG,
				"Loader: initLoader "
						+ (getViewDefinition() != null ? getViewDefinition()
								.getName() : "no view Definition"));

		return new LIFeedLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		Log.d(CLASSTAG,
				"Loader: onLoadFinished(" + this.isOnLoadFinished + ") "
						+ (getViewDefinition() != null ? getViewDefinition()
								.getName() : "no view Definition"));

		// To avoid duplicate onLoadFinished
		if (!this.isOnLoadFinished) {
			int addedItems = 0;

			// Same object than create loader
			LIDataLoader.ErrorMessage errorMessage = ((LIDataLoader) loader)
					.getMessage();
			// A loader error takes precedence over any data; in that case loadedNextPage is not
			// called.
			if (errorMessage != null) {
				handleFeedDataError(errorMessage);
			} else if (data != null && (data instanceof LIFeed)) {

				LIFeed feed = (LIFeed) data;

				// An empty feed shows "no results" only when paging is off or this is the first
				// page; an empty later page simply ends paging through loadedNextPage(false).
				if (feed.getFeedItems() == null || feed.getFeedItems().isEmpty()) {
					if (!getPager().isPagingEnabled()
							|| getPager().isFirstPage()) {
						handleFeedDataError(LIDataLoader.ErrorMessage.NO_RESULTS);
					}
				} else {
					List<LIListItem> listItems = new ArrayList<LIListItem>();
					for (LIFeedItem feedItem : feed.getFeedItems()) {
						listItems.add(feedItem);

					}
					addedItems = listItems.size();
					fillAdapter(listItems);

				}

				// For example, 20 feed items give true and 0 give false, which tells the pager
				// whether more pages were found.
				loadedNextPage(addedItems > 0);
			}

			// Runs for error results as well as data, so any pre-load state is always closed out.
			postLoadContent();

			this.isOnLoadFinished = true;
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		Log.d(CLASSTAG, "onLoaderReset");
		if (getAdapter() != null) {
			// The loader's data is no longer valid, so the rows built from it are removed.
			getAdapter().clear();
		}
	}

	protected void addFeedItemsToAdapter(LIListAdapter adapter,
			List<LIFeedItem> items) {

		for (LIFeedItem feedItem : items) {

			adapter.add(feedItem);

		}
	}

	protected String getCategory(LIFeedItem feedItem) {

		return feedItem.getCategory();
	}

	/**
	 * Empties the adapter first, so the list is blank behind the dialog. A null error only clears
	 * the list; any unlisted error value shows the generic unknown-error text.
	 */
	protected void handleFeedDataError(LIDataLoader.ErrorMessage errorMessage) {

		String title = "";
		String message = "";
		if (getAdapter() != null) {
			getAdapter().clear();
		}

		if (errorMessage != null) {
			switch (errorMessage) {
			case NOT_CONNECTION:
				message = getString(R.string.error_connection_message);
				title = getString(R.string.error_connection_title);
				showErrorDialog(title, message);
				break;
			case TIMEOUT:
				message = getString(R.string.error_timeout_message);
				title = getString(R.string.error_timeout_title);
				showErrorDialog(title, message);
				break;
			case NO_RESULTS:
				message = getString(R.string.no_results_message);
				title = getString(R.string.no_results_title);
				showErrorDialog(title, message);
				break;
			default:
				message = getString(R.string.error_unknow_message);
				title = getString(R.string.error_unknow_title);
				showErrorDialog(title, message);

			}

		}
	}

	protected void showErrorDialog(String errorTitle, String errorMessage) {

		// Skipped when the fragment has no activity, since the dialog builder needs one; the
		// dialog closes on an outside touch.
		if (getActivity() != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.create();
			alertDialog.setTitle(errorTitle);

			alertDialog.setMessage(errorMessage);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}

	}

	// ////////////////////////////////
	// /////////// GETTERS AND SETTERS

	@Override
	public boolean isSectionIndexer() {
		return sectionIndexer;
	}

	/**
	 * @param ignoreCache
	 *            the ignoreCache to set
	 */
	public void setIgnoreCache(boolean ignoreCache) {
		this.ignoreCache = ignoreCache;
	}

	/**
	 * @return the ignoreCache
	 */
	public boolean isIgnoreCache() {
		return ignoreCache;
	}

	/**
	 * @param sectionIndexer
	 *            the sectionIndexer to set
	 */
	@Override
	public void setSectionIndexer(boolean sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}
}
