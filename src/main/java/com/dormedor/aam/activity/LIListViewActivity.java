package com.dormedor.aam.activity;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.provider.ILIPagerProvider;
import com.dormedor.aam.util.LIDialogFragment;
import com.dormedor.aam.util.LIPager;
import com.dormedor.aam.util.LIRefresh;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.List;

/**
 * Fragment that drives list loading through a pager and a pull-to-refresh helper. Subclasses
 * override loadContent and fillAdapter, and call preLoadContent and postLoadContent around each
 * load.
 */
public class LIListViewActivity extends LIFragment implements ILIPagerProvider {

	public static final String TYPE = ".activity.LIListViewActivity";
	public static final String CLASSTAG = LIListViewActivity.class.getSimpleName();

	private boolean autoRefreshOnMoveUp;
	private int autoRefreshOnMoveUpHeight;
	private int autoRefreshOnMoveUpTextColor, autoRefreshOnMoveUpTextSize, autoRefreshOnMoveUpBackgroundColor;

	private String headerViewClass; //Class name of the header view.

	private boolean showLoadingDialog;

	private Drawable defaultThumbnail;
	private int thumbnailSizeWidth;
	private int thumbnailSizeHeight;
	private ImageView.ScaleType thumbnailContentMode;
	private int loadingIndicatorStyle;
	private int loadingLabelColor;
	private Typeface loadingLabelFont;

	private LIPager pager;
	private LIRefresh refresh;

