/*
 * Routes screen analytics from fragments to a single pluggable ILIAnalyticsManager handler, held
 * by a lazily created singleton. The one-argument trackEvent derives an event name. Each further
 * overload fills in one more value (activity name, then category, then deep link), and the last
 * overload forwards everything to the handler. Every public entry point repeats the same gate: a
 * non-null fragment with tracking enabled, a handler set through setAnalyticsHandler, and a
 * supported fragment type, so any overload can be called directly. Until a handler is set, every
 * call does nothing.
 */
package com.dormedor.aam.analysis;

import com.dormedor.aam.activity.LIComposedViewActivity;
import com.dormedor.aam.activity.LIFragment;
import com.dormedor.aam.activity.LIGalleryViewActivity;
import com.dormedor.aam.activity.LIHTMLViewActivity;
import com.dormedor.aam.activity.LIListViewActivity;
import com.dormedor.aam.activity.LIMediaViewActivity;
import com.dormedor.aam.activity.LISegmentedViewActivity;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

public class LIAnalyticsManager {
	private static final String TAG = LIAnalyticsManager.class.getName();
	
	private static LIAnalyticsManager INSTANCE = null;
	
	private ILIAnalyticsManager analyticsHandler = null;
	
	public static final String EVENT_ARTICLE = "Article";
	public static final String EVENT_LIST = "List";
	public static final String EVENT_GALLERY = "Gallery";
	public static final String EVENT_VIDEO = "Video";
	
	private static synchronized LIAnalyticsManager createInstance(){
		return new LIAnalyticsManager();
	}
	
	/**
	 * Synchronized on the class so that concurrent first calls create only one instance.
	 */
	public static synchronized LIAnalyticsManager  getInstance(){
		if (INSTANCE == null){
			INSTANCE = createInstance();
			
		}
		
		return INSTANCE;
	}
	
	public void startEvent(LIFragment fragment){
		if(fragment != null && fragment.isTrackEnabled()){
			if(getAnalyticsHandler()!=null){
				if(isfragmentSupported(fragment)){
					Log.d(TAG, "startEvent");
					analyticsHandler.startEvent(fragment.getActivity());
				}
			}
		}
	}
	
	
	public void trackEvent(LIFragment fragment){
		if(fragment != null && fragment.isTrackEnabled()){
			if(getAnalyticsHandler()!=null){
				if(isfragmentSupported(fragment)){
					String eventName = null;
					
					// get the special events
					if(fragment instanceof LIHTMLViewActivity){
						eventName = EVENT_ARTICLE;
					}
					else if(fragment instanceof LIListViewActivity){
						eventName = EVENT_LIST;
					}
					else if(fragment instanceof LIGalleryViewActivity){
						eventName = EVENT_GALLERY;
					}
					else if(fragment instanceof LIMediaViewActivity){
						eventName = EVENT_VIDEO;
					}
					else {
						if(fragment.getViewDefinition()!=null){
							eventName = fragment.getViewDefinition().getTitle();
						}
						else{
							eventName = "";
						}
					}
					
					trackEvent(fragment, eventName);
				}
			}
		}
	}
	
	public void trackEvent(LIFragment fragment, String eventName){
		if(fragment != null && fragment.isTrackEnabled()){
			if(getAnalyticsHandler()!=null){
				if(isfragmentSupported(fragment)){
					String activityName ="";
						
					// The activity name joins the tab label and the view title, so tab "News" and
					// title "Sports" give "News - Sports". With only one of them present, that one
					// is used; with neither, the name stays empty.
					if(LIUtils.hasValue(fragment.getParentTabLabel())){
						activityName = fragment.getParentTabLabel();
					}
					if(fragment.getViewDefinition()!=null && LIUtils.hasValue(fragment.getViewDefinition().getTitle())){
						if(LIUtils.hasValue(activityName)) {
							activityName = activityName.concat(" - "+ fragment.getViewDefinition().getTitle());
						}
						else {
							activityName = fragment.getViewDefinition().getTitle();
						}
					}
					
					trackEvent(fragment, eventName, activityName);
				}
			}
		}
	}
	
	public void trackEvent(LIFragment fragment, String eventName, String activityName){
		if(fragment != null && fragment.isTrackEnabled()){
			if(getAnalyticsHandler()!=null){
				if(isfragmentSupported(fragment)){
					// The fragment's source becomes the category.
					String category = fragment.getSource();

					trackEvent(fragment, eventName, activityName, category);
				}
			}
		}
	}
	
	public void trackEvent(LIFragment fragment, String eventName, String activityName, String category){
		if(fragment != null && fragment.isTrackEnabled()){
			if(getAnalyticsHandler()!=null){
				if(isfragmentSupported(fragment)){
					String deepLink = null;
					if(fragment.getViewDefinition()!=null){
						// The view definition's name serves as the deep link; it stays null when
						// the fragment has no view definition.
						deepLink = fragment.getViewDefinition().getName();
					}
					
					trackEvent(fragment, eventName, activityName, category, deepLink);
				}
			}
		}
	}
	
	public void trackEvent(LIFragment fragment, String eventName, String activityName, String category, String deepLink){
		if(fragment != null && fragment.isTrackEnabled()){
			if(getAnalyticsHandler()!=null){
				if(isfragmentSupported(fragment))
					analyticsHandler.trackEvent(eventName, activityName, category, deepLink);
			}
		}
	}
	
	public void endEvent(LIFragment fragment){
		if(fragment != null && fragment.isTrackEnabled()){
			if(getAnalyticsHandler()!=null){
				if(isfragmentSupported(fragment)){
					Log.d(TAG, "endEvent");
					analyticsHandler.endEvent(fragment.getActivity());
				}
			}
		}
	}
	
	/**
	 * Segmented views are tracked only when they report themselves trackable, composed views are
	 * never tracked, and every other fragment type is supported.
	 */
	private boolean isfragmentSupported(LIFragment fragment) {
		boolean isSupported = true;
		
		if(fragment instanceof LISegmentedViewActivity){
			LISegmentedViewActivity segmentedFragment = (LISegmentedViewActivity) fragment;
			
			if(!segmentedFragment.isTrackable())
				isSupported = false;
		}
		else if(fragment instanceof LIComposedViewActivity) {
				isSupported = false;
		}
		
		return isSupported;
	}

	public ILIAnalyticsManager getAnalyticsHandler() {
		return analyticsHandler;
	}

	/**
	 * Replacing the handler affects every later call, since all event methods read this one field
	 * on the shared instance.
	 */
	public void setAnalyticsHandler(ILIAnalyticsManager manager) {
		this.analyticsHandler = manager;
	}
}
