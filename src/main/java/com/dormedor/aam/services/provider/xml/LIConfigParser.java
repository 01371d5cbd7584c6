/*
 * Turns an XML app configuration into an LIConfig, with this class acting as its own SAX content
 * handler. getConfig records the tablet flag, installs this handler and runs the parse.
 * startDocument creates an empty config. startElement opens scopes and builds tab, view and list
 * item objects from element attributes. endElement closes those scopes and files each finished
 * object into the config. Scope is tracked with boolean flags instead of a stack, and the objects
 * being built live in fields, so one instance can serve only one parse at a time.
 */
package com.dormedor.aam.services.provider.xml;

import android.content.Context;

import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.model.config.LITabDefinition;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.LIListItem;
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

/**
 * Extending DefaultHandler means only the document, element and text callbacks are overridden
 * here; every other SAX callback keeps DefaultHandler's default behaviour.
 */
public class LIConfigParser extends DefaultHandler {

    //XML ELEMENTS
    private static final String ROOT_ELEMENT                    = "iam";
    private static final String APP_ELEMENT                     = "App";
    private static final String TAB_LIST_ELEMENT                = "Tabs";
    private static final String TAB_ELEMENT                     = "Tab";
    private static final String VIEW_LIST_ELEMENT               = "Views";
    private static final String DEFAULT_VIEW_DEFINITION_ELEMENT = "DefaultViewDefinition";
    private static final String VIEW_ELEMENT                    = "View";
    private static final String HTML_VIEW_ELEMENT              = "HTMLView";
    private static final String FEED_VIEW_ELEMENT               = "FeedView";
    private static final String YOUTUBE_VIEW_ELEMENT            = "YouTubeView";
    private static final String TWITTER_VIEW_ELEMENT            = "TwitterView";
    private static final String IMAGE_VIEW_ELEMENT              = "ImageView";
    private static final String CUSTOM_VIEW_ELEMENT             = "CustomView";
    private static final String LIST_VIEW_ELEMENT               = "ListView";
    private static final String VERTICAL_TABLE_VIEW_ELEMENT     = "VerticalTableView";
    private static final String LIST_ITEM_VIEW_ELEMENT          = "ListItemView";
    private static final String FEED_ITEM_VIEW_ELEMENT          = "FeedItemView";
    private static final String FEED_ITEM_CONTENT_VIEW_ELEMENT  = "FeedItemContentView";
    private static final String YOUTUBE_ITEM_VIEW_ELEMENT       = "YouTubeItemView";
    private static final String SEARCH_FEED_VIEW_ELEMENT        = "SearchFeedView";
    private static final String MEDIA_VIEW_ELEMENT              = "MediaView";
    private static final String SINGLE_ITEM_VIEW_ELEMENT        = "SingleItemView";
    private static final String GALLERY_VIEW_ELEMENT            = "GalleryView";
    private static final String FEED_GALLERY_VIEW_ELEMENT       = "FeedGalleryView";
    private static final String SLIDESHOW_VIEW_ELEMENT          = "SlideshowView";
    private static final String COMPOSED_VIEW_ELEMENT           = "ComposedView";
    private static final String SEGMENTED_VIEW_ELEMENT          = "SegmentedView";
    private static final String FAVORITES_VIEW_ELEMENT          = "FavoritesView";
    /**
     * ListItem is recognised only while a view element is open, and each one becomes an LIListItem
     * attached to that view.
     */
    private static final String LIST_ITEM_ELEMENT               = "ListItem";

    //XML ATTRIBUTES
    private static final String ROOT_ATT_VERSION         = "version";

    /**
     * Scope flags: each is set when its start tag is seen and cleared by the matching end tag. The
     * nested checks in startElement read them to decide which element names count at the current
     * depth.
     */
    private boolean isParsingRoot     = false;
    private boolean isParsingApp      = false;
    private boolean isParsingTabList  = false;
    private boolean isParsingTab      = false;
    private boolean isParsingViewList = false;
    private boolean isParsingView     = false;
    private boolean isParsingListItem = false;

    private Context          context   = null;
    /**
     * Computed once per getConfig call from the context, then copied onto every tab and view built
     * during that parse.
     */
    private boolean          isTablet = false;

    /**
     * config is replaced at each startDocument. tab, view and listItem hold the object currently
     * being built and are set back to null once its end tag files it into its parent.
     */
    private LIConfig         config   = null;
    private LITabDefinition  tab      = null;
    private LIViewDefinition view     = null;
    private LIListItem       listItem = null;

    //CONSTRUCTOR
    public LIConfigParser() {}

