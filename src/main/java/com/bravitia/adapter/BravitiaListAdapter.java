/*
 * Binds BravitiaPollen items to list rows. getView either reuses a recycled row that carries a
 * ListCellView holder or inflates a new row and caches its four child views in one. It then forces
 * the row height and runs one draw helper per view. Each helper fills its view from the item or
 * hides it. The risk icon and the subtitle both pick one of three bands by comparing the item's
 * value with its min and max thresholds.
 */
package com.bravitia.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormedor.aam.adapter.LIAdapter;
import com.dormedor.aam.util.LIUtils;
import com.bravitia.R;
import com.bravitia.model.list.BravitiaPollen;

public class BravitiaListAdapter extends LIAdapter<BravitiaPollen> {

	// NOTE: - CONSTRUCTORS
	public BravitiaListAdapter(Object context) {
		this(context, R.layout.bravitia_list_item);
	}

	public BravitiaListAdapter(Object context, int resource) {
		super(context, resource);
	}

	// NOTE: - OVERRIDE METHODS

	@Override
	public int getCellHeight() {
		// The height is in dp and is converted to pixels in drawCellHeight; for example, 67 dp
		// becomes 134 px on a screen with density 2.0.
		return 67;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		ListCellView holder;

		// A recycled view is reused only if it carries a holder tag; any other view is replaced by
		// a fresh inflation.
		if (null != convertView && null != convertView.getTag()) {
			view = convertView;
			holder = (ListCellView) convertView.getTag();
		} else {
			// Inflating with a null parent drops the XML root's layout params, which is why
			// drawCellHeight sets them afterwards.
			view = getInflater().inflate(getResource(), null);
			holder = new ListCellView();
			holder.thumbnail = (ImageView) view.findViewById(R.id.bravitia_item_thumbnail);
			holder.title = (TextView) view.findViewById(R.id.list_item_title);
			holder.subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
			holder.riskImage = (ImageView) view.findViewById(R.id.list_item_risk);
			view.setTag(holder);
		}

		final BravitiaPollen item = getItem(position);

		// Every helper sets visibility in both branches, because a recycled row keeps the state
		// left by the item it showed before.
		drawCellHeight(view);
		drawThumbnail(holder, item);
		drawTitle(holder, item);
		drawSubtitle(holder, item);
		drawRiskImage(holder, item);

		return view;
	}

	protected static class ListCellView {
		public ImageView thumbnail;
		public TextView title;
		public TextView subtitle;
		public ImageView riskImage;
	}

	// NOTE: - PRIVATE METHODS
	private void drawRiskImage(ListCellView holder, BravitiaPollen item) {
		if (null != holder.riskImage) {
			if (LIUtils.hasValueOr0(item.getValue())) {
				holder.riskImage.setVisibility(View.VISIBLE);

				// For example, with min 20, max 50 and value 30, the value is not below 20 but is
				// below 50, so the medium icon is shown; a value of exactly 50 shows the high
				// icon.
				if (item.getValue() < item.getMinUmbral()) {
					holder.riskImage.setBackgroundResource(R.drawable.riesgo_bajo);
				} else if (item.getValue() < item.getMaxUmbral()) {
					holder.riskImage.setBackgroundResource(R.drawable.riesgo_medio);
				} else {
					holder.riskImage.setBackgroundResource(R.drawable.riesgo_alto);
				}
			} else {
				holder.riskImage.setVisibility(View.GONE);
			}
		}
	}

	private void drawThumbnail(ListCellView holder, BravitiaPollen item) {
		if (null != holder.thumbnail) {
			if (LIUtils.hasValue(item.getImageID())) {
				holder.thumbnail.setBackgroundResource(item.getImageID());
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
			}
		}
	}

	private void drawCellHeight(final View view) {
		// Converts the dp height to pixels with the display metrics and stretches the row to the
		// parent's width.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getCellHeight(),
				getContext().getResources().getDisplayMetrics()));
		view.setLayoutParams(layoutParams);
	}

	private void drawTitle(ListCellView holder, BravitiaPollen item) {
		if (null != holder.title) {
			if (LIUtils.hasValue(item.getName())) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(item.getName());
			} else {
				holder.title.setVisibility(View.GONE);
			}
		}
	}

	private void drawSubtitle(ListCellView holder, BravitiaPollen item) {
		if (null != holder.subtitle) {
			// The subtitle is shown only when value, min and max all pass hasValueOr0. It prints
			// the range of the matched band, and the int casts truncate, so a min of 20.7 prints
			// as 20.
			if (LIUtils.hasValueOr0(item.getValue()) && LIUtils.hasValueOr0(item.getMinUmbral()) && LIUtils.hasValueOr0(item.getMaxUmbral())) {
				holder.subtitle.setVisibility(View.VISIBLE);
				if (item.getValue() < item.getMinUmbral()) {
					holder.subtitle.setText("0 - " + (int) item.getMinUmbral() + " g/m\u00B3");
				} else if (item.getValue() < item.getMaxUmbral()) {
					holder.subtitle.setText((int) item.getMinUmbral() + " - " + (int) item.getMaxUmbral() + " g/m\u00B3");
				} else {
					holder.subtitle.setText("M\u00E1s de " + (int) item.getMaxUmbral() + " g/m\u00B3");
				}
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}
		}
	}

	public BravitiaPollen[] getItemArray() {
		// Copies the items in adapter order into a new array of getCount() entries.
		BravitiaPollen[] o = new BravitiaPollen[getCount()];

		for (int i = 0; i < getCount(); i++) {
			o[i] = getItem(i);
		}

		return o;
	}

}
