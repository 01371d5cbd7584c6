/*
 * Turns a YouTube Atom feed into an LIYoutubeFeed: getYoutubeFeed runs a SAX parse with this
 * object as the handler. startElement raises flags for the element just opened and copies
 * attribute-only values (rating, views, link, video, thumbnail, duration) straight onto the
 * current entry. characters appends text to the entry or, outside entries, to the feed, as the
 * flags direct. endElement lowers the flags and adds each finished entry to the feed. Names are
 * matched by exact, case-sensitive local name in any namespace.
 */
package com.dormedor.aam.services.provider.xml;

import com.dormedor.aam.model.list.youtube.LIYoutubeFeed;
import com.dormedor.aam.model.list.youtube.LIYoutubeItem;
import com.dormedor.aam.util.LIUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LIYoutubeParser extends DefaultHandler {	
	private boolean inEntryTag = false;
	private boolean inIdTag = false;
	private boolean inTitleTag = false;
	private boolean inUpdatedTag = false;
	private boolean inPublishedTag = false;
	private boolean inGroupTag = false;
	private boolean inDescriptionTag = false;
	/**
	 * Shared by updated and published, and reset to "" whenever either one opens.
	 */
	private String dateText;

	/**
	 * Created in startDocument and returned by getYoutubeFeed; youtubeItem holds the entry being
	 * built and is null between entries.
	 */
	private LIYoutubeFeed youtubeFeed;
	private LIYoutubeItem youtubeItem;
	
	public LIYoutubeParser(){
		super();
	}
	
	@Override
	public void startDocument() throws SAXException {
		this.youtubeFeed = new LIYoutubeFeed();
		inEntryTag = false;
		inIdTag = false;
		inTitleTag = false;
		inUpdatedTag = false;
		inPublishedTag = false;
		inDescriptionTag = false;
		inGroupTag = false;
	}

	@Override
	public void endDocument() throws SAXException {
		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
		// The feed root sets no flag. The id, title and updated flags serve both the feed and its
		// entries; inEntryTag tells them apart later.
		if(!localName.trim().equals("feed"))
        {
    		if(localName.trim().equals("entry"))
    		{
    			youtubeItem = new LIYoutubeItem();
    			inEntryTag = true;
    		}
    		else if(localName.trim().equals("id"))
    		{
    			inIdTag = true;
    		}
    		else if(localName.trim().equals("title"))
    		{
    			inTitleTag = true;
    		}
    		else if(localName.trim().equals("updated"))
    		{
    			inUpdatedTag = true;
    			dateText = "";
    		}
    		else if(localName.trim().equals("published"))
    		{
    			inPublishedTag = true;
    			dateText = "";
    		}
    		else if(localName.trim().equals("group"))
    		{
    			inGroupTag = true;
    		}
    		else if(localName.trim().equals("rating"))
    		{
    			// The average attribute is stored as its raw string, with no number parsing.
    			youtubeItem.setRating(atts.getValue("average"));
    		}
    		else if(localName.trim().equals("statistics"))
    		{
    			// A missing or non-integer viewCount leaves the view count unset.
    			try {
    				youtubeItem.setViews(Integer.parseInt(atts.getValue("viewCount")));
    			} catch (NumberFormatException e) {
    			}
    		}
        }
		
		// Only links inside an entry with rel exactly "alternate" are used; when there are
		// several, the last one wins.
		if(inEntryTag && localName.trim().equals("link")
				&& "alternate".equals(atts.getValue("rel"))){
			youtubeItem.setLinkURL(atts.getValue("href"));
		}
		
		if(inGroupTag)
        {
    		if(localName.trim().equals("content"))
    		{
    			//register video if appropiate
    			if("true".equals(atts.getValue("isDefault"))){
    				// A content element whose isDefault is anything other than exactly "true", or
    				// is missing, leaves the video unchanged.
    				youtubeItem.setVideo(atts.getValue("url"));
    			}
    		}
    		else if(localName.trim().equals("thumbnail"))
    		{
    			// The first thumbnail in an entry wins; later thumbnails are ignored because the
    			// value is no longer null.
    			if(youtubeItem.getThumbnail()==null){
    				youtubeItem.setThumbnail(atts.getValue("url"));    					
    			}
    		}
    		else if(localName.trim().equals("duration"))
    		{
				// The duration is kept as the raw seconds string.
				youtubeItem.setDuration(atts.getValue("seconds"));
    		}
    		else if(localName.trim().equals("description"))
    		{
    			inDescriptionTag = true;
    		}
        }
	}
	
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if(!localName.trim().equals("feed"))
        {
			if(localName.trim().equals("entry"))
			{
				// The entry is appended on close and youtubeItem is cleared, so entries keep
				// document order.
				youtubeFeed.addYoutubeItem(youtubeItem);
				youtubeItem = null;
				inEntryTag = false;
			}
			else if(localName.trim().equals("id"))
			{
				inIdTag = false;
			}
			else if(localName.trim().equals("title"))
			{
				inTitleTag = false;
			}
			else if(localName.trim().equals("updated"))
			{
				inUpdatedTag = false;
			}
			else if(localName.trim().equals("published"))
			{
				inPublishedTag = false;
			}
			else if(localName.trim().equals("group"))
			{
				inGroupTag = false;
			}
			else if(localName.trim().equals("content") ||
					localName.trim().equals("thumbnail") ||
					localName.trim().equals("duration")){
				//Nothing to do
			}
			else if(localName.trim().equals("description"))
			{
				inDescriptionTag = false;
			}
			else if(localName.trim().equals("rating"))
    		{
    			//Do nothing
    		}
			else if(localName.trim().equals("statistics"))
    		{
    			//Do nothing, already set
    		}
        }
	}
	

	@Override
	public void characters(char[] ch, int start, int length) {		
		if(inEntryTag)
		{
			// inIdTag is tested first, so while an id is open its text goes to the id and no other
			// field.
			if(inIdTag)
			{
				// Chunks are joined through the getter and setter without trimming, so whitespace
				// inside the element stays in the value.
				String temp = youtubeItem.getId();
				if(temp == null) {
					youtubeItem.setId(new String(ch, start, length));
				}
				else {
					temp += new String(ch, start, length);
					youtubeItem.setId(temp);
				}
			}
			else if(inTitleTag && inGroupTag)
			{
				String temp = youtubeItem.getTitle();
				if(temp == null) {
					youtubeItem.setTitle(new String(ch, start, length));
				}
				else {
					temp += new String(ch, start, length);
					youtubeItem.setTitle(temp);
				}
			}
			else if(inDescriptionTag)
			{
				String temp = youtubeItem.getDescription();
				if(temp == null) {
					youtubeItem.setDescription(new String(ch, start, length));
				}
				else {
					temp += new String(ch, start, length);
					youtubeItem.setDescription(temp);
				}
			}
			else if(inUpdatedTag)
			{
				// A date split across callbacks is parsed again from all of its raw text so far.
				dateText += new String(ch, start, length);
				// For "2010-01-" then "05T10:00:00" the second call parses the whole
				// "2010-01-05T10:00:00", and the last successful parse is the one that stays.
				youtubeItem.setUpdated(LIUtils.parseRSSDate(dateText));
			}
			else if(inPublishedTag)
			{
				dateText += new String(ch, start, length);
				youtubeItem.setPubDate(LIUtils.parseYoutubeRssDate(dateText));
			}
		}
		else
		{
			// Outside entries only id, title and updated are recorded; text of a feed-level
			// published element is dropped.
			if(inIdTag)
			{
				String temp = youtubeFeed.getId();
				if(temp == null) {
					youtubeFeed.setId(new String(ch, start, length));
				}
				else {
					temp += new String(ch, start, length);
					youtubeFeed.setId(temp);
				}
			}
			else if(inTitleTag)
			{
				String temp = youtubeFeed.getTitle();
				if(temp == null) {
					youtubeFeed.setTitle(new String(ch, start, length));
				}
				else {
					temp += new String(ch, start, length);
					youtubeFeed.setTitle(temp);
				}
			}
			else if(inUpdatedTag)
			{
				dateText += new String(ch, start, length);
				youtubeFeed.setUpdated(LIUtils.parseRSSDate(dateText));
			}
		}
	}
	
	
	/**
	 * Returns the feed built by startDocument and the callbacks; parse errors propagate and no
	 * partial feed is returned.
	 */
	public LIYoutubeFeed getYoutubeFeed(InputSource input) throws IOException, SAXException, ParserConfigurationException{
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
        xr.parse(input);
        return youtubeFeed;
    }
}