    /**
     * Parses is with a fresh SAX parser whose callbacks are this object's methods, and returns the
     * config assembled during that parse. Parser and I/O errors propagate to the caller. If the
     * document has no App element, nothing is added to the config beyond what a new LIConfig
     * starts with.
     */
    public LIConfig getConfig(Context context, InputSource is) throws IOException, SAXException, ParserConfigurationException {

    	this.context  = context;
    	// Set before parsing because every tab and view created in startElement copies this flag.
    	this.isTablet = LIUtils.isHoneycombTablet(context);

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp         = spf.newSAXParser();
        XMLReader xr         = sp.getXMLReader();

        // external entities are never resolved
        xr.setEntityResolver(new EntityResolver() {
            // Every entity request gets an empty source, so a DOCTYPE or entity reference adds no
            // content and triggers no fetch, and the parse continues.
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // Registering this object as the content handler routes each document and element event to
        // the overridden methods below.
        xr.setContentHandler(this);
        xr.parse(is);

        return config;
    }

    //PARSER METHODS
    @Override public void startDocument() throws SAXException { 

        // A new LIConfig for each document, together with the flag reset, lets the same instance
        // run getConfig again without carrying state over from the previous parse.
        config           = new LIConfig();
        isParsingRoot    = false;
        isParsingApp     = false;
        isParsingTabList = false;
        isParsingTab     = false;
        isParsingViewList= false;
        isParsingView    = false;
    }

    @Override public void endDocument() throws SAXException {}

    @Override public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {  
        // The name is trimmed and lowercased and then compared ignoring case, so <Tabs>, <tabs>
        // and <TABS> all match TAB_LIST_ELEMENT.
        String elementName = localName.toLowerCase().trim();

        if (ROOT_ELEMENT.equalsIgnoreCase(elementName)) {
            isParsingRoot = true;
            for (int i=0; i<atts.getLength(); i++){
                String key = atts.getLocalName(i);
                if(ROOT_ATT_VERSION.equalsIgnoreCase(key)) {
                }
            }
        } else if (APP_ELEMENT.equalsIgnoreCase(elementName)) {
            // App attributes go straight into the config's own attribute map.
            config.getAttributes().putAll(LIUtils.attributesToHashMap(atts));
            isParsingApp = true;
        }

        // This block is separate from the root and App check above, so the App start tag itself
        // also passes through it, but it matches none of the names below.
        if(isParsingApp){
            if (TAB_LIST_ELEMENT.equalsIgnoreCase(elementName)) {
                // Tabs attributes are merged into the same map as App attributes, so a key present
                // on both ends up with the Tabs value.
                config.getAttributes().putAll(LIUtils.attributesToHashMap(atts));
                isParsingTabList = true;
            } else if (VIEW_LIST_ELEMENT.equalsIgnoreCase(elementName)) {
                isParsingViewList = true;
            }
            // The tab list is checked first: while Tabs is open, view elements are not handled,
            // even if a Views element has been opened inside it.
            if (isParsingTabList) {
                if (TAB_ELEMENT.equalsIgnoreCase(elementName)) {
                    // Each Tab gets a fresh definition, which is added to the config only when its
                    // end tag arrives in endElement.
                    tab = new LITabDefinition();
                    tab.getAttributes().putAll(LIUtils.attributesToHashMap(atts));
                    tab.setTablet(isTablet);
                    isParsingTab = true;
                }
            } else if (isParsingViewList) {
                // DefaultViewDefinition and CustomView keep whatever type the LIViewDefinition
                // constructor leaves; each other view element below overrides it with a fixed
                // activity type.
                if (DEFAULT_VIEW_DEFINITION_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    isParsingView = true;
                } else if (VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    // The type is a class name suffix that starts with a dot, so a <View/> element
                    // yields a definition of type .activity.LIFragment.
                    view.setType(".activity.LIFragment");
                    isParsingView = true;
                } else if (HTML_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIHTMLViewActivity");
                    isParsingView = true;
                } else if (FEED_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIFeedViewActivity");
                    isParsingView = true;
                } else if (YOUTUBE_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    // YouTubeView gets the same activity type as VerticalTableView.
                    view.setType(".activity.LIVerticalTableViewActivity");
                    isParsingView = true;
                } else if (CUSTOM_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    isParsingView = true;
                } else if (LIST_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIListViewActivity");
                    isParsingView = true;
                } else if (VERTICAL_TABLE_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIVerticalTableViewActivity");
                    isParsingView = true;
                } else if (LIST_ITEM_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIListItemViewActivity");
                    isParsingView = true;
                } else if (FEED_ITEM_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIFeedItemViewActivity");
                    isParsingView = true;
                } else if (FEED_ITEM_CONTENT_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIFeedItemContentViewActivity");
                    isParsingView = true;
                } else if (YOUTUBE_ITEM_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIYoutubeItemViewActivity");
                    isParsingView = true;
                } else if (SEARCH_FEED_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    // SearchFeedView gets the same type as FeedView; the two differ only in
                    // endElement, where a SearchFeedView is also stored as the search view
                    // definition.
                    view.setType(".activity.LIFeedViewActivity");
                    isParsingView = true;
                } else if (MEDIA_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIMediaViewActivity");
                    isParsingView = true;
                } else if (GALLERY_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIGalleryViewActivity");
                    isParsingView = true;
                } else if (FEED_GALLERY_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIFeedGalleryViewActivity");
                    isParsingView = true;
                } else if (SLIDESHOW_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LISlideshowViewActivity");
                    isParsingView = true;
                } else if (COMPOSED_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIComposedViewActivity");
                    isParsingView = true;
                } else if (SEGMENTED_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LISegmentedViewActivity");
                    isParsingView = true;
                } else if (FAVORITES_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    view = new LIViewDefinition(LIUtils.attributesToHashMap(atts));
                    view.setType(".activity.LIFavoritesViewActivity");
                    isParsingView = true;
                } 
                
                // ListItem is picked up only inside an open view; a ListItem appearing directly in
                // Views is ignored.
                if (isParsingView) {
                	if (LIST_ITEM_ELEMENT.equalsIgnoreCase(elementName)) {
                		listItem = new LIListItem();
                		listItem.getAttributes().putAll(LIUtils.attributesToHashMap(atts));
                		isParsingListItem = true;
                	}
                }
                
                // Runs on every start tag inside Views while a view is being built, including each
                // nested ListItem, so the current view carries the tablet flag before its end tag
                // arrives.
                if(view != null){ view.setTablet(isTablet); }
            }
        }
    }

    @Override public void endElement(String namespaceURI, String localName, String qName) throws SAXException {  
        String elementName = localName.toLowerCase().trim();

        // The else-if chain closes at most one scope per end tag, and a scope closes only if its
        // flag is set, so an end tag for a scope that is not open changes nothing.
        if (isParsingRoot && ROOT_ELEMENT.equalsIgnoreCase(elementName)) {
            isParsingRoot = false;
        } else if (isParsingApp && APP_ELEMENT.equalsIgnoreCase(elementName)) {
            isParsingApp = false;
        } else if (isParsingTabList && TAB_LIST_ELEMENT.equalsIgnoreCase(elementName)) {
            isParsingTabList = false;
        } else if (isParsingViewList && VIEW_LIST_ELEMENT.equalsIgnoreCase(elementName)) {
            isParsingViewList = false;
        } else if (isParsingTab && TAB_ELEMENT.equalsIgnoreCase(elementName)) {
            isParsingTab = false;
            config.getTabDefinitions().add(tab);
            tab = null;
        } else if (isParsingView) {
            // View end tags are acted on only while a view is open; DefaultViewDefinition is kept
            // apart from the named views.
            if (DEFAULT_VIEW_DEFINITION_ELEMENT.equalsIgnoreCase(elementName)) {
                isParsingView = false;
                config.setDefaultViewDiefinition(view);
                view = null;
            } else if (VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        HTML_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        FEED_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        YOUTUBE_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        TWITTER_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        IMAGE_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        CUSTOM_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        LIST_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        VERTICAL_TABLE_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        LIST_ITEM_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        FEED_ITEM_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        FEED_ITEM_CONTENT_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        YOUTUBE_ITEM_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        SEARCH_FEED_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        MEDIA_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        GALLERY_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        FEED_GALLERY_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        SLIDESHOW_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        COMPOSED_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        SEGMENTED_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        FAVORITES_VIEW_ELEMENT.equalsIgnoreCase(elementName) || 
                        SINGLE_ITEM_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                isParsingView = false;
                String viewName = view.getName();
                // Views are registered under view.getName(). A view whose name LIUtils.hasValue
                // rejects stays out of the map, but it can still become the search view below.
                if(LIUtils.hasValue(viewName)){
                    config.getViewDefinitions().put(viewName, view);
                }

                if(SEARCH_FEED_VIEW_ELEMENT.equalsIgnoreCase(elementName)) {
                    config.setSearchViewDiefinition(view);
                }
                view = null;
            } else if (isParsingListItem) {
				if (LIST_ITEM_ELEMENT.equalsIgnoreCase(elementName)) {
					isParsingListItem = false;
					view.getListItems().add(listItem);
					listItem = null;
				}
            } 
        }
    }

    /**
     * Text content is dropped, so every setting must be given as an attribute; for example,
     * <Tab>Home</Tab> produces a tab whose text is lost.
     */
    @Override public void characters(char[] ch, int start, int length) {
    }      

}
