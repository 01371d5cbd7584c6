/*
 * Supplies ViewPager pages for a count fixed at construction, and hands each page's creation,
 * setup and loading to the ILIPagerSlideshowProvider. The provider must be set before the pager
 * asks for a page. The positions list holds the positions that currently have a live view, in the
 * order they were created.
 */
package com.dormedor.aam.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dormedor.aam.services.provider.ILIPagerSlideshowProvider;
import com.dormedor.aam.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LIPagerAdapter extends PagerAdapter { 
    
	  
	private static final String CLASSTAG = LIPagerAdapter.class.getSimpleName(); 
	private int mCount;
	private ILIPagerSlideshowProvider pagerHandler;
	private List<Integer> positions;
	
    public LIPagerAdapter(int count) { 
            mCount = count; 
           
            positions = new ArrayList<Integer>();
          
    } 

    public void destroyItem(View container, int position, Object object) { 
        Log.d(CLASSTAG, "LIPagerAdapter destroyItem " + position);
    	if (object != null && object instanceof ViewGroup) {
	    	View view = (View) object;
	    	((ViewPager) container).removeView(view);
	    	// Integer.valueOf makes this a removal by value; remove(int) would treat the position
	    	// as a list index.
	    	positions.remove(Integer.valueOf(position));
        }	
    } 

    public void finishUpdate(View container) { 
           
    } 

    public int getCount() { 
            return mCount; 
    } 
    
    public Object instantiateItem(View container, int position) { 
         View view = getPagerHandler().makeView();
         positions.add(position);
         getPagerHandler().initView(view);
         ((ViewPager) container).addView(view);
         getPagerHandler().loadView(view, position);
         return view;
    } 
    
    public boolean isViewFromObject(View view, Object obj) { 
            // A page is its own key object, because instantiateItem returns the view itself.
            return view == ((View) obj);
    } 
    
    public void restoreState(Parcelable savedState, ClassLoader classLoader) { 
     
    } 
    
    public Parcelable saveState() { 
            return null; 
    } 
    
    public void startUpdate(View container) {
           
    }

	public int getRealPosition(int position) {
		// If pages 0, 1 and 2 are created and page 0 is destroyed, the list is [1, 2], so position
		// 2 gives 1; a position with no live view gives -1.
		return positions.indexOf(position);
	}

	/**
	 * @param pagerHandler the pagerHandler to set
	 */
	public void setPagerHandler(ILIPagerSlideshowProvider pagerHandler) {
		this.pagerHandler = pagerHandler;
	}

	/**
	 * @return the pagerHandler
	 */
	public ILIPagerSlideshowProvider getPagerHandler() {
		return pagerHandler;
	}
}
