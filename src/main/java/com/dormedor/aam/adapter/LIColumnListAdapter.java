package com.dormedor.aam.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter that lays out one TextView per configured column. The number of columns comes from
 * columnsWidth, not from the item data.
 */
public class LIColumnListAdapter extends LIListAdapter {
	
    private static final String TAG = "LIColumnListAdapter";
    private List<Boolean> _columnsOrder;
    private List<Integer> _columnsWidth;
    
	public LIColumnListAdapter(Object context, List<Boolean> columnsOrder, List<Integer> columnsWidth) {
		this(context, R.layout.li_column_list_item, columnsOrder, columnsWidth);
	}

	public LIColumnListAdapter(Object context, int textViewResourceId, List<Boolean> columnsOrder, List<Integer> columnsWidth) {
		super(context, textViewResourceId);
		_columnsOrder = columnsOrder;
		_columnsWidth = columnsWidth;
	}
	
	@Override
    public View getView( final int position, View convertView, ViewGroup parent ) {    	
		ListCellView cellViewRef;
		
    	// A recycled view without a tag is treated like a new one, so every reused row is
    	// guaranteed to carry a ListCellView holder.
    	if( convertView == null || convertView.getTag() == null ) {
			convertView = getInflater().inflate( getResource(), null );
			cellViewRef = new ListCellView();
			LinearLayout listItem = (LinearLayout) convertView.findViewById( R.id.list_item_columns );
			// Widths are in dp and are converted to pixels here; for example 100 at density 2.0
			// gives a column 200 px wide.
			for (int i=0;i<_columnsWidth.size();i++) {
				TextView column = (TextView) getInflater().inflate(R.layout.li_column_item, null);
				column.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _columnsWidth.get(i), getContext().getResources().getDisplayMetrics()));
				listItem.addView(column);
				cellViewRef.columns.add(column);
				// Every column comes from the same layout, so one default colour serves them all.
				cellViewRef.textColor = column.getTextColors();
			}			
			cellViewRef.accessoryImage = (ImageView) convertView.findViewById(R.id.list_item_accessory_image);
			convertView.setTag(cellViewRef);
		} else {
			cellViewRef = (ListCellView) convertView.getTag();
		}
		// The row height is reapplied on every bind, so recycled rows follow getCellHeight(); a
		// height of 0 gives a zero-height row.
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getCellHeight(), getContext().getResources().getDisplayMetrics())));
		LIFeedItem feed = (LIFeedItem) getItem( position );
		if ( feed != null ) {
			if ( feed.getCustomItem() != null ) {
				// A custom item without a "columns" child, or without "column" children, has no
				// column data.
				LIXMLNode columnsNode = feed.getCustomItem().getChildWithName("columns");
				List<LIXMLNode> columns = columnsNode != null ? columnsNode.getChildrenWithName("column") : null;
				for (int i=0;i<_columnsWidth.size();i++) {
					// The data may have fewer columns than the layout; the extra TextViews are
					// cleared, so a recycled row keeps no text of its previous item.
					if (columns != null && i<columns.size()) {
						// An empty or null value clears the column.
						cellViewRef.columns.get(i).setText(columns.get(i).getValue());
						// A column without a colour, or with one that can't be parsed, takes the
						// layout's colour again.
						cellViewRef.columns.get(i).setTextColor(cellViewRef.textColor);
						if (LIUtils.hasValue(columns.get(i).getAttribute("color"))) {
							try {
								cellViewRef.columns.get(i).setTextColor(Color.parseColor(columns.get(i).getAttribute("color")));
							} catch (IllegalArgumentException e) {
							}
						}
					} else {
						cellViewRef.columns.get(i).setText("");
					}
				}
			}
		}
		if (getCellAccessoryImage() != null) {
			cellViewRef.accessoryImage.setImageDrawable(getCellAccessoryImage());
		} else {
			// Once the view is GONE, it is never set back to VISIBLE, which is harmless only while
			// getCellAccessoryImage() returns the same answer for every row.
			cellViewRef.accessoryImage.setVisibility(View.GONE);
		}
        return convertView;
    }

	static class ListCellView {
		List<TextView>	columns;
		ColorStateList	textColor;
		Drawable		backgroundImage;
		int				backgroundColor;
		ImageView		accessoryImage;
		
		public ListCellView() {
			super();
			this.columns = new ArrayList<TextView>();
		}		
	}
}
