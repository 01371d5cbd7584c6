/*
 * A fragment that shows a list of items one at a time in a ViewSwitcher, each slide holding a
 * zoomable image and a subtitle, with a dots view marking the position. The item list and selected
 * index are read from LIResourceManager's cache under "view_" plus the view definition name, in
 * handleArguments or onActivityCreated, and written back there in onSaveInstanceState. Horizontal
 * flings call next or previous, which load the target item into the switcher's hidden view through
 * initIndex and then flip to it; a single tap toggles the subtitle and the dots. onCreateView must
 * run before onActivityCreated, which uses viewDots and, through refresh, viewSwitcher.
 */
package com.dormedor.aam.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dormedor.aam.R;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;
import com.dormedor.aam.view.LIDotsView;
import com.dormedor.aam.view.LIImageZoomView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the generic and main class to use the slideshow mode.!
 * 
 * 
 */
public class LISlideshowViewActivity extends LIFragment {

	/** Constant TYPE. */
	public final static String TYPE = ".activity.LISlideshowViewActivity";
	
	public final static String CLASSTAG = LISlideshowViewActivity.class.getSimpleName();

	private ViewSwitcher viewSwitcher;	

	private LIImageZoomView image;

	private GestureDetector gestureDetector;
	
	private boolean slideshowButtonEnabled;
	
	private boolean slideshowButtonAsAction;
	
	protected List<LIListItem> itemList;

	protected int itemSelected;
	
	private LIDotsView viewDots;
	
	private int dotsTextColor;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		final View view = (RelativeLayout) inflater.inflate(getViewLayout(), null);
		
		viewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher);
		
		viewDots = (LIDotsView) view.findViewById(R.id.view_dots_container);		
		// Takes the value held in dotsTextColor at inflation time; setDotsTextColor only changes
		// the field, so it must be called before this view is created to have effect.
		viewDots.setDotsTextColor(dotsTextColor);
						
		// The switcher keeps two slide views built by this factory and reuses them; initIndex
		// always fills the one not on screen.
		viewSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				return inflater
						.inflate(R.layout.li_slide_item, null);
			}
		});

		// Gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());

		// The detector's result is returned as the touch result, so onDown returning true is what
		// keeps the rest of a gesture coming to this listener.
		final View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};				
		
		viewSwitcher.setOnTouchListener(gestureListener);

		return view;
	}
				
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		final Map<String, Object> bundleViewValues = new HashMap<String, Object>();		
		// Stored as an array so the restore paths can wrap it again with Arrays.asList.
		bundleViewValues.put("items", itemList.toArray(new LIListItem[itemList.size()]));
		bundleViewValues.put("position", itemSelected);
		// Same key that handleArguments and onActivityCreated read, so state is shared per view
		// definition name.
		LIResourceManager.putCache("view_" + getViewDefinition().getName(), bundleViewValues);
	}
	
    @SuppressWarnings("unchecked")
	@Override
    protected void handleArguments() {
    	super.handleArguments();
        if (getArguments() != null) {                        	        	
        	final Map<String, Object> bundleViewValues = (HashMap<String, Object>) LIResourceManager.getCache("view_" + getViewDefinition().getName());
        	if (bundleViewValues != null) {        		        		
        		itemSelected = (Integer) bundleViewValues.get("position");
        		// A missing "items" entry gives an empty list; Arrays.asList returns a fixed-size
        		// list backed by the array.
        		itemList = Arrays.asList(bundleViewValues.get("items") != null ? (LIListItem[]) bundleViewValues.get("items") : new LIListItem[0]);        		
        	}            
        }
    }	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		
		// Only on recreation is the cache read again, picking up what onSaveInstanceState stored.
		if (savedInstanceState != null) {
			final Map<String, Object> bundleViewValues = (HashMap<String, Object>) LIResourceManager.getCache("view_" + getViewDefinition().getName());
			if (bundleViewValues != null) {			
				itemSelected = (Integer) bundleViewValues.get("position");
				itemList = Arrays.asList(bundleViewValues.get("items") != null ? (LIListItem[]) bundleViewValues.get("items") : new LIListItem[0]);
			}
		}		
		
		// Dots are set up with the count and current index before refresh shows that item.
		viewDots.initDots(itemList.size(),itemSelected);		
		refresh();
	}

	/**
	 * Toggle text.
	 */
	protected void toggleText() {
		View current = viewSwitcher.getCurrentView();
		RelativeLayout textContainer = (RelativeLayout) current.findViewById(R.id.slide_item_text_container);
		if (textContainer.getVisibility() != View.VISIBLE) {
			textContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_in));
			textContainer.setVisibility(View.VISIBLE);
		} else {
			textContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_out));
			textContainer.setVisibility(View.GONE);
		}
		// The hidden view is toggled too, so the slide flipped in next shows its text in the
		// matching state.
		current = viewSwitcher.getNextView();
		textContainer = (RelativeLayout) current.findViewById(R.id.slide_item_text_container);
		if (textContainer.getVisibility() != View.VISIBLE) {
			textContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_in));
			textContainer.setVisibility(View.VISIBLE);
		} else {
			textContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_out));
			textContainer.setVisibility(View.GONE);
		}
		
		viewDots.toggleDotsVisibility();
	}

	/**
	 * Previous.
	 */
	protected void previous() {
		// At the first item (index 0) nothing happens.
		if (itemSelected > 0) {				
			// viewDots gets the old index and the count before itemSelected changes.
			viewDots.previous(itemSelected,itemList.size());							
			// The new slide enters from the left and the old one leaves to the right.
			viewSwitcher.setInAnimation(AnimationUtils.makeInAnimation(getActivity(), true));
			viewSwitcher.setOutAnimation(AnimationUtils.makeOutAnimation(getActivity(), true));	
			// The hidden view must be filled before the flip; with two children, showPrevious and
			// showNext both bring the other view forward.
			initIndex(itemSelected - 1);
			viewSwitcher.showPrevious();
		}
	}

	/**
	 * Next.
	 */
	protected void next() {									
		// Example: with 5 items, index 4 stops here, while index 3 moves on to 4.
		if (itemSelected < itemList.size() - 1) {					
			
			viewDots.next(itemSelected,itemList.size());
						
			// The new slide enters from the right and the old one leaves to the left.
			viewSwitcher.setInAnimation(AnimationUtils.makeInAnimation(getActivity(), false));
			viewSwitcher.setOutAnimation(AnimationUtils.makeOutAnimation(getActivity(), false));
			initIndex(itemSelected + 1);				
			viewSwitcher.showNext();
		}
	}

	/**
	 * Loads the item at the given index into the next view.
	 * 
	 * @param index
	 *            The index.
	 */
	protected void initIndex(final int index) {
		// Set first, so every later read in this method and the dots use the new index.
		itemSelected = index;
		final View v = viewSwitcher.getNextView();
		// The field is repointed to the image of the slide about to be shown, which is the view
		// onFling marks as swiped.
		image = (LIImageZoomView) v.findViewById(R.id.slide_item_image);					
		final TextView lead = (TextView) v.findViewById(R.id.slide_item_text);
		
		if (image != null) {			
			try {
				image.setGestureDetector(gestureDetector);
				// Clears the previous picture so it is not seen while the new one loads.
				image.setImageDrawable(null);
				if (LIUtils.hasValue(itemList.get(itemSelected).getImage())) {
					final URL url = new URL(itemList.get(itemSelected).getImage());
					image.loadImageFromURL(url, getResources().getDrawable(R.drawable.loading_white));
				} else {
					// Without an image URL the slide gets getDefaultImage, which here is null.
					image.setDefaultImage(getDefaultImage());
				}
			} catch (MalformedURLException e) {
				// A malformed URL is only logged, leaving the image cleared.
				Log.e(LISlideshowViewActivity.TYPE, e.getMessage(),e);
			}
		}		
		
		if (lead != null) {
			if (LIUtils.hasValue(itemList.get(itemSelected).getSubtitle())) {
				lead.setText(itemList.get(itemSelected).getSubtitle());	
			} else {
				// Cleared so the previous slide's subtitle does not linger in the reused view.
				lead.setText(null);
			}
		}
	}
	
	/**
	 * Hook for subclasses to supply the image used when an item has none.
	 */
	protected Drawable getDefaultImage() {
		return null;
	}

	/**
	 * Gets the gesture detector.
	 * 
	 * @return the gesture detector
	 */
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	/**
	 * This class is charge to handle the gestures, swip left, swip right and single tap events.
	 * 
	 * 
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		/** Constant SWIPE_MIN_DISTANCE. */
		private static final int SWIPE_MIN_DISTANCE = 120;

		/** Constant SWIPE_MAX_OFF_PATH. */
		private static final int SWIPE_MAX_OFF_PATH = 250;

		/** Constant SWIPE_THRESHOLD_VELOCITY. */
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onDown(final MotionEvent e) {
			// Returning true for the down event lets the detector go on to report taps and flings.
			return true;
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent e) {
			toggleText();
			return true;
		}		

		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY) {
			try {
				// vertical movement bigger than 250
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return true;
				}
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					image.setIsSwipe(true);
					next();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					image.setIsSwipe(true);
					// left to right swipe
					previous();
				}
			} catch (final Exception e) {
				// nothing
			}
			// False is returned even when a swipe was handled.
			return false;			
		}

	}
	
	@Override
	public void refresh() {		
		super.refresh();
		// Loads the current item into the hidden view and flips to it, so each refresh alternates
		// the two views while showing the same item.
		initIndex(itemSelected);
		viewSwitcher.showNext();
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// The button is hidden only when both flags are false; as an action it uses the action
		// icon, otherwise the menu icon.
		if (!isSlideshowButtonEnabled() && !isSlideshowButtonAsAction()) {
			Log.d(CLASSTAG, "slideshow button is disable - " + getViewDefinition().getName());			
			hideMenuButton(menu, R.id.menu_slideshow);
		} else {
			Log.d(CLASSTAG, "slideshow button is enabled - " + getViewDefinition().getName());
			showMenuButton(menu, R.id.menu_slideshow,isSlideshowButtonAsAction() ? R.drawable.ic_action_slideshow : R.drawable.ic_menu_slideshow, R.string.menu_slideshow, isSlideshowButtonAsAction());			
		}		
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_slideshow:				
				// The slideshow item is consumed here with no further action.
				return true;				
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void setShowDots(boolean showDots) {
		// Before onCreateView viewDots is null and the call is ignored.
		if (viewDots != null) {
			if (showDots) {
				viewDots.setVisibility(View.VISIBLE);
			} else {
				viewDots.setVisibility(View.GONE);
			}	
		}		
	}
	
	public void setDotsBackground(int dotsBackground) {
		if (viewDots != null) {
			viewDots.setDotsBackground(dotsBackground);
		}		
	}
	
	public void setDotsGradientBackground(boolean gradient) {
		if (viewDots != null) {
			viewDots.setDotsGradientBackground(gradient);
		}		
	}
	
	public int getDotsTextColor() {
		return dotsTextColor;
	}
	
	public void setDotsTextColor(int dotsTextColor) {
		this.dotsTextColor = dotsTextColor;
	}
	
	public boolean isSlideshowButtonEnabled() {
		return slideshowButtonEnabled;
	}

	public void setSlideshowButtonEnabled(boolean slideshowButtonEnabled) {
		this.slideshowButtonEnabled = slideshowButtonEnabled;
	}

	public boolean isSlideshowButtonAsAction() {
		return slideshowButtonAsAction;
	}

	public void setSlideshowButtonAsAction(boolean slideshowButtonAsAction) {
		this.slideshowButtonAsAction = slideshowButtonAsAction;
	}
	
	@Override
	protected int getViewLayout() {
		return R.layout.li_slideshow_view_activity;
	}	
}
