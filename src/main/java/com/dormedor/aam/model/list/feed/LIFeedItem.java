/*
 * Models one feed entry as a list item that Android can pass between components as a Parcel. Most
 * fields are plain properties, but the thumbnail, image, duration and media URL getters fall back
 * to the item's media groups, taking the first group whose medium matches. The thumbnail, image
 * and duration getters store what they find through their setters, so later calls return it
 * directly. Guid, description and content are kept in the superclass's source, subtitle and lead
 * fields. The Parcel constructor must read exactly what writeToParcel writes, in the same order,
 * after the superclass state.
 */
package com.dormedor.aam.model.list.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/*
 * Description of an item from a RSSFeed. If any changes are made to this class or the superclass tree
 * (LIListItem, LIListElement, etc) remember to serialize and deserialize them in the Parcelable interface
 * implementation. Do the same to any nested class inside this class.
 */
public class LIFeedItem extends LIListItem implements Parcelable {

    private static final long serialVersionUID = 6744287442758434095L;

    /**
     * Travels through the parcel as its constant name and is read back with Status.valueOf.
     */
    public enum Status{NONE, DOWNLOADING};

    private String category;
    private String enclosureURL;
    private Date pubDate;
    private String pubDateString;
    private String linkURL;
    /**
     * Zero means not set: getDuration then fills it from the first video media group.
     */
    private float duration;
    private String durationString;
    private List<LIFeedMediaGroup> mediaGroups;
    private LIXMLNode customItem;
    /**
     * Must stay non-null, since writeToParcel writes getStatus().name().
     */
    private Status status = Status.NONE;

    public LIFeedItem(){

    }

