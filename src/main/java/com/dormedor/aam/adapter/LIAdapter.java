/*
 * Base adapter for cells shown inside a support Fragment, which must be passed as the context.
 * Every appearance setting (colours, fonts, thumbnail size, cell classes, view name) is read from
 * the hosting fragment on each call, by checking whether it is an LIVerticalTableViewActivity or
 * an LIGalleryViewActivity. A fragment of neither type gets 0, null or false, and settings a type
 * lacks give the same defaults. Subclasses inflate getResource() with getInflater(), paint rows
 * with drawBackground, and call endOfPage and then loadNextPage to ask the optional pager handler
 * for more items. Changes made on the fragment show up on the next getView.
 */
package com.dormedor.aam.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIGalleryViewActivity;
import com.dormedor.aam.activity.LIVerticalTableViewActivity;
import com.dormedor.aam.services.provider.ILIPagerProvider;

public abstract class LIAdapter<T> extends ArrayAdapter<T> {
	
	/**
	 * RESOURCE DIE LISTE
	 */
	private      int    _resource;
	/**
	 * Built from the fragment's activity in the constructor, so it inflates with that activity's
	 * theme.
	 */
	private      LayoutInflater   _inflater;
	/**
	 * The hosting fragment that every settings getter reads from; it is set once, in the
	 * constructor.
	 */
	protected 	 Fragment fragment;
	/**
	 * Optional; while it is null, loadNextPage does nothing.
	 */
	private ILIPagerProvider pagerHandler;
	
	/**
	 * Uses the default list row layout.
	 */
	public LIAdapter(Object context) {
		this(context, R.layout.li_list_item);
	}
	
	/**
	 * Precondition: context must be a Fragment, or the cast throws ClassCastException. The
	 * fragment must already have an activity, because the superclass and the inflater are both
	 * built from it.
	 */
	public LIAdapter(Object context, int textViewResourceId) {
		super(((Fragment)context).getActivity(), textViewResourceId);
		_resource = textViewResourceId;
		fragment = (Fragment) context;
		_inflater = LayoutInflater.from(fragment.getActivity());
	}
	
	/**
	 * Subclasses return a snapshot of the current items in adapter order.
	 */
	public abstract T[] getItemArray();
	
