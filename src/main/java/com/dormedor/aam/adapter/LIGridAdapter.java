/*
 * Adapter that fills grid cells for LIListItem items, each with a thumbnail, an optional title and
 * a play overlay. getView builds a view holder once for each inflated cell through two overridable
 * hooks. It then draws the thumbnail, the background and the title, in that order, using the
 * fragment settings read through LIAdapter. When the last cell is drawn and the list fragment is
 * not refreshing, it asks for the next page.
 */
package com.dormedor.aam.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIListViewActivity;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.dormedor.aam.view.LIImageView;

import java.net.MalformedURLException;
import java.net.URL;

public class LIGridAdapter extends LIAdapter<LIListItem> {
	
	private static final String CLASSTAG = LIGridAdapter.class.getName();
	protected	 LayoutInflater	inflater;
	
	public LIGridAdapter(Object context) {
		this(context, R.layout.li_grid_item);
	}
	
	/**
	 * Like LIAdapter, the context must be a Fragment that is attached to an activity.
	 */
	public LIGridAdapter(Object context, int textViewResourceId) {
		super(context, textViewResourceId);
		inflater = LayoutInflater.from(((Fragment)context).getActivity());
	}
	
	@Override
	public LIListItem[] getItemArray() {
		// Copies the current items into a new array; an empty adapter gives a zero-length array.
		LIListItem[] o = new LIListItem[getCount()];
		for (int i=0;i<getCount();i++) {
			o[i] = getItem(i);
		}
		return o;
	}
	
	@Override
    public View getView( final int position, View convertView, ViewGroup parent ) {
		Log.d(CLASSTAG, "[LIGridAdapter] -> getView(" + position + ")");
		
		GridCellView cellViewRef;
		
    	// A recycled view with no holder tag is inflated again, so each view handed back carries a
    	// GridCellView.
    	if( convertView == null || convertView.getTag() == null ) {
			convertView = getInflater().inflate( getResource(), null );
        	// Subclasses can return a GridCellView subtype here and find their extra views in
        	// fillViewHolder. The holder must exist before it is filled and tagged.
        	cellViewRef = loadViewHolder(convertView);
        	fillViewHolder(cellViewRef, convertView);
			convertView.setTag(cellViewRef);
		} else {
			cellViewRef = (GridCellView) convertView.getTag();
		}
    	LIListItem item = getItem(position);
    	
    	drawThumbnail(item, cellViewRef);
    	drawBackground(convertView, position);
    	drawTitle(cellViewRef, item);
    	
    	// Pagination runs only for list-view fragments. With 20 items, drawing position 19
    	// requests the next page, but not while a refresh is running, so a refresh does not also
    	// trigger a page load.
    	if (fragment instanceof LIListViewActivity) {
    		if (endOfPage(getCount(), position) && !((LIListViewActivity)fragment).getRefresh().isRefreshing()) {
    			loadNextPage();
    		}
    	}
        
        return convertView;
    }

    protected GridCellView loadViewHolder(View convertView) {
		return new GridCellView();
	}
    
    protected void fillViewHolder(GridCellView cellViewRef, View convertView) {
    	cellViewRef.thumbnail = (LIImageView) convertView.findViewById(R.id.grid_item_thumbnail);
		cellViewRef.title = (TextView) convertView.findViewById(R.id.grid_item_title);
		cellViewRef.play = convertView.findViewById(R.id.grid_item_play_container);
    }
	
