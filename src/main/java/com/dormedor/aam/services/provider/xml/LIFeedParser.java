/*
 * Turns an RSS-style XML feed into an LIFeed: getFeed runs a SAX parse with this object as the
 * content handler, and the callbacks fill in the feed. startElement raises a flag for the text
 * element that has just opened and empties its buffer, characters appends text to the buffer whose
 * flag is raised, and endElement trims the buffer and stores it on the feed or on the current
 * item. The isParsingItem flag decides whether title, link, dates and description belong to the
 * channel or to the item being built. Media elements become LIFeedMediaGroup entries, and a
 * customitem subtree is kept as an LIXMLNode tree. All parse state lives in instance fields, so
 * concurrent parses on one instance would share it.
 */
package com.dormedor.aam.services.provider.xml;

import android.util.Log;

import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.feed.LIFeedMediaGroup;
import com.dormedor.aam.util.LIUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX-based processor class used to parse a feed into the LIFeed
 * object model classes.
 */
public class LIFeedParser extends DefaultHandler {
	/**
	 * Log tag used when a media duration cannot be parsed.
	 */
	private static final String CLASSTAG = LIFeedParser.class.getSimpleName();
	
	/**
	 * Element names are compared with the lower-cased, trimmed local name, so these constants must
	 * stay lower case; a pubDate or lastBuildDate tag in the feed arrives as "pubdate" or
	 * "lastbuilddate" and matches.
	 */
	private static final String FEED_ITEM_ELEMENT_NAME = "item";
	private static final String FEED_CHANNEL_TITLE_ELEMENT_NAME = "title";
	private static final String FEED_CHANNEL_LINK_ELEMENT_NAME = "link";
	private static final String FEED_CHANNEL_PUB_DATE_ELEMENT_NAME = "pubdate";
	private static final String FEED_CHANNEL_LAST_BUILD_DATE_ELEMENT_NAME = "lastbuilddate";
	private static final String FEED_CHANNEL_DESCRIPTION_ELEMENT_NAME = "description";
	private static final String FEED_TITLE_ELEMENT_NAME = "title";
	private static final String FEED_LINK_ELEMENT_NAME = "link";
	private static final String FEED_PUB_DATE_ELEMENT_NAME = "pubdate";
	private static final String FEED_DESCRIPTION_ELEMENT_NAME = "description";
	private static final String FEED_CONTENT_ENCODED_ELEMENT_NAME = "encoded";
	private static final String FEED_CATEGORY_ELEMENT_NAME = "category";
	private static final String FEED_GUID_ELEMENT_NAME = "guid";
	private static final String FEED_ENCLOSURE_ELEMENT_NAME = "enclosure";
	private static final String FEED_ENCLOSURE_URL_ATTRIBUTE_ELEMENT_NAME = "url";
	private static final String FEED_MEDIA_GROUP_ELEMENT_NAME = "group";
	private static final String FEED_MEDIA_CONTENT_ELEMENT_NAME = "content";
	private static final String FEED_MEDIA_CONTENT_URL_ATTRIBUTE_NAME = "url";
	private static final String FEED_MEDIA_CONTENT_DURATION_ATTRIBUTE_NAME = "duration";
	private static final String FEED_MEDIA_CONTENT_MEDIUM_ATTRIBUTE_NAME = "medium";
	private static final String FEED_MEDIA_THUMBNAIL_ELEMENT_NAME = "thumbnail";
	private static final String FEED_MEDIA_THUMBNAIL_URL_ATTRIBUTE_NAME = "url";
	private static final String FEED_CUSTOM_ITEM_ELEMENT_NAME = "customitem";
	
	/**
	 * Media and content elements match only when their namespace URI equals one of these exactly;
	 * a content element under any other URI reaches no branch and is ignored.
	 */
	private static final String NAMESPACE_MEDIA = "http://search.yahoo.com/mrss/";
	private static final String NAMESPACE_CONTENT = "http://purl.org/rss/1.0/modules/content/";

	
	
