/*
 * Builds list rows for LIListItem data. getView either reuses a row or inflates one, and keeps the
 * row's child views in a ListCellView holder stored as the row's tag. It then runs a fixed series
 * of draw steps that apply the inherited cell settings (height, thumbnail size and default image,
 * colours, font sizes, accessory image) to those views. A draw step does nothing when the layout
 * lacks its view, and hides the view when there is nothing to show. A string-to-position map and a
 * section array, both set from outside, back the section-index lookups.
 */
package com.dormedor.aam.adapter;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIFeedViewActivity;
import com.dormedor.aam.activity.LIVerticalTableViewActivity;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.view.LIImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * The Class LIListAdapter.
 */
public class LIListAdapter extends LIAdapter<LIListItem>{
	
	/** The Constant CLASSTAG. */
	private static final String CLASSTAG = LIListAdapter.class.getName();
	
	/** The indexer. */
	private HashMap<String, Integer> indexer;
	
	/** The sections. */
	private String[] indexSections;
	
	/**
	 * Instantiates a new LI list adapter.
	 *
	 * @param context the context
	 */
	public LIListAdapter(Object context) {
		this(context, R.layout.li_list_item);
	}
	
	/**
	 * Instantiates a new LI list adapter.
	 *
	 * @param context the context
	 * @param resource the resource
	 */
	public LIListAdapter(Object context, int resource) {
		super(context, resource);
	}
	
	/**
	 * Sets the columns.
	 *
	 * @param ordering the ordering
	 * @param width the width
	 */
	public void setColumns(List<Boolean> ordering, List<Integer> width) {
	}

	
	/* 
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListCellView cellview;
		LIListItem item;
		
		// A row is rebuilt when it is new or has no tag, so only views that already carry a holder
		// reach the ListCellView cast in the else branch.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getInflater().inflate(getResource(), null);
			
			// The holder is made and filled through two overridable hooks, so a subclass can add
			// fields and look them up once per inflated row instead of on every bind.
			cellview = loadViewHolder(convertView);
			fillViewHolder(cellview, convertView);
			
			// Storing the holder as the tag is what lets recycled rows skip findViewById.
			convertView.setTag(cellview);
		} else {
			cellview = (ListCellView) convertView.getTag();
		}
		item = getItem(position);
		
		
		// Cell Height
		drawCellHeight(convertView);
		
		// Each step rebinds its view from the current item, because a recycled row still shows
		// whatever the item it last displayed set.
		drawThumbnail(cellview, item);
		
		drawTitle(cellview, item);
		
		drawSubtitle(cellview, item);
		
		// The background is chosen from the row position, not from the item.
		drawBackground(convertView, position);
		
		drawAccessoryImage(cellview, item);
		
		return convertView;
	}
	
	/**
	 * Load view holder.
	 *
	 * @param convertView the convert view
	 * @return the list cell view
	 */
	protected ListCellView loadViewHolder(View convertView) {
		// Returns an empty holder; a subclass can return its own ListCellView subclass, which
		// fillViewHolder then fills from the inflated row.
		return new ListCellView();
	}
	
	/**
	 * Fill view holder.
	 *
	 * @param cellview the cellview
	 * @param convertView the convert view
	 */
	protected void fillViewHolder(ListCellView cellview, View convertView) {
		// Thumbnail
		cellview.thumbnail = (LIImageView) convertView.findViewById(R.id.list_item_thumbnail);
		// The play overlay is optional in the layout. Any id a custom layout lacks leaves its
		// field null, and the matching draw step then does nothing.
		cellview.play = convertView.findViewById(R.id.list_item_play_container);
		// Title
		cellview.title = (TextView) convertView.findViewById(R.id.list_item_title);
		// Subtitle
		cellview.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
		// Accessory Image
		cellview.accessoryImage = (ImageView) convertView.findViewById(R.id.list_item_accessory_image);
		
	}
	