	protected void drawTitle(GridCellView cellViewRef, LIListItem item) {
		if (cellViewRef.title!=null) {
    		// An empty or missing title hides the view, so a recycled cell does not keep an old
    		// title.
    		if (isGridShowTitle() && LIUtils.hasValue(item.getTitle())) {
    			cellViewRef.title.setVisibility(View.VISIBLE);
    			cellViewRef.title.setText(item.getTitle());
    			cellViewRef.title.setTextColor(getGridTitleColor());
    			// A size of 0 or less keeps the layout's text size.
    			if (getGridTitleFontSize()>0) {
    				cellViewRef.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,getGridTitleFontSize());
    			}
    		} else {
    			cellViewRef.title.setVisibility(View.GONE);
    		}
    	}
    }
	
	protected void drawThumbnail(LIListItem item, GridCellView cellViewRef) {
		if (cellViewRef.thumbnail != null) {
    		android.view.ViewGroup.LayoutParams layoutThumbnailParams = cellViewRef.thumbnail.getLayoutParams();
    		
    		// Sizes are in dp and converted to pixels, truncated to int; for example, 100 dp at
    		// density 1.5 gives 150 px. A size of 0 or less keeps the layout's dimension.
    		if (getThumbnailSizeWidth()>0) {
    			layoutThumbnailParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getThumbnailSizeWidth(),
                        getContext().getResources().getDisplayMetrics());
    		}
    		
    		if (getThumbnailSizeHeight()>0) {
    			layoutThumbnailParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getThumbnailSizeHeight(),
    					getContext().getResources().getDisplayMetrics());
    		}
    		cellViewRef.thumbnail.setLayoutParams(layoutThumbnailParams);
    		
    		if (cellViewRef.play!=null) {
    			// The overlay appears only for feed items with a video or a YouTube video. It is
    			// sized like the thumbnail so it covers it exactly. Its parent must be a
    			// RelativeLayout for the cast to work.
    			if((item instanceof LIFeedItem) && (LIUtils.hasValue(((LIFeedItem) item).getVideo()) || LIUtils.hasValue(((LIFeedItem) item).getYoutubeVideo()))) {
    				RelativeLayout.LayoutParams layoutPlayParams = (RelativeLayout.LayoutParams) cellViewRef.play.getLayoutParams();
    				
    				if (getThumbnailSizeWidth()>0) {
    					layoutPlayParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getThumbnailSizeWidth(),
    	                        getContext().getResources().getDisplayMetrics());
    		    	}
    		    	
    		    	if (getThumbnailSizeHeight()>0) {
    		    		layoutPlayParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getThumbnailSizeHeight(),
    		    				getContext().getResources().getDisplayMetrics());
    		    	}
    		    	
    				cellViewRef.play.setLayoutParams(layoutPlayParams);
    				cellViewRef.play.setVisibility(View.VISIBLE);
    			} else {
    				cellViewRef.play.setVisibility(View.GONE);
    			}
    		}
    		
    		// The default image is set on every bind, before any image is loaded.
    		cellViewRef.thumbnail.setDefaultImage( getDefaultThumbnail() );
    		if (getThumbnailContentMode()!=null) {
    			cellViewRef.thumbnail.setScaleType(getThumbnailContentMode());
    		}
    		// A thumbnail that parses as a URL is first looked up as a resource and loaded over
    		// the network only if no drawable is returned. A string that does not parse is looked
    		// up by name only.
    		if (LIUtils.hasValue(item.getThumbnail())) {
    			URL url = null;
    	        try {
    	        	url = new URL(item.getThumbnail());
    	        	Drawable d = LIResourceManager.getImage(getContext(), item.getThumbnail());
    				if (d!=null) {
    					cellViewRef.thumbnail.setImageDrawable(d);
    				} else {
    					cellViewRef.thumbnail.loadImageFromURL(url, false);
    				}
	            } catch (MalformedURLException e) {
	            	// A malformed value leaves url null, which sends control to the resource
	            	// lookup below.
	            	url = null;
	            }
    	        // not a URL: treat the thumbnail as a local resource name
    	        if (url == null) {
    	        	// If the name resolves to nothing, no drawable is set here.
    	        	Drawable d = LIResourceManager.getImage(getContext(), item.getThumbnail());
    				if (d!=null) {
    					cellViewRef.thumbnail.setImageDrawable(d);
    				}
    			}
    	    }
    		cellViewRef.thumbnail.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Holds the cell's child views so recycled cells skip findViewById. Any of the three fields
     * may be null if the layout lacks that id, and the draw methods check for this.
     */
    protected static class GridCellView {
		public View				play;
    	public LIImageView		thumbnail;
		public TextView			title;
	}

}
