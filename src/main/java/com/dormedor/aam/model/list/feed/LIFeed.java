package com.dormedor.aam.model.list.feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A parsed RSS feed: the channel data and its items. It is Serializable because the resource
 * manager caches feeds (favorites included) through an ObjectOutputStream.
 */
public class LIFeed implements Serializable {

	private static final long serialVersionUID = 2930481516384270176L;

	private String title;
	private String description;
	private String link;
	private Date pubDate;
	private Date lastBuildDate;
	private List<LIFeedItem> feedItems = new ArrayList<LIFeedItem>();

	public LIFeed() {

	}

	/**
	 * @return the items in feed order; the list itself, so callers may add and remove items
	 */
	public List<LIFeedItem> getFeedItems() {
		return feedItems;
	}

	public void setFeedItems(List<LIFeedItem> feedItems) {
		this.feedItems = feedItems;
	}

	public void addFeedItem(LIFeedItem feedItem) {
		feedItems.add(feedItem);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public void setLastBuildDate(Date lastBuildDate) {
		this.lastBuildDate = lastBuildDate;
	}
}