	/**
	 * Picks the first background that is set, with 0 meaning unset: alternating colours, then an
	 * image resource, then a plain colour. For example, with even and odd colours both set, rows 0
	 * and 2 get the even colour and row 1 gets the odd one.
	 */
	protected void drawBackground(View convertView, int position) {
		// Both colours must be non-zero. If only one is set, alternation is skipped and the image
		// or plain colour is used instead.
		if (getEvenColor() != 0 && getOddColor() != 0) {
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getEvenColor());
			} else {
				convertView.setBackgroundColor(getOddColor());
			}
		} else if (getCellBackgroundImage() != 0) {
			convertView.setBackgroundDrawable(getContext().getResources().getDrawable(getCellBackgroundImage()));
		} else {
			// If the plain colour is also 0, the row gets colour 0, which is fully transparent on
			// Android.
			convertView.setBackgroundColor(getCellBackgroundColor());
		}
	}

	/**
	 * Only table fragments can show thumbnails in the row text layout.
	 */
	public boolean isShowThumbnail() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).isShowThumbnail();
		} else {
			return false;	// pentru LIGallery nu exista thumbnail
		}
	}
	
	/**
	 * GETTERI VARIABILE PENTRU SCHIMBARE CULORI LISTA
	 */
	
	public int getOddColor() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellOddColor();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getGridCellOddColor();
		} else {
			return 0;
		}
	}

	public int getEvenColor() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellEvenColor();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getGridCellEvenColor();
		} else {
			return 0;
		}
	}

	/**
	 * Table-only setting; gallery fragments get null, as with the header class below.
	 */
	public String getCellViewClass() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellViewClass();
		} else {
			return null;
		}
	}

	public String getHeaderViewClass() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getHeaderViewClass();
		} else {
			return null;
		}
	}
	
	public int getCellHeight() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellHeight();
		} else {
			return 0;
		}
	}

	public int getCellTitleColor() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellTitleColor();
		} else {
			return 0;
		}
	}

	public boolean isCellHideSubtitle() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).isCellHideSubtitle();
		} else {
			return false;
		}
	}

	public int getCellSubtitleColor() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellSubtitleColor();
		} else {
			return 0;
		}
	}

	public float getCellTitleFontSize() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellTitleFontSize();
		} else {
			return 0;
		}
	}

	public float getCellSubtitleFontSize() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellSubtitleFontSize();
		} else {
			return 0;
		}
	}

	public int getCellBackgroundImage() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellBackgroundImage();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getGridCellBackgroundImage();
		} else {
			return 0;
		}
	}

	public int getCellBackgroundColor() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellBackgroundColor();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getGridCellBackgroundColor();
		} else {
			return 0;
		}
	}

	public Drawable getCellBackgroundSelectedImage() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellBackgroundSelectedImage();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getGridCellBackgroundSelectedImage();
		} else {
			return null;
		}
	}

	public int getCellBackgroundSelectedColor() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellBackgroundSelectedColor();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getGridCellBackgroundSelectedColor();
		} else {
			return 0;
		}
	}

	/**
	 * Null here leads LIColumnListAdapter to hide the accessory image.
	 */
	public Drawable getCellAccessoryImage() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getCellAccessoryImage();
		} else {
			return null;
		}
	}

	public boolean isGridShowTitle() {
		if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).isGridShowTitle();
		} else {
			return false;
		}
	}

	public int getGridTitleColor() {
		if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getGridTitleColor();
		} else {
			return 0;
		}
	}

	public int getGridTitleFontSize() {
		if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getGridTitleFontSize();
		} else {
			return 0;
		}
	}
	
	/**
	 * Null tells the callers to leave the ImageView's own scale type unchanged.
	 */
	public ImageView.ScaleType getThumbnailContentMode() {
		if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getThumbnailContentMode();
		} else if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getThumbnailContentMode();
		} else {
			return null;
		}
	}

	public Drawable getDefaultThumbnail() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getDefaultThumbnail();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getDefaultThumbnail();
		} else {
			return null;
		}
	}

	public int getThumbnailSizeWidth() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getThumbnailSizeWidth();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getThumbnailSizeWidth();
		} else {
			return 0;
		}
	}

	public int getThumbnailSizeHeight() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getThumbnailSizeHeight();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getThumbnailSizeHeight();
		} else {
			return 0;
		}
	}
	
	public String getViewName() {
		if (fragment instanceof LIVerticalTableViewActivity) {
			return ((LIVerticalTableViewActivity)fragment).getViewName();
		} else if (fragment instanceof LIGalleryViewActivity) {
			return ((LIGalleryViewActivity)fragment).getViewName();
		} else {
			return null;
		}
	}
	
	/**
	 * PAGINARE
	 */
	protected boolean endOfPage(int elements, int position) {
		// True only for the last position. With 20 items, position 19 matches. With 0 items, -1
		// matches no real position.
		return elements-1 == position;
	}
	
	protected void loadNextPage() {
		// A missing handler means no pagination, so the request is dropped.
		if (getPagerHandler()!=null) {
			getPagerHandler().loadNextPage();
		}
	}

	public int getResource() {
		return _resource;
	}
	
	public LayoutInflater getInflater() {
		return _inflater;
	}

	public ILIPagerProvider getPagerHandler() {
		return pagerHandler;
	}

	public void setPagerHandler(ILIPagerProvider handler) {
		this.pagerHandler = handler;
	}
	
	/**
	 * Precondition: the fragment must be an LIVerticalTableViewActivity. These two methods cast
	 * without checking, so any other fragment type throws ClassCastException.
	 */
	public int[] getPosYView() {
		LIVerticalTableViewActivity listview = (LIVerticalTableViewActivity)fragment;
		return listview.getYTitleBar();
	}
	
	public View getHeaderView() {
		LIVerticalTableViewActivity listview = (LIVerticalTableViewActivity)fragment;
		return listview.getHeaderView();
	}

}