	/**
	 * One flag per text-bearing element. characters() gives each chunk to the first raised flag in
	 * its own if/else order, and the matching end tag lowers the flag again.
	 */
	private boolean isParsingItem;
	private boolean isParsingTitle;
	private boolean isParsingLink;
	private boolean isParsingPubDate;
	private boolean isParsingLastBuildDate;
	private boolean isParsingDescription;
	private boolean isParsingContentEncoded;
	private boolean isParsingCategory;
	private boolean isParsingGuid;
	private boolean isParsingMediaGroup;
	private boolean isParsingMediaContent;
	private boolean isParsingMediaThumbnail;
	private boolean isParsingCustomItem;
	
	/**
	 * Replaced in startDocument and returned by getFeed; currentItem and currentMediaGroups are
	 * replaced at each item start and handed to the feed when that item ends.
	 */
	private LIFeed feed;
	private LIFeedItem currentItem;
	private String currentTitle;
	private String currentLink;
	private String currentPubDate;
	private String currentLastBuildDate;
	private String currentDescription;
	private String currentContentEncoded;
	private String currentCategory;
	private String currentGuid;
	/**
	 * Group being filled: made at a media group start, or made alone for a content or thumbnail
	 * element found outside a group.
	 */
	private LIFeedMediaGroup currentMediaGroup;
	private List<LIFeedMediaGroup> currentMediaGroups;
	
	/**
	 * Innermost open node of the custom-item tree, or null outside a custom item; each new node
	 * takes this value as its parent.
	 */
	private LIXMLNode currentNode;
	
	
	
	/**
	 * Returns the feed that startDocument created and the callbacks filled; errors from xr.parse
	 * propagate as SAXException or IOException, and then no partial feed is returned.
	 */
	public LIFeed getFeed(InputSource inputSource) throws IOException, SAXException, ParserConfigurationException{
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        xr.setContentHandler(this);
        // external entities are never loaded
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        xr.parse(inputSource);
        return feed;
    }
	
		
	@Override
	public void startDocument() throws SAXException {
		// A fresh feed per document means getFeed never returns items left over from an earlier
		// parse on the same instance.
		this.feed = new LIFeed();
		isParsingItem = false;
		isParsingTitle = false;
		isParsingPubDate = false;
		isParsingLastBuildDate = false;
		isParsingDescription = false;
		isParsingMediaContent = false;
		isParsingCategory = false;
		isParsingLink = false;
		isParsingGuid = false;
		isParsingMediaGroup = false;
		isParsingMediaThumbnail = false;
		isParsingCustomItem = false;
	}

