package com.dormedor.aam.adapter;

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
				// Requires a "columns" child whenever a custom item exists; the result of
				// getChildWithName is dereferenced without a null check.
				List<LIXMLNode> columns = feed.getCustomItem().getChildWithName("columns").getChildrenWithName("column");
				for (int i=0;i<_columnsWidth.size();i++) {
					// The data may have fewer columns than the layout; the extra TextViews are
					// left untouched and keep whatever text a recycled row held.
					if (i<columns.size()) {
						// An empty or null value leaves the previous text in place rather than
						// clearing it.
						if (columns.get(i).getValue()!=null && !columns.get(i).getValue().equals("")) {
							cellViewRef.columns.get(i).setText(columns.get(i).getValue());
						}
						if (LIUtils.hasValue(columns.get(i).getAttribute("color"))) {
							// Color.parseColor throws IllegalArgumentException on an unparseable
							// colour string.
							cellViewRef.columns.get(i).setTextColor(Color.parseColor(columns.get(i).getAttribute("color")));
						}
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
		Drawable		backgroundImage;
		int				backgroundColor;
		ImageView		accessoryImage;
		
		public ListCellView() {
			super();
			this.columns = new ArrayList<TextView>();
		}		
	}
}
