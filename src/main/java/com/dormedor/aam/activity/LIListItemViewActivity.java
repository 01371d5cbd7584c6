/*
 * Shows a list of items one per page in a ViewPager of web views, and builds each page's HTML from
 * a template file whose ${...} marks are filled with that item's fields. For each page,
 * downloadHTML starts a LoadTemplateTask, which reads and fills the template off the UI thread
 * through loadTemplate and then loads the result into the page's WebView. Page changes go through
 * pageSelected, whether they come from a swipe or from the previous/next menu buttons.
 * pageSelected keeps itemSelected, the dots indicator, a target list fragment and a parent
 * composed fragment in step, and then tracks the event. itemList and itemSelected are cached in
 * LIResourceManager on save and read back once, in onCreate or handleArguments, and onPause
 * cancels the pending load tasks.
 */
package com.dormedor.aam.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.analysis.LIAnalyticsManager;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.model.list.youtube.LIYoutubeItem;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.dormedor.aam.view.LIDotsView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LIListItemViewActivity extends LIHTMLViewActivity {
    
	public static final String TYPE                      = ".activity.LIListItemViewActivity";
	
	/**
	 * Regex forms of the ${NAME} marks, with '$' and braces escaped so replaceAll matches them
	 * literally; the *_NOT_REGEX constants hold the same marks as plain text for use with
	 * contains().
	 */
	protected static final String BASE_HREF               = "\\$\\{BASE_HREF\\}";
	protected static final String DOMAIN                  = "\\$\\{DOMAIN\\}";
	protected static final String VERSION_CODE            = "\\$\\{VERSION_CODE\\}";
	protected static final String VERSION_CODE_NOT_REGEX  = "${VERSION_CODE}";
	protected static final String TITLE_MARK              = "\\$\\{TITLE\\}";
	protected static final String SUBTITLE_MARK           = "\\$\\{SUBTITLE\\}";
	protected static final String THUMBNAIL_MARK          = "\\$\\{THUMBNAIL\\}";
	protected static final String THUMBNAIL_MARK_NOT_REGEX = "${THUMBNAIL}";
	protected static final String IMAGE_MARK               = "\\$\\{IMAGE\\}";
	protected static final String IMAGE_MARK_NOT_REGEX     = "${IMAGE}";
	protected static final String LEAD_MARK                = "\\$\\{LEAD\\}";
	protected static final String LEAD_MARK_NOT_REGEX      = "${LEAD}";
	protected static final String TITLE_ESCAPED_MARK      = "\\$\\{TITLE_ESCAPED\\}";
	protected static final String SUBTITLE_ESCAPED_MARK   = "\\$\\{SUBTITLE_ESCAPED\\}";
	protected static final String THUMBNAIL_ESCAPED_MARK  = "\\$\\{THUMBNAIL_ESCAPED\\}";
	protected static final String IMAGE_ESCAPED_MARK       = "\\$\\{IMAGE_ESCAPED\\}";
	protected static final String LEAD_ESCAPED_MARK        = "\\$\\{LEAD_ESCAPED\\}";
	protected static final String LEAD_ESCAPED_MARK_NOT_REGEX = "${LEAD_ESCAPED}";
	protected static final String STYLE_MARK               = "\\$\\{STYLE\\}";
	/**
	 * '%@' is swapped for a class name with replaceFirst, so STYLE_HIDDEN_CLASS with "title" gives
	 * ".title{display:none;}".
	 */
	protected static final String STYLE_HIDDEN_CLASS       = ".%@{display:none;}";
	protected static final String STYLE_SHOW_CLASS       = ".%@{display:block;}";
	/**
	 * CSS classes the template puts on each field's markup; they are hidden when the item lacks
	 * that field.
	 */
	protected static final String TITLE_CLASS             = "title";
	protected static final String SUBTITLE_CLASS          = "subtitle";
	protected static final String THUMBNAIL_CLASS         = "thumbnail";
	protected static final String IMAGE_CLASS             = "image";
	protected static final String LEAD_CLASS              = "lead";
	/**
	 * Companion classes that are shown only when the matching field is missing, so a template can
	 * offer fallback content.
	 */
	protected static final String TITLE_NOT_CLASS          = "not-title";
	protected static final String SUBTITLE_NOT_CLASS       = "not-subtitle";
	protected static final String THUMBNAIL_NOT_CLASS      = "not-thumbnail";
	protected static final String IMAGE_NOT_CLASS          = "not-image";
	protected static final String LEAD_NOT_CLASS           = "not-lead";
	
	private boolean upDownButtonEnabled;
	private boolean slideShowGestureEnabled;
	private boolean upDownButtonAsAction;
	private String htmlTemplate;
	private String htmlLandscapeTemplate;
	
	
	private boolean showDots;
	private int dotsBackground;
	private int dotsTextColor;
	private boolean dotsGradientBackground;
	/**
	 * After a restore this is an Arrays.asList view, which is fixed size, so add or remove calls
	 * on it throw UnsupportedOperationException.
	 */
	protected List<LIListItem> itemList;
	private String baseHref;
	
	//components
	protected int itemSelected;
	/**
	 * Page indicator found in the inflated layout; it stays null if the layout has no
	 * html_view_dots_container.
	 */
	private LIDotsView viewDots;
	
	//load tasks
	private List<LoadTemplateTask> loadTasks;
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        // Items and position are cached under "view_" plus the view name, the same key that
        // onCreate and handleArguments read and then remove.
        super.onSaveInstanceState(outState);
        // An empty or null list caches nothing, so the next restore finds no entry and keeps
        // whatever the fields already hold.
        if(this.itemList != null && !this.itemList.isEmpty()){
            Map<String,Object> bundleViewValues = new HashMap<String, Object>();
            // Stored as an array and rebuilt with Arrays.asList on restore.
            bundleViewValues.put("items", itemList.toArray(new LIListItem[itemList.size()]));
            bundleViewValues.put("position", this.itemSelected);
            LIResourceManager.cacheObject(getActivity(), bundleViewValues, "view_"+getViewDefinition().getName());
            Log.d(CLASSTAG, "\t onSaveInstanceState view_"+getViewDefinition().getName());
        }
	}

	@Override
	public void onPause(){
	    super.onPause();
	    // cancel(true) stops a task before its onPostExecute can run, so no WebView from a paused
	    // view gets HTML loaded into it.
	    for(LoadTemplateTask task : loadTasks){
	        task.cancel(true);
	    }
	    // Clearing the list also drops the finished tasks, which otherwise stay in it from
	    // downloadHTML until the next pause.
	    loadTasks.clear();
	}
	
	protected void handleArguments(){
	    super.handleArguments();
	    
        // Restores from the in-memory cache only when the fragment was given arguments and is not
        // bound to a target list fragment.
        if(this.getArguments() != null && getViewFragmentTargetTag() == null){
            Map<String,Object> bundleViewValues = (HashMap<String, Object>) LIResourceManager.getCache("view_"+getViewDefinition().getName());
            if(bundleViewValues != null){
                Log.d(CLASSTAG, "PAGER: handleArguments - restore data!!!");
                this.itemSelected = (Integer) bundleViewValues.get("position");
                this.itemList = Arrays.asList(bundleViewValues.get("items") != null ? (LIListItem[]) bundleViewValues.get("items") : new LIListItem[]{});
                // The entry is removed right after it is read, so each saved state is restored at
                // most once.
                LIResourceManager.removeCache("view_"+getViewDefinition().getName());
            }
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must exist before downloadHTML or onPause runs; downloadHTML skips scheduling while it
        // is null.
        this.loadTasks = new ArrayList<LIListItemViewActivity.LoadTemplateTask>();
	    
	    if(savedInstanceState != null){
            // The saved map is read with the activity as context, unlike handleArguments, which
            // reads with getCache.
            Map<String,Object> bundleViewValues = (HashMap<String, Object>) LIResourceManager.getObject(getActivity(),"view_"+getViewDefinition().getName());
            if(bundleViewValues != null){
                Log.d(CLASSTAG, "PAGER: savedInstanceState - restore data!!!");
                this.itemSelected = (Integer) bundleViewValues.get("position");
                this.itemList = Arrays.asList(bundleViewValues.get("items") != null ? (LIListItem[]) bundleViewValues.get("items") : new LIListItem[]{});
                // As in handleArguments, the cached entry is removed after use.
                LIResourceManager.removeCache("view_"+getViewDefinition().getName());
                Log.d(CLASSTAG, "\t savedInstanceState view_"+getViewDefinition().getName());
            } else {
                Log.d(CLASSTAG, "PAGER: savedInstanceState - no restore data");
            }
        } else {
            Log.d(CLASSTAG, "PAGER: savedInstanceState is null");
        }
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(view != null){
            // Keeps a reference to the dots indicator so loadDots and pageSelected can update it
            // later.
            this.viewDots = (LIDotsView) view.findViewById(R.id.html_view_dots_container);
        }
        return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void initViewPagerAdapter(){
	    // With no items, no adapter is created, so no pages exist and downloadHTML is never asked
	    // for any.
	    if(this.itemList != null && !this.itemList.isEmpty()){
    	    super.initViewPagerAdapter(this.itemList.size());
    	    
    	    if(this.getView() != null){
    	        //Fill dots
                loadDots();
    	    
        	    //Move to selection element and Listener
        	    this.viewPager.setCurrentItem(itemSelected);
        	    
        	    this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        
        	        // Each settled page change, including those started by previous, next or
        	        // goToItem, ends up in pageSelected.
        	        public void onPageSelected(final int position) {
        	             Log.d(CLASSTAG,"onPageSelected("+position+")");
        	             //seleccionamos la celda
                         pageSelected(position);
        	        }
        
        	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	            Log.d(CLASSTAG,"onPageScrolled("+position+","+positionOffset+","+positionOffsetPixels+")");
                    }
        
        	        public void onPageScrollStateChanged(int state) {
        	            Log.d(CLASSTAG,"onPageScrollStateChanged("+state+")");
                    }
        	    });
    	    }
	    }
	}
	
	@Override
	public void downloadHTML(final View view, final int position){
		Log.d(CLASSTAG, "PAGER: downloadHTML - "+position);
		if(this.loadTasks != null){
	    	this.loadTasks.add(new LoadTemplateTask(view));
	    	// The newest task is the last element, and it receives the page position as its only
	    	// parameter.
	    	this.loadTasks.get(this.loadTasks.size()-1).execute(position);
		}
	}
	
	/**
	 * Runs on the AsyncTask background thread, so the file read and the string replacements stay
	 * off the UI thread.
	 */
	protected String loadTemplate(int position){
	    // Gives an empty string when no template name is set or the fragment has no container
	    // activity.
	    String template = "";
	    if(LIUtils.hasValue(this.getHtmlTemplate()) && this.getActivityContainer() != null){
	        //leemos el template
	        template = LIResourceManager.getContentFile(this.getActivityContainer(), this.getHtmlTemplate());
	        //incluimos los datos
	        template = replaceHTMLInTemplate(template, position);
	    }
	    Log.d(CLASSTAG, "template: "+template);
	    return template;
	}
	
	@Override
	protected void trackEvent(){
	    // getItem returns null for a position outside the list, and in that case nothing is
	    // tracked.
	    LIListItem item = this.getItem(itemSelected);
	    if(item != null && this.getViewDefinition() != null){
	        LIAnalyticsManager.getInstance().trackEvent(this,"Article", item.getTitle(), item.getSource());
	    }
	}
	
	protected void pageSelected(int position){
        //cambiamos la página
        this.itemSelected = position;
           
        //ponemos marca en dot
        viewDots.changeDot(this.itemSelected, this.itemList.size());
           
        //seleccionamos la celda en la tabla de origen
        if(this.getViewFragmentTargetTag() != null){
            LIFragment targetFragment = this.getViewFragmentTarget();
            if(targetFragment != null && targetFragment instanceof LIVerticalTableViewActivity){
                Log.d(CLASSTAG,"PAGER: call to pageSelected("+position+")");
                LIVerticalTableViewActivity listFragment = (LIVerticalTableViewActivity) targetFragment;
                listFragment.selectPosition(position);
            }
        }
      //Informamos al composed frament
        if(LIUtils.hasValue(this.getParentFragmentTag())){
            Fragment parentFragment = this.getFragmentManager().findFragmentByTag(this.getParentFragmentTag());
            if(parentFragment != null && parentFragment instanceof LIComposedViewActivity){
                ((LIComposedViewActivity) parentFragment).setItemSelected(position);
            }
        }
           
        trackEvent();
	}
	
	private void loadDots(){
	    if(viewDots != null){
    	    viewDots.setDotsBackground(this.dotsBackground);
    	    viewDots.setDotsTextColor(this.dotsTextColor);
    	    viewDots.setDotsGradientBackground(this.dotsGradientBackground);
    	    // A null list initialises the indicator with zero dots.
    	    viewDots.initDots(this.itemList != null ? this.itemList.size() : 0, this.itemSelected);
    	    if(showDots){
    	        viewDots.setVisibility(View.VISIBLE);
    	    } else {
    	        viewDots.setVisibility(View.GONE);
    	    }
	    }
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu,inflater);
        // Both buttons appear only when one of the two flags is set and there is at least one
        // item; the as-action flag also picks the action-bar icons over the menu icons.
        if((this.isUpDownButtonEnabled() || this.isUpDownButtonAsAction()) && this.itemList != null && !this.itemList.isEmpty()){
            Log.d(CLASSTAG, "upDown button is enabled - "+getViewDefinition().getName());
            //Previous
            showMenuButton(menu,R.id.menu_previous,this.isUpDownButtonAsAction() ? R.drawable.ic_action_back : R.drawable.ic_menu_back,R.string.menu_previous,this.isUpDownButtonAsAction());
            //Next
            showMenuButton(menu,R.id.menu_next,this.isUpDownButtonAsAction() ? R.drawable.ic_action_forward : R.drawable.ic_menu_forward,R.string.menu_next,this.isUpDownButtonAsAction());
        } else {
            Log.d(CLASSTAG, "upDown button is disable - "+getViewDefinition().getName());
            // Otherwise both buttons are hidden explicitly, so a menu inflated by the superclass
            // does not keep them.
            hideMenuButton(menu,R.id.menu_next);
            hideMenuButton(menu,R.id.menu_previous);
        }
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Previous and next are consumed here and report true; any other item goes to the
        // superclass.
        boolean ret = true;
        if (item.getItemId() == R.id.menu_previous) {
            previous();
        } else if (item.getItemId() == R.id.menu_next) {
            next();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
	
	
	@Override
    public void share(){
	    //Si es feed item
	    if(this.itemList.get(itemSelected) instanceof LIFeedItem){
	        LIFeedItem feedItem = (LIFeedItem) this.itemList.get(itemSelected);
	        if(feedItem != null && LIUtils.hasValue(feedItem.getLinkURL())){
	            LIUtils.share(this.getActivityContainer(), feedItem.getLinkURL());
	        }
	    } else {
	        //si es un youtube item
	        LIUtils.share(this.getActivityContainer(), ((LIYoutubeItem)this.itemList.get(itemSelected)).getLinkURL());
	    } 
    }
	
	/**
	 * Avanza al item indicado mediante la posición en la lista.
	 * Si la posición es negativa ira al inicio.
	 * @param position posición que se quiere seleccionar
	 */
	public void goToItem(int position){
	    // itemSelected keeps the value as passed; getCurrentItem returns null for as long as that
	    // value is outside the list.
	    itemSelected = position;
	    this.viewPager.setCurrentItem(itemSelected);
	}
	
	private void previous(){
	    // Stops at the first page; the pager change then runs pageSelected through the page
	    // listener.
	    if(this.itemSelected > 0){
	        this.itemSelected--;
	        this.viewPager.setCurrentItem(itemSelected);
	    }
	}
	
	private void next(){
	    // Stops at the last page, itemList.size() - 1.
	    if(this.itemSelected < this.itemList.size()-1){
	        this.itemSelected++;
	        this.viewPager.setCurrentItem(itemSelected);
	    }
	}
	
	public LIListItem getCurrentItem(){
	    // Null when there is no list or the selection is out of range, for example after
	    // goToItem(-1).
	    if(itemList != null && itemSelected >= 0 && itemSelected < itemList.size()){
	        return itemList.get(itemSelected);
	    }
	    return null;
	}
	
	public LIListItem getItem(int position){
        // Bounds-checked lookup shared by the template builders and trackEvent; it returns null
        // instead of throwing.
        if(itemList != null && position >= 0 && position < itemList.size()){
            return itemList.get(position);
        }
        return null;
    }
	
	protected String replaceHTMLInTemplate(String template,int position){
	    // Style marks are filled first and body marks second, and after that embedded <object> and
	    // <iframe> players that have a YouTube id are swapped for a thumbnail link.
	    return handleYoutubeIFrames(handleYoutubeObjects(replaceBodyHTMLInTemplate(replaceStyleHTMLInTemplate(template,position),position)));
	}
	
	protected String replaceStyleHTMLInTemplate(String template, int position){
	    //obtenemos los datos del objeto
	    LIListItem item = getItem(position);
	    
	    //obtenemos estilo
	    String style = "";
	    String ret = template;
	    if(item != null){
	        
	        //Title
	        if(!LIUtils.hasValue(item.getTitle())){
	            style += STYLE_HIDDEN_CLASS.replaceFirst("%@", TITLE_CLASS);
	            style += STYLE_SHOW_CLASS.replaceFirst("%@", TITLE_NOT_CLASS);
	        }
	        
	        //Subtitle
            if(!LIUtils.hasValue(item.getSubtitle())){
                style += STYLE_HIDDEN_CLASS.replaceFirst("%@", SUBTITLE_CLASS);
                style += STYLE_SHOW_CLASS.replaceFirst("%@", SUBTITLE_NOT_CLASS);
            }
            
            //Thumbnail
            if(!LIUtils.hasValue(item.getThumbnail())){
                style += STYLE_HIDDEN_CLASS.replaceFirst("%@", THUMBNAIL_CLASS);
                style += STYLE_SHOW_CLASS.replaceFirst("%@", THUMBNAIL_NOT_CLASS);
            }
            
            //Image
            style = imageStyle(item, style);
            
            //Lead
            if(!LIUtils.hasValue(item.getLead())){
                style += STYLE_HIDDEN_CLASS.replaceFirst("%@", LEAD_CLASS);
                style += STYLE_SHOW_CLASS.replaceFirst("%@", LEAD_NOT_CLASS);
            }
	        
	        //Si tenemos style
	        if(LIUtils.hasValue(style)){
	            //reemplazamos su valor en el HTML
	            ret = ret.replaceAll(STYLE_MARK, style);
	        }
	        	        
	    }
	    return ret;
	}

    protected String imageStyle(LIListItem item, String style) {
        // A null item leaves the style unchanged.
        if(item != null && !LIUtils.hasValue(item.getImage())){
            style += STYLE_HIDDEN_CLASS.replaceFirst("%@", IMAGE_CLASS);
            style += STYLE_SHOW_CLASS.replaceFirst("%@", IMAGE_NOT_CLASS);
        }
        return style;
    }
	
	protected String replaceBodyHTMLInTemplate(String template,int position){
	    //obtenemos los datos del objeto
        LIListItem item = getItem(position);
        
        String ret = template;
        if(item != null){
            
            // Domain, version code and base href go in without Matcher.quoteReplacement, so a '$'
            // or '\' in them would be read as a group reference by replaceAll.
            if(LIUtils.hasValue(this.getSourceDomain())){
                ret = ret.replaceAll(DOMAIN, this.getSourceDomain());
            }
            
            if(ret.contains(VERSION_CODE_NOT_REGEX)){
                ret = ret.replaceAll(VERSION_CODE, getApplication().getVersionCode());
            }
            
            if(LIUtils.hasValue(this.getBaseHref())){
                ret = ret.replaceAll(BASE_HREF, this.getBaseHref());
            }
            
            //Title
            if(LIUtils.hasValue(item.getTitle())){
                // The title is HTML-encoded so that markup in it shows as text, and it is quoted
                // so that '$' or '\' is not read as a group reference.
                ret = ret.replaceAll(TITLE_MARK, Matcher.quoteReplacement(TextUtils.htmlEncode(item.getTitle())));
            }
            
            ret = ret.replaceAll(SUBTITLE_MARK, LIUtils.hasValue(item.getSubtitle()) ? Matcher.quoteReplacement(TextUtils.htmlEncode(item.getSubtitle())) : "");
            
            //Thumbnail
            if(LIUtils.hasValue(item.getThumbnail()) && ret.contains(THUMBNAIL_MARK_NOT_REGEX)){
                ret = ret.replaceAll(THUMBNAIL_MARK, Matcher.quoteReplacement(getThumbnail(item)));
            } 
            
            //Image
            ret = replaceImage(item,ret);
            
            //Lead
            if(LIUtils.hasValue(item.getLead()) && ret.contains(LEAD_MARK_NOT_REGEX)){
                // The lead goes in without HTML encoding, so any markup it holds is rendered.
                ret = ret.replaceAll(LEAD_MARK, Matcher.quoteReplacement(item.getLead()));
            } 
            
            //Escaped values
            if(LIUtils.hasValue(item.getTitle())){
                // URLEncoder percent-encodes '$' and '\', so its output needs no quoteReplacement.
                ret = ret.replaceAll(TITLE_ESCAPED_MARK,URLEncoder.encode(item.getTitle()));
            }
            if(LIUtils.hasValue(item.getSubtitle())){
                ret = ret.replaceAll(SUBTITLE_ESCAPED_MARK,URLEncoder.encode(item.getSubtitle()));
            }
            
            if(LIUtils.hasValue(item.getThumbnail())){
                ret = ret.replaceAll(THUMBNAIL_ESCAPED_MARK,URLEncoder.encode(item.getThumbnail()));
            }
            
            if(LIUtils.hasValue(item.getImage())){
                ret = ret.replaceAll(IMAGE_ESCAPED_MARK,URLEncoder.encode(item.getImage()));
            }
            
            if(LIUtils.hasValue(item.getLead()) && ret.contains(LEAD_ESCAPED_MARK_NOT_REGEX)){
                ret = ret.replaceAll(LEAD_ESCAPED_MARK,URLEncoder.encode(item.getLead()));
            }
            
        }
	    
	    return ret;
	}

    protected String replaceImage(LIListItem item, String ret) {
        // Either fills ${IMAGE} with the image path or URI, or removes the mark, so it never stays
        // in the page.
        if(LIUtils.hasValue(item.getImage()) && ret.contains(IMAGE_MARK_NOT_REGEX)){
            ret = ret.replaceAll(IMAGE_MARK, Matcher.quoteReplacement(getImage(item)));
        } else {
            ret = ret.replaceAll(IMAGE_MARK, "");
        }
        return ret;
    }

    protected String getImage(LIListItem item) {
        String image = item.getImage();
        // Paths that already point into the app's assets are kept; other paths are resolved
        // through LIResourceManager.
        if(!item.getImage().contains("file:///android_asset/") && getActivityContainer() != null){
            Uri uriFile = LIResourceManager.getUriFile(getActivityContainer(), item.getImage());
            // A null URI, or no container activity, keeps the item's raw image string.
            if(uriFile != null){
                image = uriFile.toString();
            }
        }
        return image;
    }

    protected String getThumbnail(LIListItem item) {
        String thumb_img = item.getThumbnail();
        // Same resolution as getImage, applied to the thumbnail.
        if(!item.getThumbnail().contains("file:///android_asset/") && getActivityContainer() != null){
            Uri uriFile = LIResourceManager.getUriFile(getActivityContainer(), item.getThumbnail());
            if(uriFile != null){
                thumb_img = uriFile.toString();
            }
        }
        return thumb_img;
    }
    
    private String handleYoutubeObjects(String template){
        // Without DOTALL, '.' stops at line breaks, so only elements written on a single line
        // match; the reluctant '.*?' ends each match at the first closing tag.
        Pattern patternObject = Pattern.compile("<object.*?</object>");
        StringBuffer sTemplate = new StringBuffer(template);
        Matcher matcherObject = patternObject.matcher(sTemplate);
        // Elements whose YouTube id cannot be found are left alone, and find() carries on after
        // them.
        while(matcherObject.find()){
            String youtubeTemplate = getYoutubeTemplate(matcherObject.group());
            if(LIUtils.hasValue(youtubeTemplate)){
                // After a replacement the matcher is rebuilt and scanning restarts from the start
                // of the changed buffer; the default replacement holds no <object> tag, so it is
                // not matched again.
                sTemplate = sTemplate.replace(matcherObject.start(), matcherObject.end(), youtubeTemplate);
                matcherObject = patternObject.matcher(sTemplate);
            }
        }
        return sTemplate.toString();
    }
    
    private String handleYoutubeIFrames(String template){
        // Same scan as handleYoutubeObjects, applied to <iframe> elements.
        Pattern patternIFrame = Pattern.compile("<iframe.*?</iframe>");
        StringBuffer sTemplate = new StringBuffer(template);
        Matcher matcherIFrame = patternIFrame.matcher(sTemplate);
        while(matcherIFrame.find()){
            String youtubeTemplate = getYoutubeTemplate(matcherIFrame.group());
            if(LIUtils.hasValue(youtubeTemplate)){
                sTemplate = sTemplate.replace(matcherIFrame.start(), matcherIFrame.end(), youtubeTemplate);
                matcherIFrame = patternIFrame.matcher(sTemplate);
            }
        }
        return sTemplate.toString();
    }
    
    protected String getYoutubeTemplate(String group){
        // Every ${YOUTUBE_ID} mark in this markup (the two links and the preview image URL)
        // receives the same id.
        String youtubeTemplate = "<div style='float:left;background-color:#000;background-image:none;padding-bottom:0.5em;position:relative;width:100%;margin-bottom:1em;'><a href='vnd.youtube:${YOUTUBE_ID}'><img width='320' src='http://img.youtube.com/vi/${YOUTUBE_ID}/0.jpg'></a><div style='bottom:15%;position:absolute;'><a href='vnd.youtube:${YOUTUBE_ID}'><img width='320' src='file:///android_asset/img/youtube_play.png' alt='play'/></a></div></div>";
        String youtubeId = findYoutubeId(group);
        // An empty return tells the callers to keep the original element; the id holds only
        // letters, digits, '_' and '-', so it is safe to use as a replaceAll replacement.
        return LIUtils.hasValue(youtubeId) ? youtubeTemplate.replaceAll("\\$\\{YOUTUBE_ID\\}", youtubeId) : "";
    }

    private String findYoutubeId(String group) {
        // Group 1 captures the run of letters, digits, '_' and '-' that follows the matched
        // address prefix.
        final Pattern pattern = Pattern.compile("[\"|'|.]+http://www.youtube\\.com/[v/|embed/]+([a-zA-Z0-9_\\-]+)[\"|'|.]*");
        final Matcher matcher = pattern.matcher(group);
        if (matcher.find() && matcher.groupCount() >= 1) {
            return matcher.group(1);
        }
        // Empty string when no address in the element matches.
        return "";
    }
	
    public boolean isUpDownButtonEnabled() {
        return upDownButtonEnabled;
    }
	
    public void setUpDownButtonEnabled(boolean upDownButtonEnabled) {
        this.upDownButtonEnabled = upDownButtonEnabled;
    }
    
    public boolean isSlideShowGestureEnabled() {
        return slideShowGestureEnabled;
    }
    
    public void setSlideShowGestureEnabled(boolean slideShowGestureEnabled) {
        this.slideShowGestureEnabled = slideShowGestureEnabled;
    }
    
    public boolean isUpDownButtonAsAction() {
        return upDownButtonAsAction;
    }
    
    public void setUpDownButtonAsAction(boolean upDownButtonAsAction) {
        this.upDownButtonAsAction = upDownButtonAsAction;
    }
    
    public String getHtmlTemplate() {
        return htmlTemplate;
    }

    public void setHtmlTemplate(String htmlTemplate) {
        this.htmlTemplate = htmlTemplate;
    }

    public String getHtmlLandscapeTemplate() {
        return htmlLandscapeTemplate;
    }

    public void setHtmlLandscapeTemplate(String htmlLandscapeTemplate) {
        this.htmlLandscapeTemplate = htmlLandscapeTemplate;
    }

    public void setShowDots(boolean showDots) {
        this.showDots = showDots;
    }
    
    public boolean isShowDots() {
        return showDots;
    }
    
    public void setDotsBackground(int dotsBackground) {
        this.dotsBackground = dotsBackground;
    }
    
    public int getDotsBackground() {
        return dotsBackground;
    }
    
    public void setDotsGradientBackground(boolean dotsGradientBackground) {
        this.dotsGradientBackground = dotsGradientBackground;
    }
    
    public boolean getDotsGradientBackground() {
        return dotsGradientBackground;
    }
    
    public void setBaseHref(String baseHref) {
        this.baseHref = baseHref;
    }
    
    public String getBaseHref() {
        return baseHref;
    }

    public List<LIListItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<LIListItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(int itemSelected) {
        this.itemSelected = itemSelected;
    }

    public int getDotsTextColor() {
        return dotsTextColor;
    }

    public void setDotsTextColor(int dotsTextColor) {
        this.dotsTextColor = dotsTextColor;
    }

    private class LoadTemplateTask extends AsyncTask<Integer, Void, String> implements DialogInterface.OnCancelListener{

       /**
        * Webview for web container.
        */
       private WebView webview;
       
       private TextView progress;
       /**
        * Cleared only by onCancel; while it is false, onPostExecute leaves the WebView untouched.
        */
       private boolean running;
       
       public LoadTemplateTask(View view){
           this.running = true;
           // Both views are looked up in the page view passed in, and either one may be null if
           // the layout lacks it.
           this.webview = (WebView)view.findViewById(R.id.view_webView);
           this.progress = (TextView) view.findViewById(R.id.bar_progress);
       }
       
       /**
        * Método que se lanza una vez arranque la tarea.
        */
       @Override
       protected void onPreExecute(){
           Log.d(CLASSTAG, "load template task has started!");
           this.running = true;
           if(progress != null){
               progress.setText("2 %");
           }
       }
       
       /**
        * Aquí se lanza la ejecución asíncrona, utilizando los parámetros que se hayan indicado.
        * parámetros Parámetros de configuración de la ejecución.
        * resultado de salida de la tarea.
        */
       @Override
       protected String doInBackground(Integer... params) {
           return loadTemplate(params[0]);
       }
       
       /**
        * Método que se lanza una vez finaliza la tarea.
        */
       @Override
       protected void onPostExecute(String html) {
           // A dialog cancel that arrives while the task runs stops the result from being shown.
           if(this.running){
               if(progress != null){
                   progress.setText("8 %");
               }
               // A null result is loaded as an empty page.
               if(html == null){
                   html = "";
               }
               if(webview != null){
                 //Añadimos el HTML a la aplicación web
                 webview.loadDataWithBaseURL(LIUtils.hasValue(htmlBaseUrl) ? htmlBaseUrl : "file:///android_asset/",
                            html,
                            "text/html", "utf-8", "");
    
                 Log.d(CLASSTAG, "load template task has finished!");
               }
           }
       }
       
       /**
        * Cancela la tarea
        */
       @Override
       public void onCancel(DialogInterface dic){
           // Only marks the task; the background work still runs to the end, but its result is
           // then ignored.
           this.running = false;
       }
    }
}