	/**
	 * Draw cell height.
	 *
	 * @param convertView the convert view
	 */
	protected void drawCellHeight(View convertView) {
		// A height of zero or less keeps the layout's own height. Otherwise dp become pixels: 60
		// dp at a density of 2.0 gives 120 px, truncated to int.
		if (getCellHeight() > 0) {
			int height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					getCellHeight(), 
					getContext().getResources().getDisplayMetrics()
					);
			// Rows of a ListView take AbsListView.LayoutParams; the width always fills the list.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					height));
		}
	}
	
	/**
	 * Draw accessory image.
	 *
	 * @param cellview the cellview
	 * @param item the item
	 */
	protected void drawAccessoryImage(ListCellView cellview, LIListItem item) {
		// The accessory image is one setting for the whole adapter, not per item; with none set
		// the view is hidden.
		if (cellview.accessoryImage != null) {
			if (getCellAccessoryImage() != null) {
				cellview.accessoryImage.setVisibility(View.VISIBLE);
				cellview.accessoryImage.setImageDrawable(getCellAccessoryImage());
			} else {
				cellview.accessoryImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Draw subtitle.
	 *
	 * @param cellview the cellview
	 * @param item the item
	 */
	protected void drawSubtitle(ListCellView cellview, LIListItem item) {
		// Subtitle
		if (cellview.subtitle != null) {
			// Shown only when the adapter doesn't hide subtitles and the item has one. The font
			// size is applied in sp and only when positive, otherwise the layout's size stays.
			if (!isCellHideSubtitle() && LIUtils.hasValue(item.getSubtitle())) {
				cellview.subtitle.setVisibility(View.VISIBLE);
				cellview.subtitle.setText(item.getSubtitle());
				cellview.subtitle.setTextColor(getCellSubtitleColor());
				if (getCellSubtitleFontSize() > 0) {
					cellview.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getCellSubtitleFontSize());
				}
			} else {
				cellview.subtitle.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Draw title.
	 *
	 * @param cellview the cellview
	 * @param item the item
	 */
	protected void drawTitle(ListCellView cellview, LIListItem item) {
		
		// Title
		if (cellview.title != null) {
			// An item without a title hides the view. With one, the text depends on the host held
			// in fragment: feed hosts get getTitle(), vertical-table hosts get
			// getTitle(getContext()), and for any other host the text is not set here.
			if (LIUtils.hasValue(item.getTitle())) {
				cellview.title.setVisibility(View.VISIBLE);
				if(fragment instanceof LIFeedViewActivity){
					cellview.title.setText(item.getTitle());
				}else if(fragment instanceof LIVerticalTableViewActivity){
					cellview.title.setText(item.getTitle(getContext()));
				}
				cellview.title.setTextColor(getCellTitleColor());
				if(getCellTitleFontSize() > 0) {
					cellview.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getCellTitleFontSize());
				}
			} else {
				cellview.title.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Draw thumbnail.
	 *
	 * @param cellview the cellview
	 * @param item the item
	 */
	protected void drawThumbnail(ListCellView cellview, LIListItem item) {
		
		// Thumbnail
		if (cellview.thumbnail != null) {
			// With thumbnails off, the view is hidden and its size, overlay and image are left as
			// they were.
			if (isShowThumbnail()) {
				
				// LayoutParams
				ViewGroup.LayoutParams layout = cellview.thumbnail.getLayoutParams();
				// Configured sizes are in dp, and each dimension is overridden only when positive.
				// The params object is written back so the new size takes effect.
				if (getThumbnailSizeWidth() > 0) {
					layout.width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							getThumbnailSizeWidth(),
							getContext().getResources().getDisplayMetrics());
				}
				if (getThumbnailSizeHeight() > 0) {
					layout.height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							getThumbnailSizeHeight(),
							getContext().getResources().getDisplayMetrics());
				}
				
				cellview.thumbnail.setLayoutParams(layout);
				// The overlay shows only for feed items that carry a video or a YouTube video, and
				// is sized like the thumbnail. Its params are cast to RelativeLayout.LayoutParams,
				// so the overlay's parent must be a RelativeLayout.
				if(cellview.play != null){
					// Video / Youtube
					if(item instanceof LIFeedItem && 
							(LIUtils.hasValue(((LIFeedItem)item).getVideo()) || 
									LIUtils.hasValue(((LIFeedItem)item).getYoutubeVideo()))) {
						// LayoutParams
						RelativeLayout.LayoutParams layoutPlay = (RelativeLayout.LayoutParams) cellview.play.getLayoutParams();
						if (getThumbnailSizeWidth() > 0) {
							layoutPlay.width = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									getThumbnailSizeWidth(),
									getContext().getResources().getDisplayMetrics());
						}
						if (getThumbnailSizeHeight() > 0) {
							layoutPlay.height = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									getThumbnailSizeHeight(),
									getContext().getResources().getDisplayMetrics());
						}
						
						cellview.play.setLayoutParams(layoutPlay);
						cellview.play.setVisibility(View.VISIBLE);
					}else{
						cellview.play.setVisibility(View.GONE);
					}
				}
				// The default image is set on every bind, before the item's own image is looked
				// up.
				cellview.thumbnail.setDefaultImage(getDefaultThumbnail());
				
				if (getThumbnailContentMode() != null) {
					cellview.thumbnail.setScaleType(getThumbnailContentMode());
				}
				
				// The thumbnail string is tried first as a URL. If it parses, LIResourceManager is
				// asked for a drawable, and only when that returns null is the image loaded from
				// the URL. If parsing throws, url stays null and the string goes to
				// LIResourceManager alone.
				if (LIUtils.hasValue(item.getThumbnail())) {
					URL url = null;
					// Si es URL intenta bajar imagen
					try {
						url = new URL(item.getThumbnail());
						Drawable image = LIResourceManager.getImage(getContext(), item.getThumbnail());
						
						if(image != null){
							cellview.thumbnail.setImageDrawable(image);
						} else {
							cellview.thumbnail.loadImageFromURL(url, false);
						}
					} catch (MalformedURLException e) {
					}
					
					// Si no es una URL, trata de hallarlo en los recursos
					if(url == null) {
						// When this lookup also returns null, the image set earlier stays.
						Drawable thumbnailDrawable = LIResourceManager.getImage(getContext(), item.getThumbnail());
						if(thumbnailDrawable != null) {
							cellview.thumbnail.setImageDrawable(thumbnailDrawable);
						}
					}
				}
				
				cellview.thumbnail.setVisibility(View.VISIBLE);
				
			} else {
				cellview.thumbnail.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * getItemArray() devuelve un array de objetos LIListItem
	 * 
	 * @return LIListItem[] array
	 */
	public LIListItem[] getItemArray() {
		// Copies the current items, in order, into a new array of getCount() entries; an empty
		// adapter gives an empty array.
		LIListItem[] array = new LIListItem[getCount()];
		for(int i=0; i < getCount(); i++) {
			array[i] = getItem(i);
		}
		return array;
	}
	
	/**
	 * Holder for cell items
	 * 
	 * @see <a href="http://developer.android.com/training/improving-layouts/smooth-scrolling.html#ListView">Improving List Scrolling Performance on Android</a>
	 */
	protected static class ListCellView{
		public int backgroundColor;
		public Drawable backgroundImage;
		/**
		 * Each view field holds the child found once by fillViewHolder, or null when the layout
		 * lacks that id.
		 */
		public LIImageView thumbnail;
		public View play;
		public TextView title;
		public TextView subtitle;
		public ImageView accessoryImage;
	}

	
	/**
	 * Both setIndexer and setSections must be called before getPositionForSection, because the
	 * section string chosen by index is the key into this map.
	 */
	public void setIndexer(HashMap<String,Integer> indexer) {
		this.indexer = indexer;
	}
	
	public void setSections(String[] sections) {
		this.indexSections = sections;
	}

	public int getPositionForSection(int section) {
		// With sections {"A","B"} and an indexer mapping "A" to 0 and "B" to 7, section 1 gives 7.
		// An index outside the array throws, and a string missing from the map fails when the null
		// Integer is unboxed.
		String letra = this.indexSections[section];
		Integer posicion = this.indexer.get(letra);
		return posicion.intValue();
	}

	/**
	 * Every position reports section 0.
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	public Object[] getSections() {
		// Returns the stored array itself, so later changes to it show through.
		return this.indexSections;
	}
}
