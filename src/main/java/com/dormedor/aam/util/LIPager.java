/*
 * Tracks page-by-page loading for a list and drives a footer view with a spinning image and a
 * title while a page is being fetched. Before a fetch, a caller runs lockLoadingResults, which
 * succeeds only when paging is enabled, no load is running and more results remain; it then shows
 * the view, sets the loading flag and advances the page. After the fetch, unlockLoadingResults
 * clears the flag and records whether more results exist, which shows or hides the view. The flag,
 * more-results and paging state are read and written under the monitor of flag, and
 * initLoadingView must run before any show or hide call.
 */
package com.dormedor.aam.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.dormedor.aam.R;

public class LIPager {
	private static final String CLASSTAG = LIPager.class.getSimpleName();
	
	/**
	 * Page that resetPage returns to and isFirstPage compares against; it is 0 unless set.
	 */
	private int pagingBeginsOnPage;
	private int page;
	/**
	 * Starts true so that the first lockLoadingResults can succeed.
	 */
	private boolean moreResults = true;
	private boolean loadingResults;
	private boolean pagingEnabled;
	private View loadingView;
	/**
	 * Monitor held by the synchronized methods; the page, start-page and paging-enabled setters do
	 * not take it.
	 */
	private Object flag = new Object();
	/**
	 * Kept so the gradient setter can build from the last background colour; it stays 0 if that
	 * setter was never called.
	 */
	private int titleViewBackgroundColor;
	
	public void initLoadingView(Context ctx) {
		// ctx must be an Activity or the cast throws ClassCastException.
		loadingView = ((Activity)ctx).getLayoutInflater().inflate(R.layout.li_loading_item, null);
		setLoadingView(loadingView);
		hideLoadingView();
	}

	public boolean lockLoadingResults() {
		synchronized (flag) {
			Log.d(CLASSTAG, "lockLoadingResults");
			// Because the check and setLoadingResults(true) share one lock, only one caller wins
			// until unlockLoadingResults clears the flag.
			if (isPagingEnabled() && !isLoadingResults() && hasMoreResults()) {
				showLoadingView();
				setLoadingResults(true);
				// The page advances before the fetch: from page 0, a successful lock leaves
				// getPage() at 1.
				nextPage();
				return true;
			}
			return false;
		}
	}

	public void unlockLoadingResults(boolean moreResults) {
		synchronized (flag) {
			Log.d(CLASSTAG, "unlockLoadingResults: "+moreResults);
			if (isPagingEnabled() && isLoadingResults()) {
				setLoadingResults(false);
				// setMoreResults(true) also shows the view, so the spinner stays visible while
				// more pages remain.
				if (moreResults) {
					setMoreResults(true);
				} else {
					setMoreResults(false);
				}
			} else if (isPagingEnabled() && !isLoadingResults()) {
				hideLoadingView();	
			}
		}
	}
	
	public boolean hasMoreResults() {
		synchronized (flag) {
			return moreResults;
		}
	}

	public void setMoreResults(boolean moreResults) {
		synchronized (flag) {
			this.moreResults = moreResults;
			if (moreResults) {
				showLoadingView();	
			} else {
				hideLoadingView();
			}
		}
	}

	public void hideLoadingView() {
		LIUtils.hideView(loadingView);
		loadingView.setVisibility(View.GONE);
	}
	
	public void showLoadingView() {
		loadingView.findViewById(R.id.loading_item_image).setVisibility(View.VISIBLE);
		// Each call starts a fresh animation on the image.
		loadingView.findViewById(R.id.loading_item_image).startAnimation(getAnimation());
		loadingView.findViewById(R.id.loading_item_title).setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
	}

	private RotateAnimation getAnimation() {
		// Turns 0 to 350 degrees around the image centre at a steady rate, 700 ms per turn,
		// repeating until cleared.
		RotateAnimation anim = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		return anim;
	}
	
	public boolean isFirstPage() {
		return pagingBeginsOnPage == page;
	}
	
	public int nextPage() {
		synchronized (flag) {
			// Post-increment: it returns the page before the step, e.g. 3 is returned and the
			// field becomes 4.
			return page++;
		}
	}

	public void resetPage() {
		page = pagingBeginsOnPage;
	}

	public boolean isLoadingResults() {
		synchronized (flag) {
			Log.d(CLASSTAG, "loadingResults: " + loadingResults);
			return loadingResults;
		}
	}

	public void setLoadingResults(boolean loadingResults) {
		synchronized (flag) {
			Log.d(CLASSTAG, "loadingResults: " + loadingResults);
			this.loadingResults = loadingResults;
		}
	}

	public boolean isPagingEnabled() {
		synchronized (flag) {
			return pagingEnabled;
		}
	}
	
	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}
	
	public int getPagingBeginsOnPage() {
		return pagingBeginsOnPage;
	}

	public void setPagingBeginsOnPage(int pagingBeginsOnPage) {
		this.pagingBeginsOnPage = pagingBeginsOnPage;
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public View getLoadingView() {
		return loadingView;
	}
	
	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}
	
	public void setLoadingTitleViewTextColor(int titleViewTextColor) {
		// The styling setters do nothing until a loading view exists, so call them after
		// initLoadingView.
		if (loadingView != null) {
			((TextView) getLoadingView().findViewById(R.id.loading_item_title)).setTextColor(titleViewTextColor);
		}
	}

	public void setLoadingTitleViewBackgroundColor(int titleViewBackgroundColor) {
		if (loadingView != null) {
			this.titleViewBackgroundColor = titleViewBackgroundColor;
			getLoadingView().setBackgroundColor(titleViewBackgroundColor);
		}
	}
	
	public void setLoadingTitleViewBackgroundGradientColor(boolean titleViewBackgroundGradientColor) {
		// Builds the gradient from the colour stored by setLoadingTitleViewBackgroundColor, so
		// that call must come first; false leaves the background unchanged.
		if (loadingView != null && titleViewBackgroundGradientColor) {
			getLoadingView().setBackgroundDrawable(LIUtils.getGradient(titleViewBackgroundColor));
		}
	}
	
	public void setLoadingTitleViewTextSize(int titleViewTextSize) {
		// TextView.setTextSize(float) reads the value in scaled pixels (sp).
		if (loadingView != null) {
			((TextView) getLoadingView().findViewById(R.id.loading_item_title)).setTextSize(titleViewTextSize);
		}
	}

}
