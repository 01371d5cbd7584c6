/*
 * Models a YouTube video as a list item that can travel as an Android Parcel. It stores an id
 * trimmed to its last path segment, plus a link, category, publish and update dates, rating, view
 * count, description, video URL and a duration kept as text. Content lives in the superclass lead
 * field, with a fixed placeholder when empty, and getMedia returns the video URL only when one is
 * set. writeToParcel and the Parcel constructor write and read superclass state first, then the
 * fields in one shared order.
 */
package com.dormedor.aam.model.list.youtube;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.util.LIUtils;

import java.util.Date;

@SuppressWarnings({ "serial", "unused" })
public class LIYoutubeItem extends LIListItem implements Parcelable {
	private String youtube_id;
	private String description;
	private String video;
	private String linkUrl;
	private String category;
	private Date pubDate;
	private Date updated;
	private String rating;
	private int views;
	// Kept as text, unlike the float duration of LIFeedItem.
	private String duration;

	public LIYoutubeItem(){
		
	}
	
	public LIYoutubeItem(Parcel in) {
		super(in);
		// The id was written already trimmed at its last '/', so it is read back as it is; an item
		// without an id comes back without one.
		youtube_id = in.readString();
		setLinkURL(in.readString());
		setCategory(in.readString());
		// Dates written as null arrive as 0 and come back as new Date(0), not null.
		setPubDate(new Date(in.readLong()));
		setUpdated(new Date(in.readLong()));
		setRating(in.readString());
		setViews(in.readInt());
		setDescription(in.readString());
		setVideo(in.readString());
		setDuration(in.readString());
	}

	public String getId() {
		return youtube_id;
	}
	// Keeps only the part after the last '/'
	public void setId(String id) {
		// The id must be non-null. For "videos/abc123", lastIndexOf gives 6 and the id becomes
		// "abc123"; without a '/', pos is -1 and the whole string is kept.
		int pos = id.lastIndexOf("/");
		youtube_id = id.substring(pos+1, id.length());
	}

	public void setLinkURL(String url) {
		linkUrl = url;
	}

	public String getLinkURL() {
		return linkUrl;
	}

	public String getCategory() {
		return category;
	}
	public void setCategory(String cat) {
		category = cat;
	}

	public Date getPubDate() {
		return pubDate;
	}
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}

	public int getViews() {
		return views;
	}
	public void setViews(int views) {
		this.views = views;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}

	public String getMedia() {
		// Unlike LIFeedItem, there is no enclosure fallback: an empty video gives null.
		return(LIUtils.hasValue(video) ? getVideo() : null);
	}

	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setContent(String content) {
		setLead(content);
	}

	public String getContent() {
		// Without a lead, returns the literal placeholder text rather than null.
		return(LIUtils.hasValue(getLead()) ? getLead() : "...content...");
	}

	public int describeContents() {
		return 0;
	}

	// Field order must match the Parcel constructor exactly.
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(getId());
		dest.writeString(getLinkURL());
		dest.writeString(getCategory());
		dest.writeLong(getPubDate() != null ? getPubDate().getTime() : 0);
		dest.writeLong(getUpdated() != null ? getUpdated().getTime() : 0);
		dest.writeString(getRating());
		dest.writeInt(getViews());
		dest.writeString(getDescription());
		dest.writeString(getVideo());
		dest.writeString(getDuration());
	}

	public static final Creator<LIYoutubeItem> CREATOR = new Creator<LIYoutubeItem>() {
		public LIYoutubeItem createFromParcel(Parcel in) {
			return new LIYoutubeItem(in);
		}

		public LIYoutubeItem[] newArray(int size) {
			return new LIYoutubeItem[size];
		}
	};
}