	@Override
	public void endDocument() throws SAXException {
		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
        // Case folding lets mixed-case tags such as Item or pubDate match the lower-case
        // constants.
        localName = localName.toLowerCase().trim();
        
        // Each item start replaces the item and its media list, so nothing carries over from the
        // previous item.
        if(FEED_ITEM_ELEMENT_NAME.equals(localName)){
			isParsingItem = true;
			this.currentItem = new LIFeedItem();
			currentMediaGroups = new ArrayList<LIFeedMediaGroup>();
			
		}else if(isParsingItem){
			// A customitem start turns on tree mode. From here until its end tag, every element,
			// including the customitem itself, becomes an LIXMLNode instead of being matched as a
			// title, link and so on.
			if(FEED_CUSTOM_ITEM_ELEMENT_NAME.equals(localName)){
				isParsingCustomItem = true;
			}
			
			if(isParsingCustomItem){
				LIXMLNode parentNode = currentNode;
				currentNode = new LIXMLNode(parentNode, localName);
				// Only the root node, the customitem element itself, is stored on the item; deeper
				// nodes are created with their parent node.
				if(parentNode==null){
					currentItem.setCustomItem(currentNode);
				}
				
				// Attributes are copied onto the node before any of its text arrives.
				currentNode.getAttributes().putAll(LIUtils.attributesToHashMap(atts));
				
				
			}else{
				if(FEED_TITLE_ELEMENT_NAME.equals(localName)){
					isParsingTitle = true;
					currentTitle = "";
					
				}else if(FEED_PUB_DATE_ELEMENT_NAME.equals(localName)){
					isParsingPubDate = true;
					currentPubDate = "";
					
				}else if(FEED_PUB_DATE_ELEMENT_NAME.equals(localName)){
					isParsingPubDate = true;
					currentPubDate = "";
					
				}else if(FEED_DESCRIPTION_ELEMENT_NAME.equals(localName)){
					isParsingDescription = true;
					currentDescription = "";
	
				}else if(FEED_CONTENT_ENCODED_ELEMENT_NAME.equals(localName) && NAMESPACE_CONTENT.equals(namespaceURI)){
					isParsingContentEncoded = true;
					currentContentEncoded = "";
			
				}else if(FEED_CATEGORY_ELEMENT_NAME.equals(localName)){
					isParsingCategory = true;
					currentCategory = "";
	
				}else if(FEED_LINK_ELEMENT_NAME.equals(localName)){
					isParsingLink = true;
					currentLink = "";
	
				}else if(FEED_GUID_ELEMENT_NAME.equals(localName)){
					isParsingGuid = true;
					currentGuid = "";
					
				}else if(FEED_ENCLOSURE_ELEMENT_NAME.equals(localName)){
					// The URL is read from the start tag alone; if the url attribute is missing,
					// getValue gives null.
					currentItem.setEnclosureURL(atts.getValue(FEED_ENCLOSURE_URL_ATTRIBUTE_ELEMENT_NAME));
					
				}else if(FEED_MEDIA_GROUP_ELEMENT_NAME.equals(localName) && NAMESPACE_MEDIA.equals(namespaceURI)){
					isParsingMediaGroup = true;
					currentMediaGroup = new LIFeedMediaGroup();
					
				}else if(isParsingMediaGroup){
					// Inside a group the content and thumbnail children fill the one
					// LIFeedMediaGroup made at the group's start.
					
					if(FEED_MEDIA_CONTENT_ELEMENT_NAME.equals(localName) && NAMESPACE_MEDIA.equals(namespaceURI)){
						isParsingMediaContent = true;
						currentMediaGroup.setContentURL(atts.getValue(FEED_MEDIA_CONTENT_URL_ATTRIBUTE_NAME));
						currentMediaGroup.setContentMedium(atts.getValue(FEED_MEDIA_CONTENT_MEDIUM_ATTRIBUTE_NAME));
						
						// A duration of "12.5" sets 12.5f. A value such as "1:30" is logged and
						// leaves the duration unset, while the URL and medium already set are
						// kept.
						if(LIUtils.hasValue(atts.getValue(FEED_MEDIA_CONTENT_DURATION_ATTRIBUTE_NAME))){
							try {
								currentMediaGroup.setContentDuration(Float.parseFloat(atts.getValue(FEED_MEDIA_CONTENT_DURATION_ATTRIBUTE_NAME)));
							} catch (NumberFormatException e) {
								Log.e(CLASSTAG, e.getMessage(), e);
							}
						}
						
					}else if(FEED_MEDIA_THUMBNAIL_ELEMENT_NAME.equals(localName) && NAMESPACE_MEDIA.equals(namespaceURI)){
						isParsingMediaThumbnail = true;
						currentMediaGroup.setThumbnailURL(atts.getValue(FEED_MEDIA_THUMBNAIL_URL_ATTRIBUTE_NAME));
						
					}
					
				}else if(FEED_MEDIA_CONTENT_ELEMENT_NAME.equals(localName) && NAMESPACE_MEDIA.equals(namespaceURI)){
					isParsingMediaContent = true;
					currentMediaGroup = new LIFeedMediaGroup();
					currentMediaGroup.setContentURL(atts.getValue(FEED_MEDIA_CONTENT_URL_ATTRIBUTE_NAME));
					currentMediaGroup.setContentMedium(atts.getValue(FEED_MEDIA_CONTENT_MEDIUM_ATTRIBUTE_NAME));
					
					if(LIUtils.hasValue(atts.getValue(FEED_MEDIA_CONTENT_DURATION_ATTRIBUTE_NAME))){
						try {
							currentMediaGroup.setContentDuration(Float.parseFloat(atts.getValue(FEED_MEDIA_CONTENT_DURATION_ATTRIBUTE_NAME)));
						} catch (NumberFormatException e) {
							Log.e(CLASSTAG, e.getMessage(), e);
						}
					}
					
				}else if(FEED_MEDIA_THUMBNAIL_ELEMENT_NAME.equals(localName) && NAMESPACE_MEDIA.equals(namespaceURI)){
					isParsingMediaThumbnail = true;
					currentMediaGroup = new LIFeedMediaGroup();
					// The medium here is read from the thumbnail element's own attributes.
					currentMediaGroup.setContentMedium(atts.getValue(FEED_MEDIA_CONTENT_MEDIUM_ATTRIBUTE_NAME));
					currentMediaGroup.setThumbnailURL(atts.getValue(FEED_MEDIA_THUMBNAIL_URL_ATTRIBUTE_NAME));
					
				}
				
			}
			
		}else{
			// Outside an item these names belong to the channel. A title nested in some other
			// channel element before the first item, such as inside an image element, also lands
			// here and overwrites the channel title.
			if(FEED_TITLE_ELEMENT_NAME.equals(localName)){
				isParsingTitle = true;
				currentTitle = "";
				
			}else if(FEED_LINK_ELEMENT_NAME.equals(localName)){
				isParsingLink = true;
				currentLink = "";
				
			}else if(FEED_PUB_DATE_ELEMENT_NAME.equals(localName)){
				isParsingPubDate = true;
				currentPubDate = "";
				
			}else if(FEED_CHANNEL_LAST_BUILD_DATE_ELEMENT_NAME.equals(localName)){
				isParsingLastBuildDate = true;
				currentLastBuildDate = "";
				
			}else if(FEED_CHANNEL_DESCRIPTION_ELEMENT_NAME.equals(localName)){
				isParsingDescription = true;
				currentDescription = "";
				
			}
		}
	}
	
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// The same case folding as in startElement, so start and end tags match the same
		// constants.
		localName = localName.toLowerCase().trim();
		
