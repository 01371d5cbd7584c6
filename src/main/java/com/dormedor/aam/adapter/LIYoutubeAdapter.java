/*
 * Binds each list row to one item as a video cell showing a thumbnail, title, view count and an
 * optional accessory image. getView reuses a recycled row when the list supplies one, reading its
 * child views from the ListCellView holder stored in the row's tag. Otherwise it inflates the
 * layout resource and builds that holder once. Sizes and colors come from the base adapter's
 * settings, with every size given in dip and converted to pixels against the screen's display
 * metrics. Items come from getItem and are cast to LIYoutubeItem for the view count.
 */
package com.dormedor.aam.adapter;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.model.list.youtube.LIYoutubeItem;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.dormedor.aam.view.LIImageView;

import java.net.MalformedURLException;
import java.net.URL;

public class LIYoutubeAdapter extends LIListAdapter {

    private static final String TAG = "LIYoutubeAdapter";

    /**
     * Uses the li_youtube_item layout; the second constructor lets a caller supply another layout,
     * which must contain the same view ids that getView looks up.
     */
    public LIYoutubeAdapter(Object context) {
        this(context, R.layout.li_youtube_item);
    }

    public LIYoutubeAdapter(Object context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LIYoutubeAdapter.ListCellView cell;
        if (convertView == null) {
            // Inflated with no parent, so the root's layout parameters are not applied, and the
            // row height is set explicitly below instead.
            convertView = getInflater().inflate(this.getResource(), null);
            cell = new LIYoutubeAdapter.ListCellView();
            cell.thumbnail = (LIImageView) convertView.findViewById(R.id.list_item_thumbnail);
            cell.title = (TextView) convertView.findViewById(R.id.list_item_title);
            cell.rating = (RatingBar) convertView.findViewById(R.id.youtube_item_rating);
            cell.views = (TextView) convertView.findViewById(R.id.youtube_item_viewCount);
            cell.accessoryImage = (ImageView) convertView.findViewById(R.id.list_item_accessory_image);
            // Storing the holder in the tag lets later calls skip the findViewById lookups when
            // this row is recycled.
            convertView.setTag(cell);
        } else {
            cell = (LIYoutubeAdapter.ListCellView) convertView.getTag();
        }

        //Set the height of the view

        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                this.getCellHeight(),
                this.getContext().getResources().getDisplayMetrics())));


        // applyDimension turns dip into pixels and the int cast truncates, so 45 dip at density
        // 1.5 gives 67.5 and is stored as 67. Only a malformed thumbnail URL is caught in this
        // block; it is logged, and the title, view count and accessory image are still filled in.
        if (isShowThumbnail()) {
            try {

                //Set the size of the thumbnail

                cell.thumbnail.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.getThumbnailSizeWidth(), this.getContext().getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        this.getThumbnailSizeHeight(),
                        this.getContext().getResources().getDisplayMetrics())));


                //Set the default thumbnail

                cell.thumbnail.setDefaultImage(this.getDefaultThumbnail());


                //Set the scale type of the thumbnail

                if (this.getThumbnailContentMode() != null) {
                    cell.thumbnail.setScaleType(this.getThumbnailContentMode());
                }


                //Load the image from the URL

                if (LIUtils.hasValue(getItem(position).getThumbnail())) {
                    // The thumbnail string is parsed into a URL only when it has a value, and
                    // LIImageView loads it after the default image has been set above.
                    URL url = new URL(this.getItem(position).getThumbnail());
                    cell.thumbnail.loadImageFromURL(url);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            cell.thumbnail.setVisibility(View.GONE);
        }

        //Set the title and check for empty
        if (LIUtils.hasValue(getItem(position).getTitle())) {
            cell.title.setVisibility(View.VISIBLE);
            cell.title.setText(this.getItem(position).getTitle());
            cell.title.setTextColor(this.getCellTitleColor());
            // The title size is given in dip units, so it scales with screen density like the row
            // and thumbnail sizes.
            cell.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getCellTitleFontSize());
        } else {
            cell.title.setVisibility(View.GONE);
        }

        //Set the labels about the ViewCount data and check for NULL and Empty

        String viewText = "";

        // A view count without a value shows as 0. For example, "1532" becomes "1532 " and then
        // has the localized youtube_view string appended, while a missing count yields "0 " plus
        // that string.
        if (LIUtils.hasValue(((LIYoutubeItem) getItem(position)).getViews())) {
            viewText = ((LIYoutubeItem) getItem(position)).getViews() + " ";
        } else {
            viewText = "0 ";
        }

        viewText += this.getContext().getString(R.string.youtube_view);


        cell.views.setText(viewText);
        cell.views.setTextColor(this.getCellSubtitleColor());
        cell.views.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getCellSubtitleFontSize());


        //Set the image for cells with accessory images and check if it's not NULL

        if (this.getCellAccessoryImage() != null) {
            cell.accessoryImage.setImageDrawable(this.getCellAccessoryImage());
        } else {
            cell.accessoryImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holder for a row's child views, created once per inflated row and kept in the row's tag;
     * getView assigns only thumbnail, title, rating, views and accessoryImage.
     */
    static class ListCellView {

        int backgroundColor;

        //Declare the background image
        Drawable backgroundImage;


        //Declare the content image

        LIImageView thumbnail;


        //Declare the title text view

        TextView title;
        RatingBar rating;

        //Declare the views text view

        TextView views;


        //Declare the accessory Image

        ImageView accessoryImage;
    }
}
