package com.dormedor.aam.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dormedor.aam.R;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.loader.LIDataLoader;
import com.dormedor.aam.services.loader.LIDataLoader.ErrorMessage;
import com.dormedor.aam.services.loader.LIFeedLoader;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * LIFeedGalleryViewActivity
 * */
public class LIFeedGalleryViewActivity extends LIGalleryViewActivity
		implements LoaderManager.LoaderCallbacks<Object> {

	/** The class tag. */
	private static final String CLASSTAG = LIFeedGalleryViewActivity.class.getSimpleName();
	
	/** The Constant TYPE. */
	public static final String TYPE = ".activity.LIFeedGalleryViewActivity";

	/** The is on load finished. */
	protected boolean isOnLoadFinished;
	
	/** The group by category. */
	private boolean groupByCategory;
	

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Cleared before the superclass runs, since the superclass may start loading content, and
		// a stale true would make onLoadFinished ignore the first result.
		isOnLoadFinished = false;
		super.onActivityCreated(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIGalleryViewActivity#refresh()
	 */
	public void refresh() {
		super.refresh();
	}

	/* (non-Javadoc)
	 * @see com.dormedor.aam.activity.LIGalleryViewActivity#loadContent()
	 */
	@Override
	protected void loadContent() {

		Log.d(CLASSTAG, "loadContent()");

		// Check source
		if (LIUtils.hasValue(getSource())) {

			// When neither a pull-to-refresh nor a page load is in progress, initLoader reuses an
			// existing loader with id 0 and its cached result, so rotation does not refetch.
			// Otherwise a new fetch is forced.
			if (!getRefresh().isRefreshing() && !getPager().isLoadingResults()) {

				Log.d(CLASSTAG, "initLoader " + getViewDefinition().getName() + " " + getSource());

				// Id 0 is the only loader this screen uses. restartLoader below must use the same
				// id to replace it.
				getLoaderManager().initLoader(0, null, this);

			} else {

				Log.d(CLASSTAG, "restartLoader");

				// Re-arms onLoadFinished so the restarted loader's result is processed and not
				// dropped as a repeat.
				isOnLoadFinished = false;

				getLoaderManager().restartLoader(0, null, this);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {

		Log.d(CLASSTAG, "onCreateLoader " + getViewDefinition().getName() + " " + getSource());

		// Pre load content
		preLoadContent();

		// Load from feed/document
		LIFeedLoader loader = new LIFeedLoader(getActivity());
		// The loader is configured only here, when it is created. Changes to source, auth or
		// timeouts take effect only after restartLoader.
		loader.setSource(getSource(), getSourceEncoding());
		loader.setHttpAuth(getHttpAuthUser(), getHttpAuthPass());
		loader.setHttpTimeout(getHttpTimeoutSocket(), getHttpTimeoutConnection());

		return loader;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {

		// Avoid multiple calls
		if (!isOnLoadFinished) {

			Log.d(CLASSTAG, "onLoaderFinished " + getViewDefinition().getName() + " " + getSource());

			// Loaded error
			ErrorMessage errorMessage = ((LIDataLoader)loader).getMessage();

			// An error takes precedence over any data that was returned, and the adapter is
			// cleared.
			if (errorMessage != null) {

				handleFeedDataError(errorMessage);

			} else if (data != null && data instanceof LIFeed) {

				LIFeed feed = (LIFeed) data;

				int results = 0;

				// With paging, an empty later page is not an error. Only an empty first page, or
				// an empty unpaged feed, shows the no-results dialog.
				if (feed.getFeedItems() != null && !feed.getFeedItems().isEmpty()) {

					// List result
					List<LIListItem> items = new ArrayList<LIListItem>();

					for (LIFeedItem feedItem : feed.getFeedItems()) {
						items.add(feedItem);
					}

					results = items.size();

					// Fill with new items
					fillAdapter(items);

				} else if (!getPager().isPagingEnabled() || getPager().isFirstPage()) {

					handleFeedDataError(ErrorMessage.NO_RESULTS);
				}

				// Reports whether this page added items, for example 20 items gives true and 0
				// gives false, so the pager can stop asking for more.
				loadedNextPage(results > 0);
			}

			// Post load content
			postLoadContent();

			// Set only after postLoadContent, so a redelivery of the same cached result does not
			// fill the adapter twice.
			isOnLoadFinished = true;
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Object> loader) {

		Log.d(CLASSTAG, "onLoaderReset");

		// Clear adapter
		if (getAdapter() != null) {
			getAdapter().clear();
		}
	}

	/**
	 * Handle feed data error.
	 *
	 * @param errorMessage the error message
	 */
	protected void handleFeedDataError(ErrorMessage errorMessage) {
		
		// Clear adapter
		if (getAdapter() != null) {
			getAdapter().clear();
		}

		// Load error alert
		if (errorMessage != null) {

			switch (errorMessage) {

			case NOT_CONNECTION:
				showErrorDialog(
						getString(R.string.error_connection_title), 
						getString(R.string.error_connection_message));
				break;

			case TIMEOUT:
				showErrorDialog(
						getString(R.string.error_timeout_title), 
						getString(R.string.error_timeout_message));
				break;

			case NO_RESULTS:
				showErrorDialog(
						getString(R.string.no_results_title), 
						getString(R.string.no_results_message));
				break;

			default:
				showErrorDialog(
						getString(R.string.error_unknow_title), 
						getString(R.string.error_unknow_message));
				break;
			}
		}
	}

	/**
	 * Show error dialog.
	 *
	 * @param errorTitle the error title
	 * @param errorMessage the error message
	 */
	protected void showErrorDialog(String errorTitle, String errorMessage) {
		
		// The fragment may be detached when the load completes. In that case the dialog is
		// skipped.
		if (getActivity() != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle(errorTitle);
			alertDialog.setMessage(errorMessage);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	/**
	 * Checks if is group by category.
	 *
	 * @return true, if is group by category
	 */
	public boolean isGroupByCategory() {
		return groupByCategory;
	}

	/**
	 * Sets the group by category.
	 *
	 * @param groupByCategory the new group by category
	 */
	public void setGroupByCategory(boolean groupByCategory) {
		this.groupByCategory = groupByCategory;
	}
}
