/*
 * Builds one LIFeed per call by attaching android.sax listeners to an rss, channel, item element
 * path and then running Xml.parse over the input's byte stream. The channel start listener creates
 * the feed, and text-end listeners on the channel's children copy their bodies into it. Each item
 * start creates a fresh item, which its children's listeners fill in and the item end listener
 * appends to the feed. Channel and item dates both pass through LIUtils.parseRSSDate.
 */
package com.dormedor.aam.services.provider.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.util.LIUtils;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses an RSS feed into an {@link LIFeed}.
 * <p>
 * The document is read as RSS 2.0 with android.sax listeners: rss/channel and its item
 * children. Feed and item state are kept in fields, so an instance must not be shared across
 * concurrent parses.
 */
public class LIFeedMParser {

	private static final String CLASSTAG              = LIFeedMParser.class.getSimpleName();

	/**
	 * Used by the one-argument getFeed overload.
	 */
	private static final String DEFAULT_ENCODING      = "UTF-8";

	private static final String RSS_ELEMENT           = "rss";
	private static final String CHANNEL_ELEMENT       = "channel";
	private static final String TITLE_ELEMENT         = "title";
	private static final String DESCRIPTION_ELEMENT   = "description";
	private static final String PUBDATE_ELEMENT       = "pubDate";
	private static final String LASTBUILDDATE_ELEMENT = "lastBuildDate";
	private static final String LANGUAGE_ELEMENT      = "language";
	private static final String LINK_ELEMENT          = "link";
	private static final String ITEM_ELEMENT          = "item";
	private static final String ITEM_TITLE_ELEMENT    = "title";
	private static final String ITEM_CATEGORY_ELEMENT = "category";
	private static final String ITEM_PUBDATE_ELEMENT  = "pubDate";
	private static final String ITEM_GUID_ELEMENT     = "guid";
	private static final String ITEM_DESCRIPTION_ELEMENT     = "description";

	private LIFeed     feed;
	private LIFeedItem currentItem;

	public LIFeedMParser(){}

	/**
	 * Convenience overload that passes DEFAULT_ENCODING.
	 */
	public LIFeed getFeed(InputSource input) throws IOException, SAXException {
		return getFeed(input, DEFAULT_ENCODING);
	}

	/**
	 * The listener tree is rebuilt on each call and fills the feed and currentItem fields as
	 * events arrive, so the returned feed is the one created at the last channel start tag.
	 */
	public LIFeed getFeed(InputSource input, String encoding) throws IOException, SAXException {
		RootElement root = new RootElement(RSS_ELEMENT);

		Element channel = root.getChild(CHANNEL_ELEMENT);
		channel.setStartElementListener(new StartElementListener(){
			// Each channel start creates a new feed, so a document with two channels returns only
			// the second channel and its items.
			public void start(Attributes attributes) { feed = new LIFeed(); }
		});
		// android.sax matches by path, so this listener sees only rss/channel/title; an item's
		// title goes to the item listener instead.
		channel.getChild(TITLE_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { feed.setTitle(body); }
		});
		channel.getChild(DESCRIPTION_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { feed.setDescription(body); }
		});
		channel.getChild(PUBDATE_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { feed.setPubDate(LIUtils.parseRSSDate(body)); }
		});
		channel.getChild(LASTBUILDDATE_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { feed.setLastBuildDate(LIUtils.parseRSSDate(body)); }
		});
		channel.getChild(LANGUAGE_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			// The language text is read but not stored anywhere in the feed.
			public void end(String body) { /* ignore */ }
		});
		channel.getChild(LINK_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { feed.setLink(body); }
		});

		// <item>
		Element item = channel.getChild(ITEM_ELEMENT);
		// Items are matched only as direct children of channel. Each item start replaces
		// currentItem, so no value carries over from the previous item.
		item.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) { currentItem = new LIFeedItem(); }
		});
		item.getChild(ITEM_TITLE_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { currentItem.setTitle(body); }
		});
		item.getChild(ITEM_CATEGORY_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { currentItem.setCategory(body); }
		});
		item.getChild(ITEM_GUID_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { currentItem.setGuid(body); }
		});

		item.getChild(ITEM_DESCRIPTION_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { currentItem.setDescription(body); }
		});

		// Item dates use the same RSS date parser as the channel's pubDate and lastBuildDate.
		item.getChild(ITEM_PUBDATE_ELEMENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) { currentItem.setPubDate(LIUtils.parseRSSDate(body)); }
		});
		item.setEndElementListener(new EndElementListener(){
			// The item is added at its end tag, after all of its child listeners have set their
			// values.
			public void end() { feed.addFeedItem(currentItem); }
		});

		// Reads the input's byte stream decoded as UTF-8; the root's content handler skips any
		// element that has no registered listener.
		Xml.parse(input.getByteStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		return feed;
	}

}
