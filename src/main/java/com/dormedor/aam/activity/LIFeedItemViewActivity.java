/*
 * Fills an HTML template for one feed item in a list-item view screen, adding feed fields on top
 * of the parent's template steps. replaceStyleHTMLInTemplate builds CSS rules that hide the class
 * of each empty field and show its "not-" twin. It inserts them in front of the ${STYLE} mark and
 * then hands the html to the parent. replaceBodyHTMLInTemplate replaces ${...} placeholders, first
 * with raw values, then custom items, then URL-encoded values, before the parent runs.
 * handleIAMRequest takes the "handleMedia" request and opens a view over the item's image media
 * groups.
 */
package com.dormedor.aam.activity;

import android.net.Uri;

import com.dormedor.aam.model.config.LIXMLNode;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.feed.LIFeedMediaGroup;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LIFeedItemViewActivity extends LIListItemViewActivity {
	
	//////////////////////////////
	// CONSTANTS
	//////////////////////////////

	public static final String TYPE = ".activity.LIFeedItemViewActivity";

	/**
	 * CSS class names used as selectors: when a field is empty its class gets display:none and the
	 * matching "not-" class gets display:block.
	 */
	protected static final String CATEGORY_CLASS = "category";
	protected static final String CONTENT_CLASS = "content";
	protected static final String DESCRIPTION_CLASS = "description";
	protected static final String PUBDATE_CLASS = "pubdate";
	protected static final String LINKURL_CLASS = "linkurl";
	protected static final String GUID_CLASS = "guid";
	protected static final String VIDEO_CLASS = "video";
	protected static final String YOUTUBE_CLASS = "youtube";
	protected static final String AUDIO_CLASS = "audio";
	protected static final String MEDIA_CLASS = "media";
	protected static final String DURATION_CLASS = "duration";
	protected static final String DURATION_STRING_CLASS = "durationstring";
	protected static final String SLIDESHOW_CLASS = "slideshow";
	protected static final String CUSTOM_ITEM_CLASS = "customitem";

	protected static final String CATEGORY_NOT_CLASS = "not-category";
	protected static final String CONTENT_NOT_CLASS = "not-content";
	protected static final String DESCRIPTION_NOT_CLASS = "not-description";
	protected static final String PUBDATE_NOT_CLASS = "not-pubdate";
	protected static final String LINKURL_NOT_CLASS = "not-linkurl";
	protected static final String GUID_NOT_CLASS = "not-guid";
	protected static final String VIDEO_NOT_CLASS = "not-video";
	protected static final String YOUTUBE_NOT_CLASS = "not-youtube";
	protected static final String AUDIO_NOT_CLASS = "not-audio";
	protected static final String MEDIA_NOT_CLASS = "not-media";
	protected static final String DURATION_NOT_CLASS = "not-duration";
	protected static final String DURATION_STRING_NOT_CLASS = "not-durationstring";
	protected static final String SLIDESHOW_NOT_CLASS = "not-slideshow";
	protected static final String CUSTOM_ITEM_NOT_CLASS = "not-customitem";

	/**
	 * MARK constants are regular expressions for replaceAll, so $ and braces are escaped; each
	 * NOT_REGEX twin is the literal placeholder, used with String.contains to skip a replace when
	 * the template lacks it.
	 */
	private static final String MEDIA_MARK = "\\$\\{MEDIA\\}";
	private static final String MEDIA_MARK_NOT_REGEX = "${MEDIA}";

	private static final String CATEGORY_MARK = "\\$\\{CATEGORY\\}";

	private static final String CONTENT_MARK = "\\$\\{CONTENT\\}";
	private static final String CONTENT_MARK_NOT_REGEX = "${CONTENT}";

	private static final String DESCRIPTION_MARK = "\\$\\{DESCRIPTION\\}";
	private static final String DESCRIPTION_MARK_NOT_REGEX = "${DESCRIPTION}";

	private static final String PUBDATE_MARK = "\\$\\{PUBDATE\\}";

	/**
	 * Group 1 captures the date format inside "(...)"; the capture is greedy and, since . does not
	 * cross line breaks, stays within one line.
	 */
	private static final String PUBDATE_DATEFORMAT_MARK = "\\$\\{PUBDATE:\\((.*)\\)\\}";

	private static final String LINKURL_MARK = "\\$\\{LINKURL\\}";

	private static final String GUID_MARK = "\\$\\{GUID\\}";

	private static final String VIDEO_MARK = "\\$\\{VIDEO\\}";
	private static final String VIDEO_MARK_NOT_REGEX = "${VIDEO}";

	private static final String YOUTUBE_MARK = "\\$\\{YOUTUBE\\}";
	private static final String YOUTUBE_MARK_NOT_REGEX = "${YOUTUBE}";

	private static final String AUDIO_MARK = "\\$\\{AUDIO\\}";
	private static final String AUDIO_MARK_NOT_REGEX = "${AUDIO}";

	private static final String AUDIO_ESCAPED_MARK = "\\$\\{AUDIO_ESCAPED\\}";
	private static final String CATEGORY_ESCAPED_MARK = "\\$\\{CATEGORY_ESCAPED\\}";

	private static final String DESCRIPTION_ESCAPED_MARK = "\\$\\{DESCR_ESCAPED\\}";
	private static final String DESCRIPTION_ESCAPED_MARK_NOT_REGEX = "${DESCR_ESCAPED}";

	private static final String CONTENT_ESCAPED_MARK = "\\$\\{CONTENT_ESCAPED\\}";
	private static final String CONTENT_ESCAPED_MARK_NOT_REGEX = "${CONTENT_ESCAPED}";
	private static final String PUBDATE_ESCAPED_MARK = "\\$\\{PUBDATE_ESCAPED\\}";
	private static final String LINKURL_ESCAPED_MARK = "\\$\\{LINKURL_ESCAPED\\}";
	private static final String GUID_ESCAPED_MARK = "\\$\\{GUID_ESCAPED\\}";
	private static final String VIDEO_ESCAPED_MARK = "\\$\\{VIDEO_ESCAPED\\}";
	private static final String MEDIA_ESCAPED_MARK = "\\$\\{MEDIA_ESCAPED\\}";
	private static final String DURATION_MARK = "\\$\\{DURATION\\}";
	private static final String DURATION_ESCAPED_MARK = "\\$\\{DURATION_ESCAPED\\}";
	private static final String DURATION_STRING_MARK = "\\$\\{DURATION_STRING\\}";
	private static final String DURATION_STRING_ESCAPED_MARK = "\\$\\{DURATION_STRING_ESCAPED\\}";

	/**
	 * Host of the request URI that handleIAMRequest handles itself instead of passing to the
	 * parent.
	 */
	private static final String HTML_FUNC_HANDLE_MEDIA = "handleMedia";	
	
	/**
	 * The reluctant .*? stops at the first ")}", so each placeholder yields its own name;
	 * replaceCustomItem also swaps ".*?" for a quoted name to match one specific placeholder.
	 */
	protected final static String CUSTOM_ITEM_MARK = "\\$\\{CUSTOM_ITEM:\\((.*?)\\)\\}";
	/**
	 * Group 1 is the text inside the brackets, e.g. "Date[yyyy-MM-dd;dd/MM/yyyy]" gives
	 * "yyyy-MM-dd;dd/MM/yyyy".
	 */
	protected final static String CUSTOMITEM_DATE_MARK = "Date\\[(.*)\\]";

	/**
	 * Rules are inserted before this mark and the mark is kept, so the parent can still fill it.
	 */
	protected final static String STYLE_MARK = "\\$\\{STYLE\\}";

	//////////////////////////////
	// INTERNAL METHODS
	//////////////////////////////

	@Override
	protected boolean handleIAMRequest(Uri uri) {

		boolean ret = false;

		// The host is compared case-insensitively; every other host is handled by the parent.
		if (HTML_FUNC_HANDLE_MEDIA.equalsIgnoreCase(uri.getHost())) {
			ret = true;			
			List<LIListItem> images = new ArrayList<LIListItem>();
			// Assumes the current item, when present, is an LIFeedItem.
			LIFeedItem item = (getCurrentItem() != null) ? (LIFeedItem)getCurrentItem() : null;
			if (item != null) {
				for(LIFeedMediaGroup media:item.getMediaGroups()) {
					// Only groups whose medium equals "image" exactly (case-sensitive, unlike
					// showSlideShow) become list items that carry the image URL.
					if(LIUtils.hasValue(media.getContentMedium()) && media.getContentMedium().equals("image")) {
						LIListItem listItem = new LIListItem();
						listItem.setImage(media.getContentURL());
						images.add(listItem);
					}
				}
				
				// With no images or no container nothing opens, yet ret stays true, so the request
				// still counts as handled.
				if(!images.isEmpty() && getActivityContainer() != null) {
					// The view title comes from the "name" query parameter and the view starts at
					// the first image, index 0.
					getActivityContainer().openViewActivity(uri.getQueryParameter("name"),null, null,images.toArray(new LIListItem[images.size()]), 0);
				}
			}
		} else {
			ret = super.handleIAMRequest(uri);
		}
		return ret;
	}

	@Override
	protected String replaceStyleHTMLInTemplate(String html, int index) {
		// A non-feed item gives null, and then every field check below except content is skipped.
		LIFeedItem item = (getItem(index) != null && getItem(index) instanceof LIFeedItem) ? (LIFeedItem)getItem(index) : null;

		// "%@" is replaced by a class name, e.g. CATEGORY_CLASS turns the hide template into
		// ".category{display:none;}".
		String style = ".%@{display:block;}";
		String htmlRet = html;
		String strClassElements = ".%@{display:none;}";
		String strNotClassElements = ".%@{display:block;}";
		if(item != null && !LIUtils.hasValue(item.getCategory())) {
			style += strClassElements.replaceFirst("%@", CATEGORY_CLASS);
			style += strNotClassElements.replaceFirst("%@", CATEGORY_NOT_CLASS);
		}
		if(item != null && !LIUtils.hasValue(item.getDescription())) {
			style += strClassElements.replaceFirst("%@", DESCRIPTION_CLASS);
			style += strNotClassElements.replaceFirst("%@", DESCRIPTION_NOT_CLASS);
		}
		// getContent returns an empty string for a null item, so this check runs without the null
		// guard the others use.
		if(!LIUtils.hasValue(getContent(item))) {
			style += strClassElements.replaceFirst("%@", CONTENT_CLASS);
			style += strNotClassElements.replaceFirst("%@", CONTENT_NOT_CLASS);
		}
		if(item != null && !LIUtils.hasValue(item.getPubDate())) {
			style += strClassElements.replaceFirst("%@", PUBDATE_CLASS);
			style += strNotClassElements.replaceFirst("%@", PUBDATE_NOT_CLASS);
		}
		if(item != null && !LIUtils.hasValue(item.getLinkURL())) {
			style += strClassElements.replaceFirst("%@", LINKURL_CLASS);
			style += strNotClassElements.replaceFirst("%@", LINKURL_NOT_CLASS);
		}
		if(item != null && !LIUtils.hasValue(item.getGuid())) {
			style += strClassElements.replaceFirst("%@", GUID_CLASS);
			style += strNotClassElements.replaceFirst("%@", GUID_NOT_CLASS);
		}

		// Video and YouTube rules come from overridable methods so subclasses can change them.
		style = videoStyle(item, style);

		style = youtubeStyle(item, style);

		if(item != null && !LIUtils.hasValue(item.getAudio())) {
			style += strClassElements.replaceFirst("%@", AUDIO_CLASS);
			style += strNotClassElements.replaceFirst("%@", AUDIO_NOT_CLASS);
		}
		if(item != null && !LIUtils.hasValue(item.getMedia())) {
			style += strClassElements.replaceFirst("%@", MEDIA_CLASS);
			style += strNotClassElements.replaceFirst("%@", MEDIA_NOT_CLASS);
		}

		// Duration.
		if(item != null && !LIUtils.hasValue(item.getDuration())) {
			style +=  strClassElements.replaceFirst("%@",DURATION_CLASS);
			style +=  strNotClassElements.replaceFirst("%@",DURATION_NOT_CLASS);
		}		

		// Duration String.
		if(item != null && !LIUtils.hasValue(item.getDurationString())) {
			style +=  strClassElements.replaceFirst("%@",DURATION_STRING_CLASS);
			style +=  strNotClassElements.replaceFirst("%@",DURATION_STRING_NOT_CLASS);
		}		

		// Slideshow.
		if (item != null && item.getMediaGroups() != null && !showSlideShow(item.getMediaGroups())) {
			style += strClassElements.replaceFirst("%@", SLIDESHOW_CLASS);
			style += strNotClassElements.replaceFirst("%@", SLIDESHOW_NOT_CLASS);
		}
		
		// The custom item is tested for null, not with hasValue.
		if (item != null && item.getCustomItem() == null) {
			style += strClassElements.replaceFirst("%@", CUSTOM_ITEM_CLASS);
			style += strNotClassElements.replaceFirst("%@", CUSTOM_ITEM_NOT_CLASS);
		}

		if(item != null && LIUtils.hasValue(style)) {
			// For an empty category this turns "${STYLE}" into
			// ".category{display:none;}.not-category{display:block;}${STYLE}", plus any other
			// rules.
			htmlRet = htmlRet.replaceAll(STYLE_MARK,style + STYLE_MARK);
		}

		return super.replaceStyleHTMLInTemplate(htmlRet, index);
	}

	/**
	 * A feed item with a video or YouTube link hides the "image" class and shows "not-image"; any
	 * other item uses the parent's image rules.
	 */
	@Override 
	protected String imageStyle(LIListItem item, String html) {
		String ret = "";
		if (item != null && item instanceof LIFeedItem && (LIUtils.hasValue(((LIFeedItem)item).getVideo()) || LIUtils.hasValue(((LIFeedItem)item).getYoutubeVideo()))) {
			String strClassElement = ".%@{display:none;}";
			ret = html.concat(strClassElement.replaceFirst("%@","image"));
			strClassElement = ".%@{display:block;}";
			ret = ret.concat(strClassElement.replaceFirst("%@","not-image"));
		} else {
			ret =  super.imageStyle(item,html);	        
		}
		return ret;	    
	}

	/**
	 * Adds the video hide and show rules only for a non-null item with no video; otherwise returns
	 * the input unchanged.
	 */
	protected String videoStyle(LIFeedItem item, String html) {
		String htmlRet = html;
		if(item != null && !LIUtils.hasValue(item.getVideo())) {
			htmlRet += ".%@{display:none;}".replaceFirst("%@", VIDEO_CLASS);
			htmlRet += ".%@{display:block;}".replaceFirst("%@", VIDEO_NOT_CLASS);
		}

		return htmlRet;
	}

	protected String youtubeStyle(LIFeedItem item, String html) {
		String htmlRet = html;
		if(item != null && !LIUtils.hasValue(item.getYoutubeVideo())) {
			htmlRet += ".%@{display:none;}".replaceFirst("%@", YOUTUBE_CLASS);
			htmlRet += ".%@{display:block;}".replaceFirst("%@", YOUTUBE_NOT_CLASS);
		}

		return htmlRet;
	}

	/**
	 * Counts groups whose medium is "image" in any case; one image or an empty list gives false,
	 * two or more give true.
	 */
	private boolean showSlideShow(List<LIFeedMediaGroup> mediaGroups) {
		boolean ret = true;
		int counter = 0;
		for (LIFeedMediaGroup item : mediaGroups) {
			if("image".equalsIgnoreCase(item.getContentMedium())){
				counter++;
			}
		}
		ret = counter > 1;
		return ret;
	}
	
	/**
	 * Values pass through Matcher.quoteReplacement because $ and \ are special in replaceAll
	 * replacement strings.
	 */
	@Override
	protected String replaceBodyHTMLInTemplate(String html, int index) {
		LIFeedItem item = (getItem(index) != null && getItem(index) instanceof LIFeedItem) ? (LIFeedItem)getItem(index) : null;

		String htmlRet = html;
		//Replace values to Not escaped values.
		if(item != null && LIUtils.hasValue(item.getCategory())) {
			htmlRet = htmlRet.replaceAll(CATEGORY_MARK,Matcher.quoteReplacement(item.getCategory()));
		}
		// The contains check skips the regex pass when the template has no raw description
		// placeholder.
		if(item != null && LIUtils.hasValue(item.getDescription()) && htmlRet.contains(DESCRIPTION_MARK_NOT_REGEX))
		{
			htmlRet = htmlRet.replaceAll(DESCRIPTION_MARK,Matcher.quoteReplacement(item.getDescription()));
		}
		if(LIUtils.hasValue(getContent(item)) && htmlRet.contains(CONTENT_MARK_NOT_REGEX))
		{
			String content = Matcher.quoteReplacement(getContent(item));
			htmlRet = htmlRet.replaceAll(CONTENT_MARK,content);
		}
		else
		{
			// Unlike most fields, a missing content value clears its placeholder instead of
			// leaving it in the html.
			htmlRet = htmlRet.replaceAll(CONTENT_MARK,"");
		}
		if(item != null && LIUtils.hasValue(item.getPubDate())) {
			// When a formatted mark is found, every formatted mark gets the date in the first
			// match's format, and plain ${PUBDATE} marks are left for later steps.
			Pattern pattern = Pattern.compile(PUBDATE_DATEFORMAT_MARK);
			Matcher matcher = pattern.matcher(htmlRet);

			if (matcher.find()) {
				String dateFormat = matcher.group(1);

				htmlRet = matcher.replaceAll(LIUtils.stringFromDate(
						item.getPubDate(), dateFormat));
			} else {
				htmlRet = htmlRet.replaceAll(PUBDATE_MARK,LIUtils.stringFromDate(item.getPubDate()));
			}
		}
		else //Make Publication date empty.
		{
			// Without a date only the plain mark is cleared; formatted marks are left in place.
			htmlRet = htmlRet.replaceAll(PUBDATE_MARK,"");
		}
		if(item != null && LIUtils.hasValue(item.getLinkURL())) {
			htmlRet = htmlRet.replaceAll(LINKURL_MARK,Matcher.quoteReplacement(item.getLinkURL()));
		}
		if(item != null && LIUtils.hasValue(item.getGuid())) {
			htmlRet = htmlRet.replaceAll(GUID_MARK,Matcher.quoteReplacement(item.getGuid()));
		}
		if(item != null && LIUtils.hasValue(item.getVideo()) && htmlRet.contains(VIDEO_MARK_NOT_REGEX)) {
			// getVideo may turn a local path into a resource URI before it is inserted.
			htmlRet = htmlRet.replaceAll(VIDEO_MARK,Matcher.quoteReplacement(getVideo(item)));
		}
		if(item != null && LIUtils.hasValue(item.getYoutubeVideo())
		   && htmlRet.contains(YOUTUBE_MARK_NOT_REGEX)) {
			htmlRet = htmlRet.replaceAll(YOUTUBE_MARK,Matcher.quoteReplacement(item.getYoutubeVideo()));
		}
		if(item != null && LIUtils.hasValue(item.getAudio()) && htmlRet.contains(AUDIO_MARK_NOT_REGEX)) {
			htmlRet = htmlRet.replaceAll(AUDIO_MARK,Matcher.quoteReplacement(getAudio(item)));
		}
		if(item != null && LIUtils.hasValue(item.getMedia()) && htmlRet.contains(MEDIA_MARK_NOT_REGEX)) {
			htmlRet = htmlRet.replaceAll(MEDIA_MARK,Matcher.quoteReplacement(getMedia(item)));
		}
		if(item != null && LIUtils.hasValue(item.getDuration())) {
			// Duration is turned into text by LIUtils.getTimeString and inserted without
			// quoteReplacement.
			htmlRet = htmlRet.replaceAll(DURATION_MARK,LIUtils.getTimeString(item.getDuration()));
		}

		if (item != null && LIUtils.hasValue(item.getDurationString())) {
			htmlRet = htmlRet.replaceAll(DURATION_STRING_MARK, Matcher.quoteReplacement(item.getDurationString()));
		} else {
			htmlRet = htmlRet.replaceAll(DURATION_STRING_MARK, "");
		}
		
		if (item != null && LIUtils.hasValue(item.getCustomItem())) {
			// Custom item placeholders are filled after the raw fields and before the encoded
			// pass.
			htmlRet = replaceCustomItem(htmlRet,item);
		}

		//Replace values for Escaped keys.
		if(item != null && LIUtils.hasValue(item.getCategory())) {
			// The raw patterns above require "}" straight after the field name, so
			// "${CATEGORY_ESCAPED}" survived them and is filled here with URLEncoder output.
			htmlRet = htmlRet.replaceAll(CATEGORY_ESCAPED_MARK,URLEncoder.encode(item.getCategory()));
		}
		if(item != null && LIUtils.hasValue(item.getDescription()) && htmlRet.contains(DESCRIPTION_ESCAPED_MARK_NOT_REGEX))
		{
			htmlRet = htmlRet.replaceAll(DESCRIPTION_ESCAPED_MARK,URLEncoder.encode(item.getDescription()));
		}
		if(LIUtils.hasValue(getContent(item)) && htmlRet.contains(CONTENT_ESCAPED_MARK_NOT_REGEX))
		{
			htmlRet = htmlRet.replaceAll(CONTENT_ESCAPED_MARK,URLEncoder.encode(getContent(item)));
		}
		if(item != null && LIUtils.hasValue(item.getPubDate())) {
			// The encoded date comes from Date.toLocaleString, not from any template format.
			htmlRet = htmlRet.replaceAll(PUBDATE_ESCAPED_MARK,URLEncoder.encode(item.getPubDate().toLocaleString()));
		}
		if(item != null && LIUtils.hasValue(item.getLinkURL())) {
			htmlRet = htmlRet.replaceAll(LINKURL_ESCAPED_MARK,URLEncoder.encode(item.getLinkURL()));
		}
		if(item != null && LIUtils.hasValue(item.getGuid())) {
			htmlRet = htmlRet.replaceAll(GUID_ESCAPED_MARK,URLEncoder.encode(item.getGuid()));
		}
		if(item != null && LIUtils.hasValue(item.getVideo())) {
			htmlRet = htmlRet.replaceAll(VIDEO_ESCAPED_MARK,URLEncoder.encode(item.getVideo()));
		}
		if(item != null && LIUtils.hasValue(item.getAudio())) {
			htmlRet = htmlRet.replaceAll(AUDIO_ESCAPED_MARK,URLEncoder.encode(item.getAudio()));
		}
		if(item != null && LIUtils.hasValue(item.getMedia())) {
			htmlRet = htmlRet.replaceAll(MEDIA_ESCAPED_MARK,URLEncoder.encode(item.getMedia()));
		}

		if(item != null && LIUtils.hasValue(item.getDuration())) {
			// The "escaped" duration gets the same time string as the raw one, not URL encoding.
			htmlRet = htmlRet.replaceAll(DURATION_ESCAPED_MARK,LIUtils.getTimeString(item.getDuration()));
		}

		if(item != null && LIUtils.hasValue(item.getDurationString())) {
			// The escaped duration string is only quoted for replaceAll, not URL-encoded.
			htmlRet = htmlRet.replaceAll(DURATION_STRING_ESCAPED_MARK,Matcher.quoteReplacement(item.getDurationString()));
		}

		// The parent then processes whatever placeholders remain.
		return super.replaceBodyHTMLInTemplate(htmlRet, index);

	}
	
	/**
	 * The matcher walks the original html while ret is rewritten, so a name seen again after its
	 * placeholders were replaced finds nothing left to change.
	 */
	protected String replaceCustomItem(String html, LIFeedItem item) {
		String ret = html;
		Pattern pattern = Pattern.compile(CUSTOM_ITEM_MARK);
		Matcher matcher = pattern.matcher(ret);
		String valueCustomItem = null;

		while (matcher.find()) {

			// Reset for each match so one placeholder's value never carries over to the next.
			valueCustomItem = "";

			String name = matcher.group(1);
			// A colon splits "child:Date[...]" into a child node name and a date option; a name
			// without a colon reads the child's value directly.
			int index = name.indexOf(":");
			if (index != -1) {

				String optionName = name.substring(0, index);
				String optionValue = name.substring(index + 1);
				Pattern pDate = Pattern.compile(CUSTOMITEM_DATE_MARK);
				Matcher mDate = pDate.matcher(optionValue);
				// If the option holds several Date[...] parts, each match overwrites the value, so
				// the last one wins.
				while (mDate.find()) {
					// Date formats: "source;target" or only "target"
					String[] datesInfo = mDate.group(1).split(";");
					if (item.getCustomItem().getChildWithName(optionName) != null && LIUtils.hasValue(item.getCustomItem().getChildWithName(optionName).getValue())) {
						// With "source;target" the child value is parsed with the source pattern
						// and printed with the target; a single format only sets the output
						// pattern and the value goes through parseRSSDate's own parsing.
						if (datesInfo.length > 1) {
							Date date = LIUtils.parseRSSDate(item.getCustomItem().getChildWithName(optionName).getValue(), new SimpleDateFormat(datesInfo[0]));
							valueCustomItem = LIUtils.stringFromDate(date, datesInfo[1]);
						} else {
							Date date = LIUtils.parseRSSDate(item.getCustomItem().getChildWithName(optionName).getValue());
							valueCustomItem = LIUtils.stringFromDate(date,datesInfo[0]);
						}
					}
				}

			} else {
				LIXMLNode node = item.getCustomItem().getChildWithName(name);
				if (node != null && LIUtils.hasValueOr0(node.getValue())) {
					valueCustomItem = item.getCustomItem().getChildWithName(name).getValue();
				} else {
					// A missing or valueless child clears every copy of this placeholder, since
					// valueCustomItem is still the empty string here.
					ret = ret.replaceAll(CUSTOM_ITEM_MARK.replace(".*?", Pattern.quote(name)), valueCustomItem);
				}

			}

			if (LIUtils.hasValueOr0(valueCustomItem) ) {
				// Replacing ".*?" with the quoted name builds a pattern for this one placeholder,
				// so all its copies are replaced at once.
				String patternQuote = CUSTOM_ITEM_MARK.replace(".*?",Pattern.quote(name));
				ret = ret.replaceAll(patternQuote, Matcher.quoteReplacement(valueCustomItem));
			}
		}

		return ret;
	}
	
	/**
	 * Asset URLs pass through unchanged; other values are resolved through LIResourceManager, and
	 * a null URI keeps the original string.
	 */
	protected String getVideo(LIFeedItem item){
		String video = item.getVideo();

		// The item's video must be non-null here, as contains is called on it;
		// replaceBodyHTMLInTemplate checks hasValue before calling.
		if(!video.contains("file:///android_asset/") && getActivityContainer() != null)
		{
			Uri uri = LIResourceManager.getUriFile(getActivityContainer(), video);
			if (uri != null) {
				video = uri.toString();
			}
		}

		return video;
	}

	protected String getAudio(LIFeedItem item){
		String audio = item.getAudio();
		if(!item.getAudio().contains("file:///android_asset/") && getActivityContainer() != null)
		{
			Uri uri = LIResourceManager.getUriFile(getActivityContainer(), item.getAudio());
			if (uri != null) {
				audio = uri.toString();
			}			
		}
		return audio;
	}

	protected String getMedia(LIFeedItem item){
		String media = item.getMedia();
		if(!item.getMedia().contains("file:///android_asset/") && getActivityContainer() != null)
		{
			Uri uri = LIResourceManager.getUriFile(getActivityContainer(), item.getMedia());
			if (uri != null) {
				media = uri.toString();
			}
		}
		return media;
	}

	/**
	 * Returns "" for a null item; for a real item it returns its content as is, which may itself
	 * be null.
	 */
	protected String getContent(LIFeedItem item) {
		String ret = "";
		if (item != null) {
			ret = item.getContent();
		}
		return ret;
	}
	
	
}
