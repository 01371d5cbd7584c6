package com.dormedor.aam.model.list.youtube;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A parsed YouTube (Atom) feed: its id, title and update date, and its entries.
 */
public class LIYoutubeFeed {

	private String id;
	private String title;
	private Date updated;
	private List<LIYoutubeItem> youtubeItems = new ArrayList<LIYoutubeItem>();

	public LIYoutubeFeed() {

	}

	public void addYoutubeItem(LIYoutubeItem youtubeItem) {
		youtubeItems.add(youtubeItem);
	}

	/**
	 * @return the entries in feed order
	 */
	public List<LIYoutubeItem> getYoutubeItems() {
		return youtubeItems;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}
}