		if(FEED_ITEM_ELEMENT_NAME.equals(localName)){
			isParsingItem = false;
			// The item receives its own group list, then is appended to the feed, so items keep
			// document order.
			currentItem.setMediaGroups(currentMediaGroups);
			feed.addFeedItem(currentItem);
			
		}else if(isParsingItem){
			if(isParsingCustomItem){
				// Each closing tag trims the value of the node being closed. It then steps back to
				// the parent, or leaves tree mode when the customitem itself closes.
				if(LIUtils.hasValue(currentNode.getValue())){
					currentNode.setValue(currentNode.getValue().trim());
				}
				if(FEED_CUSTOM_ITEM_ELEMENT_NAME.equals(localName)){
					currentNode = null;
					isParsingCustomItem = false;
					
				}else{
					currentNode = currentNode.getParentNode();
				}
				
			}else{
				if(FEED_TITLE_ELEMENT_NAME.equals(localName)){
					isParsingTitle = false;
					currentItem.setTitle(currentTitle.trim());
					
				}else if(FEED_PUB_DATE_ELEMENT_NAME.equals(localName)){
					isParsingPubDate = false;
					// The raw date text goes to parseRSSDate without a trim, unlike the string
					// fields.
					currentItem.setPubDate(LIUtils.parseRSSDate(currentPubDate));
					
				}else if(FEED_DESCRIPTION_ELEMENT_NAME.equals(localName)){
					isParsingDescription = false;
					currentItem.setDescription(currentDescription.trim());
	
				}else if(FEED_CONTENT_ENCODED_ELEMENT_NAME.equals(localName) && NAMESPACE_CONTENT.equals(namespaceURI)){
					isParsingContentEncoded = false;
					currentItem.setContent(currentContentEncoded.trim());
			
				}else if(FEED_CATEGORY_ELEMENT_NAME.equals(localName)){
					isParsingCategory = false;
					currentItem.setCategory(currentCategory.trim());
	
				}else if(FEED_LINK_ELEMENT_NAME.equals(localName)){
					isParsingLink = false;
					currentItem.setLinkURL(currentLink.trim());
	
				}else if(FEED_GUID_ELEMENT_NAME.equals(localName)){
					isParsingGuid = false;
					currentItem.setGuid(currentGuid.trim());
					
				}else if(FEED_ENCLOSURE_ELEMENT_NAME.equals(localName)){
					// the enclosure URL is read from its start tag
					
				}else if(FEED_MEDIA_GROUP_ELEMENT_NAME.equals(localName) && NAMESPACE_MEDIA.equals(namespaceURI)){
					isParsingMediaGroup = false;
					// A group adds a single list entry when it closes, holding both the content
					// and the thumbnail read inside it.
					currentMediaGroups.add(currentMediaGroup);
					
				}else if(isParsingMediaGroup){
					// The group's content and thumbnail make one list entry, added at the group's
					// end.
					if(FEED_MEDIA_CONTENT_ELEMENT_NAME.equals(localName) && NAMESPACE_MEDIA.equals(namespaceURI)){
						isParsingMediaContent = false;
						
					}else if(FEED_MEDIA_THUMBNAIL_ELEMENT_NAME.equals(localName) && NAMESPACE_MEDIA.equals(namespaceURI)){
						isParsingMediaThumbnail = false;
						
					}
					
				}else if(isParsingMediaContent){
					isParsingMediaContent = false;
					currentMediaGroups.add(currentMediaGroup);
					
				}else if(isParsingMediaThumbnail){
					isParsingMediaThumbnail = false;
					currentMediaGroups.add(currentMediaGroup);
					
				}
			}
		}else{
			if(FEED_TITLE_ELEMENT_NAME.equals(localName)){
				isParsingTitle = false;
				feed.setTitle(currentTitle.trim());
				
			}else if(FEED_PUB_DATE_ELEMENT_NAME.equals(localName)){
				isParsingPubDate = false;
				// Channel dates use the same parseRSSDate as item dates.
				feed.setPubDate(LIUtils.parseRSSDate(currentPubDate));
				
			}else if(FEED_CHANNEL_LAST_BUILD_DATE_ELEMENT_NAME.equals(localName)){
				isParsingLastBuildDate = false;
				feed.setLastBuildDate(LIUtils.parseRSSDate(currentLastBuildDate));
				
			}else if(FEED_CHANNEL_DESCRIPTION_ELEMENT_NAME.equals(localName)){
				isParsingDescription = false;
				feed.setDescription(currentDescription.trim());
				
			}else if(FEED_CHANNEL_LINK_ELEMENT_NAME.equals(localName)){
				isParsingLink = false;
				// The channel link end tag is matched here even though its start was matched with
				// the item-side constant; the two names are equal.
				feed.setLink(currentLink.trim());
				
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// Chunks are appended as they come, so "New" + " York" stays "New York"; each text is
		// trimmed as a whole at its end tag.
		String value = new String(ch,start,length);
		
		// A chunk that LIUtils.hasValueOr0 rejects is dropped before any buffer sees it.
		if(LIUtils.hasValueOr0(value)){
			if(isParsingItem){
				// In tree mode, text goes to the innermost open node. Text that follows a closed
				// child is appended to the parent, so for <a>x<b>y</b>z</a> node a ends with "xz",
				// provided the chunks pass the check above.
				if(isParsingCustomItem){
					if(!LIUtils.hasValueOr0(currentNode.getValue())){
						currentNode.setValue(value);
					}else{
						currentNode.setValue(currentNode.getValue().concat(value));
					}
					
				}else{
					// Buffers were set to "" at their start tag, so += never joins onto null while
					// the flag is raised.
					if(isParsingTitle){
						currentTitle += value;
						
					}else if(isParsingPubDate){
						currentPubDate += value;
						
					}else if(isParsingDescription){
						currentDescription += value;
						
					}else if(isParsingContentEncoded){
						currentContentEncoded += value;
						
					}else if(isParsingCategory){
						currentCategory += value;
						
					}else if(isParsingLink){
						currentLink += value;
						
					}else if(isParsingGuid){
						currentGuid += value;
						
					}
				}
				
			}else{
				// Only the channel branch fills currentLastBuildDate; inside an item a
				// lastbuilddate element raises no flag.
				if(isParsingTitle){
					currentTitle += value;
					
				}else if(isParsingPubDate){
					currentPubDate += value;
					
				}else if(isParsingLastBuildDate){
					currentLastBuildDate += value;
					
				}else if(isParsingDescription){
					currentDescription += value;
					
				}else if(isParsingLink){
					currentLink += value;
					
				}
			}
		}
	}
}
