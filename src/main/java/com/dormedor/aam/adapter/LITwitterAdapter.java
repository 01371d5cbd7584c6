/*
 * Renders feed item rows that show the title and, in the subtitle slot, a date string derived from
 * the item's pubDate, computed on first display and cached on the item. getView replaces the
 * parent's version entirely and uses its own nested holder type, so none of the parent's hooks or
 * draw steps run. The cell height is applied on every bind, without the parent's positive check.
 */
package com.dormedor.aam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;

public class LITwitterAdapter extends LIListAdapter {

	public LITwitterAdapter(Context context) {
		this(context, R.layout.li_twitter_item);
	}
	
	public LITwitterAdapter(Context context, int defaultCellResource) {
		super(context, defaultCellResource);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListCellView cellview;
		
		// Any non-null row is reused and its tag cast to this class's ListCellView, so recycled
		// rows must come from this adapter.
		if ( convertView == null ) {
			convertView = getInflater().inflate(getResource(), null);
			
			cellview = new ListCellView();
			
			// Title
			cellview.title = (TextView) convertView.findViewById(R.id.list_item_title);
			
			// Subtitle
			cellview.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
			
			// Accessory Image
			cellview.accessoryImage = (ImageView) convertView.findViewById(R.id.list_item_accessory_image);
			
			convertView.setTag(cellview);
		} else {
			cellview = (ListCellView) convertView.getTag();
		}
		
		
		// Cell Height
		convertView.setLayoutParams(new AbsListView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	        getCellHeight(), getContext().getResources().getDisplayMetrics())
	    ));
		
		// Title
		if (LIUtils.hasValue(getItem(position).getTitle())) {
			cellview.title.setVisibility(View.VISIBLE);
			cellview.title.setText(getItem(position).getTitle());
			cellview.title.setTextColor(getCellTitleColor());
			// Font sizes here are applied in dp with no positive check, unlike the parent's sp
			// sizes.
			cellview.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getCellTitleFontSize());
		} else {
			cellview.title.setVisibility(View.GONE);
		}
		
		// Subtitle
		if (!isCellHideSubtitle() && LIUtils.hasValue(getItem(position).getSubtitle())) {
			// Every item is cast to LIFeedItem, so this adapter must hold only feed items. The
			// subtitle only decides whether the line shows; the text is the pub date string,
			// filled from getPubDate() when still empty and stored on the item for later binds.
			if(!LIUtils.hasValue(((LIFeedItem)getItem(position)).getPubDateString()) && LIUtils.hasValue(((LIFeedItem)getItem(position)).getPubDate())) {
				((LIFeedItem)getItem(position)).setPubDateString(LIUtils.twitterStyleStringFromDate(getContext(),((LIFeedItem)getItem(position)).getPubDate()));
			}
			
			// With no date string available, the subtitle line is shown empty.
			String pubDate = "";
			if(LIUtils.hasValue(((LIFeedItem)getItem(position)).getPubDateString())) {
				pubDate = ((LIFeedItem)getItem(position)).getPubDateString();
			}
			cellview.subtitle.setVisibility(View.VISIBLE);
			cellview.subtitle.setText(pubDate);
			cellview.subtitle.setTextColor(getCellSubtitleColor());
			cellview.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getCellSubtitleFontSize());
		} else {
			cellview.subtitle.setVisibility(View.GONE);
		}
		
		// Accessory Image
		if (getCellAccessoryImage() != null) {
			cellview.accessoryImage.setImageDrawable(getCellAccessoryImage());
		} else {
			// With no accessory image set, the view is hidden.
			cellview.accessoryImage.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holder for cell items
	 * 
	 * @see <a href="http://developer.android.com/training/improving-layouts/smooth-scrolling.html#ListView">Improving List Scrolling Performance on Android</a>
	 */
	static class ListCellView{
		/**
		 * Holder that hides LIListAdapter.ListCellView inside this class; it has no thumbnail or
		 * play fields because these rows don't use them.
		 */
		int backgroundColor;
		Drawable backgroundImage;
		TextView title;
		TextView subtitle;
		ImageView accessoryImage;
	}
}