    /**
     * Reads superclass state first, then each field in writeToParcel's order; a pub date written
     * as 0 comes back as new Date(0), not null.
     */
    public LIFeedItem(Parcel in) {
        super(in);
        setCategory(in.readString());
        setEnclosureURL(in.readString());
        setPubDate(new Date(in.readLong()));
        setPubDateString(in.readString());
        setLinkURL(in.readString());
        setDuration(in.readFloat());
        setDurationString(in.readString());
        // readTypedList fills the list it is given, so an empty list is set before reading.
        setMediaGroups(new ArrayList<LIFeedMediaGroup>());
        in.readTypedList(getMediaGroups(), LIFeedMediaGroup.CREATOR);
        setCustomItem((LIXMLNode)in.readParcelable(LIXMLNode.class.getClassLoader()));
        // Status.valueOf throws IllegalArgumentException if the name is not a constant of Status.
        setStatus(Status.valueOf(in.readString()));
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEnclosureURL() {
        return enclosureURL;
    }

    public void setEnclosureURL(String enclosureURL) {
        this.enclosureURL = enclosureURL;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubDateString() {
        return pubDateString;
    }

    public void setPubDateString(String pubDateString) {
        this.pubDateString = pubDateString;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    /**
     * When the stored value is 0, takes the first video group's duration and stores it; if no
     * group matches it stays 0 and the lookup repeats on each call.
     */
    public float getDuration() {
        if(duration == 0){
            setDuration(getMediaContentDurationForMedium("video"));
        }
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public List<LIFeedMediaGroup> getMediaGroups() {
        return mediaGroups;
    }

    public void setMediaGroups(List<LIFeedMediaGroup> mediaGroups) {
        this.mediaGroups = mediaGroups;
    }

    /**
     * Fallback chain, each result stored with setThumbnail: the stored value, then the first image
     * group's thumbnail, then the first video group's thumbnail, then getImage(). For example,
     * with no thumbnail and a single video group whose thumbnail is v.jpg, the image lookup gives
     * null, so v.jpg is stored.
     */
    @Override
    public String getThumbnail() {
        if(LIUtils.hasValue(super.getThumbnail())){
            return(super.getThumbnail());
        }
        else{
            setThumbnail(getMediaThumbnailURLForMedium("image"));
            if(!LIUtils.hasValue(super.getThumbnail())){
                setThumbnail(getMediaThumbnailURLForMedium("video"));
            }
            if(!LIUtils.hasValue(super.getThumbnail())){
                setThumbnail(getImage());
            }
            return(super.getThumbnail());
        }
    }

    /**
     * Falls back to the first image group's content URL and stores it, so the next call returns it
     * directly.
     */
    @Override
    public String getImage() {
        if(LIUtils.hasValue(super.getImage())){
            return(super.getImage());
        }
        else{
            setImage(getMediaContentURLForMedium("image"));
            return(super.getImage());
        }
    }

    public void setContent(String content) {
        setLead(content);
    }

    /**
     * Prefers the lead, which setContent writes, and falls back to the description kept in the
     * subtitle.
     */
    public String getContent() {
        return(LIUtils.hasValue(getLead())) ? getLead() : getDescription();
    }

    public String getVideo() {
        return(LIUtils.hasValue(getMediaContentURLForMedium("video")) ?
                getMediaContentURLForMedium("video") : getEnclosureURL());
    }

    public String getYoutubeVideo() {
        return(LIUtils.hasValue(getMediaContentURLForMedium("youtube")) ?
                getMediaContentURLForMedium("youtube") : getEnclosureURL());
    }

    public String getAudio() {
        return(LIUtils.hasValue(getMediaContentURLForMedium("audio")) ?
                getMediaContentURLForMedium("audio") : getEnclosureURL());
    }

    /**
     * Without a video group this falls to getAudio, so an item with neither returns its enclosure
     * URL.
     */
    public String getMedia() {
        return(LIUtils.hasValue(getMediaContentURLForMedium("video")) ?
                getMediaContentURLForMedium("video") : getAudio());
    }

    /**
     * The guid shares the superclass source field.
     */
    public void setGuid(String guid) {
        super.setSource(guid);
    }

    public String getGuid() {
        return super.getSource();
    }

    public void setDescription(String description) {
        super.setSubtitle(description);
    }

    public String getDescription() {
        return super.getSubtitle();
    }

    /**
     * Returns the content URL of the first group whose medium equals the argument, ignoring case.
     * It returns null when the list or medium has no value or nothing matches; a matching group
     * with a null URL also gives null, and later groups are not checked.
     */
    public String getMediaContentURLForMedium(String medium){
        if(LIUtils.hasValue(getMediaGroups()) && LIUtils.hasValue(medium)){
            for(LIFeedMediaGroup mediaGroup : getMediaGroups()){
                if(medium.equalsIgnoreCase(mediaGroup.getContentMedium())){
                    return mediaGroup.getContentURL();
                }
            }
        }
        return null;
    }

    /**
     * Same search as getMediaContentURLForMedium, returning the first match's thumbnail URL.
     */
    public String getMediaThumbnailURLForMedium(String medium){
        if(LIUtils.hasValue(getMediaGroups()) && LIUtils.hasValue(medium)){
            for(LIFeedMediaGroup mediaGroup : getMediaGroups()){
                if(medium.equalsIgnoreCase(mediaGroup.getContentMedium())){
                    return mediaGroup.getThumbnailURL();
                }
            }
        }
        return null;
    }

    /**
     * Same search, returning the first match's duration, or 0 when none matches.
     */
    public float getMediaContentDurationForMedium(String medium){
        if(LIUtils.hasValue(getMediaGroups()) && LIUtils.hasValue(medium)){
            for(LIFeedMediaGroup mediaGroup : getMediaGroups()){
                if(medium.equalsIgnoreCase(mediaGroup.getContentMedium())){
                    return mediaGroup.getContentDuration();
                }
            }
        }
        return 0;
    }

    public LIXMLNode getCustomItem() {
        return customItem;
    }

    public void setCustomItem(LIXMLNode customItem) {
        this.customItem = customItem;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes superclass state first, then each field in the order the Parcel constructor reads
     * them; new fields go into both at the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getCategory());
        dest.writeString(getEnclosureURL());
        // Null dates are written as 0 because writeLong needs a primitive.
        dest.writeLong(getPubDate() != null ? getPubDate().getTime() : 0);
        dest.writeString(getPubDateString());
        dest.writeString(getLinkURL());
        // Uses the getter, so a zero duration is looked up from the video group before it is
        // written.
        dest.writeFloat(getDuration());
        dest.writeString(getDurationString());
        dest.writeTypedList(getMediaGroups());
        dest.writeParcelable(getCustomItem(), 0);
        dest.writeString(getStatus().name());
    }

    /**
     * Android calls this to rebuild items and arrays of them from a parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<LIFeedItem> CREATOR = new Creator<LIFeedItem>() {
        public LIFeedItem createFromParcel(Parcel in) {
            return new LIFeedItem(in);
        }

        public LIFeedItem[] newArray(int size) {
            return new LIFeedItem[size];
        }
    };

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
