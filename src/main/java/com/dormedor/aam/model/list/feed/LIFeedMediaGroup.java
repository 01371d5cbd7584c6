/*
 * Holds one media entry of a feed item: its content URL, medium name, thumbnail URL and duration.
 * LIFeedItem searches its list of these by medium, ignoring case, and takes the first match. It
 * parcels the list with writeTypedList and rebuilds it through CREATOR.
 */
package com.dormedor.aam.model.list.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LIFeedMediaGroup implements Serializable, Parcelable {

    private static final long serialVersionUID = 3772898417864972991L;

    private String contentURL;
    /**
     * Compared ignoring case by LIFeedItem against the names "image", "video", "audio" and
     * "youtube".
     */
    private String contentMedium;
    private String thumbnailURL;
    private float contentDuration;


    public LIFeedMediaGroup(){

    }

    /**
     * Reads the four fields in the order writeToParcel writes them, so both must change together.
     */
    public LIFeedMediaGroup(Parcel in){
        setContentURL(in.readString());
        setContentMedium(in.readString());
        setThumbnailURL(in.readString());
        setContentDuration(in.readFloat());
    }

    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public String getContentMedium() {
        return contentMedium;
    }

    public void setContentMedium(String contentMedium) {
        this.contentMedium = contentMedium;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public float getContentDuration() {
        return contentDuration;
    }

    public void setContentDuration(float contentDuration) {
        this.contentDuration = contentDuration;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getContentURL());
        dest.writeString(getContentMedium());
        dest.writeString(getThumbnailURL());
        dest.writeFloat(getContentDuration());
    }

    /**
     * LIFeedItem's readTypedList uses this to rebuild each group.
     */
    public static final Creator<LIFeedMediaGroup> CREATOR = new Creator<LIFeedMediaGroup>() {
        public LIFeedMediaGroup createFromParcel(Parcel in) {
            return new LIFeedMediaGroup(in);
        }

        public LIFeedMediaGroup[] newArray(int size) {
            return new LIFeedMediaGroup[size];
        }
    };
}