	private LIDialogFragment loaderDialog;
	private int currentIndex=0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(CLASSTAG, "PAGER: onSaveInstanceState - currendIndex: " + currentIndex);
		// The index is saved under "currentIndex" so that onCreate can restore the selected
		// position after the fragment is recreated.
		outState.putInt("currentIndex", currentIndex);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState!=null)
		{
			currentIndex=savedInstanceState.getInt("currentIndex");
			Log.d(CLASSTAG, "PAGER: onCreate(restore) - currendIndex: " + currentIndex);
		}

		// The pager and refresh views are set up before the dialog, and the dialog is only created
		// when showLoadingDialog is already set. Setters that run after onCreate therefore have no
		// effect on this dialog.
		initLoadingView();
		initRefreshContentView();
		initLoaderDialog();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits for onActivityCreated because the pre- and post-load steps need
		// getActivity and the activity container.
		loadContent();
	}

	@Override
	public void onPause() {
		// The dialog is hidden here so that it does not stay up across a pause. The tag must match
		// the one used by showLoader: "dialog_" plus the view name plus the fragment id.
		if (isShowLoadingDialog() && getLoaderDialog() != null)
			getLoaderDialog().hideLoader(this, "dialog_" + getViewDefinition().getName() + getId());

		super.onPause();
	}

	protected void preLoadContent() {
		Log.d(CLASSTAG, "Loader: preLoadContent() " + (getViewDefinition() != null ? getViewDefinition().getName() : "no view Definition"));

		// The blocking dialog is skipped while a next-page load or a touch refresh is running,
		// since those have their own indicators. getView must be non-null, so no dialog is shown
		// before the view exists.
		if (isShowLoadingDialog() && getView() != null &&
				!getPager().isLoadingResults() && !getRefresh().isRefreshingByTouch() && getLoaderDialog() != null) {
			getLoaderDialog().showLoader(this, "dialog_" + getViewDefinition().getName() + getId());
		}
		if (getActivity() != null)
			getActivityContainer().getActionBarHelper().setRefreshActionItemState(true);
	}

	protected void loadContent() {
		Log.d(CLASSTAG, "loadContent() - " + getViewDefinition().getName() + " - " + (getView() != null) + " - " + isRemoving() + " " + isDetached());
	}

	protected void postLoadContent() {
		Log.d(CLASSTAG, "Loader: postLoadContent() " + (getViewDefinition() != null ? getViewDefinition().getName() : "no view Definition"));
		// These are the same conditions as in preLoadContent, so a dialog shown there is the one
		// hidden here.
		if (isShowLoadingDialog() && getView() != null &&
				!getPager().isLoadingResults() && !getRefresh().isRefreshingByTouch() && getLoaderDialog() != null)
			getLoaderDialog().hideLoader(this, "dialog_" + getViewDefinition().getName() + getId());
		if (getActivity() != null){
			getActivityContainer().getActionBarHelper().setRefreshActionItemState(false);
			// This clears the refreshing flag that refresh() set, and only while the fragment is
			// attached.
			getRefresh().setRefreshing(false);
		}
	}

	/**
	 * Add the logic to load the list items to a adapter.
	 * 
	 * @param items
	 *            the list items containing the data.
	 */
	protected void fillAdapter(List<LIListItem> items) {

	}

	/**
	 * Reload the content
	 */
	public void refresh() {
		super.refresh();
		// The flag is set before the pager is reset and the content reloaded, so that
		// preLoadContent sees a refresh by touch and skips the dialog.
		getRefresh().setRefreshing(true);
		if (getPager().isPagingEnabled()) {
			// A refresh starts again from the first page. Without the reset, the reload would
			// fetch whatever page the pager last reached.
			getPager().resetPage();
			// force paging on again when we are refreshing
			getPager().setMoreResults(true);
		}
		loadContent();
	}

	/**
	 * Load next page.
	 */
	public void loadNextPage() {
		// The load only starts when the pager grants the lock. A second call before loadedNextPage
		// releases it does not start a duplicate load.
		if (getPager().lockLoadingResults()) {
			loadContent();
		}
	}

	/**
	 * On call back on loaded next page.
	 * 
	 * @param moreResults
	 *            if the page have more information to retrieve.
	 */
	public void loadedNextPage(boolean moreResults) {
		// This releases the lock that loadNextPage took, and records whether further pages exist.
		getPager().unlockLoadingResults(moreResults);
	}

	/**
	 * Returns the source of the content view definition.
	 * If the source contains {PAGE} parameter, it is replace with the number of the page, if paging is enabled.
	 */
	@Override
	public String getSource() {
		// For example, with paging on at page 3, "list?p={PAGE}" becomes "list?p=3". With paging
		// off it becomes "list?p=", so the literal placeholder is never sent. A null or empty
		// source is returned unchanged.
		String source = super.getSource();
		if (getPager().isPagingEnabled() && LIUtils.hasValue(source))
			source = source.replaceAll("\\{PAGE\\}", Integer.toString(getPager().getPage()));
		else if (LIUtils.hasValue(source) && source.contains("{PAGE}")) {
			source = source.replaceAll("\\{PAGE\\}", "");
		}
		return source;
	}

	private void initLoadingView() {
		getPager().initLoadingView(getActivityContainer());
	}

	private void initRefreshContentView() {
		getRefresh().initRefreshContentView(getActivityContainer());
		getRefresh().setAutoRefreshOnMoveUp(autoRefreshOnMoveUp);
		getRefresh().setAutoRefreshOnMoveUpHeight(autoRefreshOnMoveUpHeight);
		getRefresh().setRefreshContentTitleViewTextColor(autoRefreshOnMoveUpTextColor);
		getRefresh().setRefreshContentTitleViewTextSize(autoRefreshOnMoveUpTextSize);
		getRefresh().setRefreshContentTitleViewBackgroundColor(autoRefreshOnMoveUpBackgroundColor);
	}

	private void initLoaderDialog() {
		if (isShowLoadingDialog() && loaderDialog == null) {
			// newInstance is checked for null before it is configured. The font, colour and style
			// are applied only at creation time.
			loaderDialog = LIDialogFragment.newInstance();
			if (loaderDialog != null) {
				loaderDialog.setDialogFont(getLoadingLabelFont());
				loaderDialog.setDialogFontColor(getLoadingLabelColor());
				loaderDialog.setLoadingIndicatorStyle(getLoadingIndicatorStyle());
			}
		}
	}

	/**
	 * @return the loaderDialog
	 */
	public LIDialogFragment getLoaderDialog() {
		return loaderDialog;
	}

	/**
	 * @param loaderDialog
	 *            the loaderDialog to set
	 */
	public void setLoaderDialog(LIDialogFragment loaderDialog) {
		this.loaderDialog = loaderDialog;
	}

	/**
	 * @param pagingEnabled
	 *            the pagingEnabled to set
	 */
	public void setPagingEnabled(boolean pagingEnabled) {
		getPager().setPagingEnabled(pagingEnabled);
	}

	/**
	 * @return the pagingEnabled
	 */
	public boolean isPagingEnabled() {
		return getPager().isPagingEnabled();
	}

	/**
	 * @param pagingBeginsOnPage
	 *            the pagingBeginsOnPage to set
	 */
	public void setPagingBeginsOnPage(int pagingBeginsOnPage) {
		getPager().setPagingBeginsOnPage(pagingBeginsOnPage);
		// The current page is also moved to the starting page, so the next load uses it without
		// waiting for a reset.
		getPager().setPage(pagingBeginsOnPage);
	}

	/**
	 * @return the pagingBeginsOnPage
	 */
	public int getPagingBeginsOnPage() {
		return getPager().getPagingBeginsOnPage();
	}

	/**
	 * The loading info pager class
	 * 
	 * @return the Pager
	 */
	public LIPager getPager() {
		// Created lazily so that callers in onCreate, and the setters called before it, always get
		// an instance.
		if (pager == null)
			pager = new LIPager();
		return pager;
	}

	/**
	 * The loading info pager class
	 * 
	 * @param pager
	 *            to set
	 */
	public void setPager(LIPager pager) {
		this.pager = pager;
	}

	/**
	 * @param titleViewTextColor
	 *            the titleViewTextColor to set
	 */
	public void setTitleViewTextColor(int titleViewTextColor) {
		// Each title style setter also passes the value to the pager's loading title view, so both
		// stay in step.
		getPager().setLoadingTitleViewTextColor(titleViewTextColor);
		super.setTitleViewTextColor(titleViewTextColor);
	}

	/**
	 * @param titleViewTextSize
	 *            the titleViewTextSize to set
	 */
	public void setTitleViewTextSize(int titleViewTextSize) {
		getPager().setLoadingTitleViewTextSize(titleViewTextSize);
		super.setTitleViewTextSize(titleViewTextSize);
	}

	/**
	 * @param titleViewBackgroundColor
	 *            the titleViewBackgroundColor to set
	 */
	public void setTitleViewBackgroundColor(int titleViewBackgroundColor) {
		getPager().setLoadingTitleViewBackgroundColor(titleViewBackgroundColor);
		super.setTitleViewBackgroundColor(titleViewBackgroundColor);
	}

	/**
	 * @param gradientColor
	 *            the titleViewBackgroundGradientColor to set
	 */
	public void setTitleViewBackgroundGradientColor(boolean gradientColor) {
		getPager().setLoadingTitleViewBackgroundGradientColor(gradientColor);
		super.setTitleViewBackgroundGradientColor(gradientColor);
	}

	/**
	 * if the titleView shall have a gradient color
	 * 
	 * @return true if it has gradient color
	 */
	public boolean getTitleViewBackgroundGradientColor() {
		return false;
	}

	/**
	 * @return the refresh
	 */
	public LIRefresh getRefresh() {
		if (refresh == null) {
			// Created lazily, with this fragment registered as its refresh handler.
			refresh = new LIRefresh(this);
			refresh.setRefreshHandler(this);
		}
		return refresh;
	}

	/**
	 * @param refresh
	 *            the refresh to set
	 */
	public void setRefresh(LIRefresh refresh) {
		this.refresh = refresh;
	}

	/**
	 * @return the autoRefreshOnMoveUp
	 */
	public boolean isAutoRefreshOnMoveUp() {
		return autoRefreshOnMoveUp;
	}

	/**
	 * @param autoRefreshOnMoveUp
	 *            the autoRefreshOnMoveUp to set
	 */
	public void setAutoRefreshOnMoveUp(boolean autoRefreshOnMoveUp) {
		this.autoRefreshOnMoveUp = autoRefreshOnMoveUp;
	}

	/**
	 * @param autoRefreshOnMoveUpHeight
	 *            the autoRefreshOnMoveUpHeight to set
	 */
	public void setAutoRefreshOnMoveUpHeight(int autoRefreshOnMoveUpHeight) {
		this.autoRefreshOnMoveUpHeight = autoRefreshOnMoveUpHeight;
	}

	/**
	 * @param autoRefreshOnMoveUpTextColor
	 *            the autoRefreshOnMoveUpTextColor to set
	 */
	public void setAutoRefreshOnMoveUpTextColor(int autoRefreshOnMoveUpTextColor) {
		this.autoRefreshOnMoveUpTextColor = autoRefreshOnMoveUpTextColor;
	}

	/**
	 * @return the autoRefreshOnMoveUpTextColor
	 */
	public int getAutoRefreshOnMoveUpTextColor() {
		return autoRefreshOnMoveUpTextColor;
	}

	/**
	 * @param autoRefreshOnMoveUpTextSize
	 *            the autoRefreshOnMoveUpTextSize to set
	 */
	public void setAutoRefreshOnMoveUpTextSize(int autoRefreshOnMoveUpTextSize) {
		this.autoRefreshOnMoveUpTextSize = autoRefreshOnMoveUpTextSize;
	}

	/**
	 * @return the autoRefreshOnMoveUpTextSize
	 */
	public int getAutoRefreshOnMoveUpTextSize() {
		return autoRefreshOnMoveUpTextSize;
	}

	/**
	 * @param autoRefreshOnMoveUpBackgroundColor
	 *            the autoRefreshOnMoveUpBackgroundColor to set
	 */
	public void setAutoRefreshOnMoveUpBackgroundColor(int autoRefreshOnMoveUpBackgroundColor) {
		this.autoRefreshOnMoveUpBackgroundColor = autoRefreshOnMoveUpBackgroundColor;
	}

	/**
	 * @return the autoRefreshOnMoveUpBackgroundColor
	 */
	public int getAutoRefreshOnMoveUpBackgroundColor() {
		return autoRefreshOnMoveUpBackgroundColor;
	}

	/**
	 * @return the headerViewClass
	 */
	public String getHeaderViewClass() {
		return headerViewClass;
	}

	/**
	 * @param headerViewClass
	 *            the headerViewClass to set
	 */
	public void setHeaderViewClass(String headerViewClass) {
		this.headerViewClass = headerViewClass;
	}

	/**
	 * @return the showLoadingDialog
	 */
	public boolean isShowLoadingDialog() {
		return showLoadingDialog;
	}

	/**
	 * @param showLoadingDialog
	 *            the showLoadingDialog to set
	 */
	public void setShowLoadingDialog(boolean showLoadingDialog) {
		this.showLoadingDialog = showLoadingDialog;
	}

	/**
	 * @return the defaultThumbnail
	 */
	public Drawable getDefaultThumbnail() {
		return defaultThumbnail;
	}

	/**
	 * @param defaultThumbnail
	 *            the defaultThumbnail to set
	 */
	public void setDefaultThumbnail(Drawable defaultThumbnail) {
		this.defaultThumbnail = defaultThumbnail;
	}

	/**
	 * @return the thumbnailSizeWidth
	 */
	public int getThumbnailSizeWidth() {
		return thumbnailSizeWidth;
	}

	/**
	 * @param thumbnailSizeWidth
	 *            the thumbnailSizeWidth to set
	 */
	public void setThumbnailSizeWidth(int thumbnailSizeWidth) {
		this.thumbnailSizeWidth = thumbnailSizeWidth;
	}

	/**
	 * @return the thumbnailSizeHeight
	 */
	public int getThumbnailSizeHeight() {
		return thumbnailSizeHeight;
	}

	/**
	 * @param thumbnailSizeHeight
	 *            the thumbnailSizeHeight to set
	 */
	public void setThumbnailSizeHeight(int thumbnailSizeHeight) {
		this.thumbnailSizeHeight = thumbnailSizeHeight;
	}

	/**
	 * @return the thumbnailContentMode
	 */
	public ImageView.ScaleType getThumbnailContentMode() {
		return thumbnailContentMode;
	}

	/**
	 * @param thumbnailContentMode
	 *            the thumbnailContentMode to set
	 */
	public void setThumbnailContentMode(ImageView.ScaleType thumbnailContentMode) {
		this.thumbnailContentMode = thumbnailContentMode;
	}

	/**
	 * @return the loadingIndicatorStyle
	 */
	public int getLoadingIndicatorStyle() {
		return loadingIndicatorStyle;
	}

	/**
	 * @param loadingIndicatorStyle
	 *            the loadingIndicatorStyle to set
	 */
	public void setLoadingIndicatorStyle(int loadingIndicatorStyle) {
		this.loadingIndicatorStyle = loadingIndicatorStyle;
	}

	/**
	 * @return the loadingLabelColor
	 */
	public int getLoadingLabelColor() {
		return loadingLabelColor;
	}

	/**
	 * @param loadingLabelColor
	 *            the loadingLabelColor to set
	 */
	public void setLoadingLabelColor(int loadingLabelColor) {
		this.loadingLabelColor = loadingLabelColor;
	}

	/**
	 * @return the loadingLabelFont
	 */
	public Typeface getLoadingLabelFont() {
		return loadingLabelFont;
	}

	/**
	 * @param loadingLabelFont
	 *            the loadingLabelFont to set
	 */
	public void setLoadingLabelFont(Typeface loadingLabelFont) {
		this.loadingLabelFont = loadingLabelFont;
	}

	/**
	 * @return the currentIndex
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}
	/**
	 * @param currentIndex the currentIndex to set
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		// The new index is forwarded to a parent LIComposedViewActivity, found by tag, so that its
		// selected item follows this one. Nothing is forwarded if the fragment is detached or has
		// no parent tag.
		if(getFragmentManager()!=null && LIUtils.hasValue(getParentFragmentTag()))
		{
			Fragment f=getFragmentManager().findFragmentByTag(getParentFragmentTag());
			if(f!=null && f instanceof LIComposedViewActivity)
			{
				((LIComposedViewActivity)f).setItemSelected(currentIndex);	
			}
		}

	}
}
