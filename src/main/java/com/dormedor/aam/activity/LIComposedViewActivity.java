/*
 * Hosts two child views, either side by side or stacked, inside one container fragment. The
 * composition style chooses a horizontal, vertical or orientation-dependent layout, and can fix
 * one pane's width or height in dp. onCreateView builds the layout, and then onActivityCreated
 * calls prepareFragments, which opens the views named in the first two viewControllers entries
 * into fragment_A and fragment_B under "comp_" tags and records those tags in attachedFragments.
 * detachNestedFragments, refresh and share look each recorded tag up in the fragment manager. The
 * item list and selected position are carried across recreation through LIResourceManager under
 * the key "view_" plus the view definition name.
 */
package com.dormedor.aam.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dormedor.aam.R;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LIComposedViewActivity extends LIFragment {
    public static final String TYPE = ".activity.LIComposedViewActivity";
    public static final String CLASSTAG = LIComposedViewActivity.class.getSimpleName();

    /**
     * FIRSTFIXED styles size fragment_A and SECONDFIXED styles size fragment_B; HORIZONTAL styles
     * fix a width, VERTICAL styles fix a height, and ROTATING styles fix a width in landscape and
     * a height in any other orientation.
     */
    public enum CompositionStyle {
		HORIZONTAL,
		HORIZONTAL_FIRSTFIXED,
		HORIZONTAL_SECONDFIXED,
		VERTICAL,
		VERTICAL_FIRSTFIXED,
		VERTICAL_SECONDFIXED,
		ROTATING,
		ROTATING_FIRSTFIXED,
		ROTATING_SECONDFIXED
	}

	/**
	 * Entry 0 names the view for fragment_A and entry 1 names the view for fragment_B; an optional
	 * entry 2 equal to "true" links the two children. onCreateView reads entries 0 and 1 directly,
	 * so the list needs at least two entries before the view is built.
	 */
	private List<String> viewControllers;
	/**
	 * Rebuilt on every prepareFragments call as "comp_" plus each view name, for example
	 * "comp_news" for a view named "news".
	 */
	private List<String> viewTagControllers;
	private CompositionStyle compositionStyle;
	/**
	 * Size in dp of the fixed pane; a value of zero or less leaves the layout's own sizing
	 * untouched.
	 */
	private int compositionFixedSize;
	/**
	 * Zero means no colour is applied to the separator.
	 */
	private int compositionSeparatorColor;
	/**
	 * Top margin of the separator in dp; zero leaves the layout's margin as it is.
	 */
	private int compositionSeparatorTopMargin;
	private Drawable compositionSeparatorImage;
    /**
     * Tags of the child fragments that were opened, kept free of duplicates by
     * addAttachedFragment, saved into the state bundle and emptied by detachNestedFragments.
     */
    private ArrayList<String> attachedFragments = new ArrayList<String>();
    /**
     * Entries 0 and 1 hold "true" when the matching child should start hidden.
     */
    private List<String> initiallyHidden;
    /**
     * True only when both view names have a value; it gates both the pane sizing and the separator
     * styling in onCreateView.
     */
    private boolean fixSize;
    /**
     * Position handed to both children together with itemList.
     */
    protected int itemSelected;
    protected List<LIListItem> itemList;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the tag list goes into the bundle; the items are cached through LIResourceManager,
        // and nothing is cached when the list is null or empty, so a later restore then finds no
        // entry.
        outState.putStringArrayList("attachedFragments", this.attachedFragments);

        if(this.itemList!=null && !this.itemList.isEmpty()){
            Map<String, Object> bundleViewValues = new HashMap<String, Object>();
            // Stored as an array under "items" and as a boxed Integer under "position", which are
            // the types both restore paths cast back to.
            bundleViewValues.put("items", this.itemList.toArray(new LIListItem[this.itemList.size()]));
            bundleViewValues.put("position", this.itemSelected);

            LIResourceManager.cacheObject(getActivity(), bundleViewValues, "view_" + this.getViewDefinition().getName());

            Log.d(CLASSTAG,"\t onSaveInstanceState view_" + this.getViewDefinition().getName());
        }
    }

    @SuppressWarnings("unchecked")
    protected void handleArguments(){
        super.handleArguments();

        if(getArguments() != null){
            Map<String, Object> bundleViewValues = (HashMap<String, Object>)LIResourceManager.getCache("view_" + this.getViewDefinition().getName());

            if(bundleViewValues != null){
                Log.d(CLASSTAG,"PAGER: handleArguments - restore data!!!");
                // The unboxing relies on "position" having been written, which onSaveInstanceState
                // always does alongside "items".
                this.itemSelected = ((Integer)bundleViewValues.get("position")).intValue();
                // A missing "items" value yields an empty list rather than null; Arrays.asList
                // returns a fixed-size list, so items can be replaced but not added or removed.
                this.itemList = Arrays.asList(bundleViewValues.get("items") != null ?
                        (LIListItem[])bundleViewValues.get("items") : new LIListItem[0] );

                LIResourceManager.removeCache("view_" + this.getViewDefinition().getName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            // Puts back the tags recorded before the save, so that detach, refresh and share can
            // still reach the children.
            this.attachedFragments = savedInstanceState.getStringArrayList("attachedFragments");
            Map<String, Object> bundleViewValues = (HashMap<String, Object>)LIResourceManager.getObject(getActivity(),"view_" + this.getViewDefinition().getName());

            if(bundleViewValues != null){
                Log.d(CLASSTAG,"PAGER: savedInstanceState - restore data!!!");
                this.itemSelected = ((Integer)bundleViewValues.get("position")).intValue();
                this.itemList = Arrays.asList(bundleViewValues.get("items") != null ?
                        (LIListItem[])bundleViewValues.get("items") : new LIListItem[0] );

                // Dropping the entry after use keeps a later creation from reapplying stale items.
                LIResourceManager.removeCache("view_" + this.getViewDefinition().getName());
                Log.d(CLASSTAG,"\t savedInstanceState view_" + this.getViewDefinition().getName());
            }else{
                Log.d(CLASSTAG,"PAGER: savedInstanceState - no restore data");
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(CLASSTAG,"onCreateView " + this.getViewDefinition().getName() + " isDetached() " + this.isDetached() );
        View view = null;

        if (container == null) {
            return null;
        } else {
            // If either pane is blank, no pane is resized and the separator keeps its layout
            // defaults.
            fixSize = LIUtils.hasValue(this.viewControllers.get(0)) && LIUtils.hasValue(this.viewControllers.get(1));

			switch(compositionStyle){
				case HORIZONTAL:
					view  = inflater.inflate(R.layout.li_composed_horizontal_layout, null);
					break;
				case HORIZONTAL_FIRSTFIXED:
					view = inflater.inflate(R.layout.li_composed_horizontal_layout, null);
					if(compositionFixedSize > 0 && fixSize ){
						View fragmentView = view.findViewById(R.id.fragment_A);
                        // applyDimension turns dp into pixels by screen density; for example, 200
                        // dp at density 2.0 gives a 400 px width. A weight of 0 keeps the pane at
                        // exactly that width instead of sharing space by weight.
                        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionFixedSize, getResources().getDisplayMetrics());
                        fragmentView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
					}
					break;
				case HORIZONTAL_SECONDFIXED:
					view = inflater.inflate(R.layout.li_composed_horizontal_layout, null);
					if(compositionFixedSize > 0 && fixSize ){
						View fragmentView = view.findViewById(R.id.fragment_B);
                        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionFixedSize, getResources().getDisplayMetrics());
                        fragmentView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
					}
					break;
				case VERTICAL:
					view = inflater.inflate(R.layout.li_composed_vertical_layout, null);
					break;
				case VERTICAL_FIRSTFIXED:
					view = inflater.inflate(R.layout.li_composed_vertical_layout, null);
					if(compositionFixedSize > 0 && fixSize ){
						View fragmentView = view.findViewById(R.id.fragment_A);
                        // Same conversion applied to the height, for the stacked layout.
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionFixedSize, getResources().getDisplayMetrics());
                        fragmentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0f));
					}
					break;
				case VERTICAL_SECONDFIXED:
					view = inflater.inflate(R.layout.li_composed_vertical_layout, null);
					if(compositionFixedSize > 0 && fixSize ){
						View fragmentView = view.findViewById(R.id.fragment_B);
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionFixedSize, getResources().getDisplayMetrics());
                        fragmentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0f));
					}
					break;
				case ROTATING:
					// The layout comes from getRotatingLayout, so a subclass can swap it while
					// keeping the fragment_A, fragment_B and separator ids.
					view = inflater.inflate(this.getRotatingLayout(), null);
					break;
				case ROTATING_FIRSTFIXED:
					view = inflater.inflate(this.getRotatingLayout(), null);
					if(compositionFixedSize > 0 && fixSize ){
						View fragmentView = view.findViewById(R.id.fragment_A);
						// Only landscape fixes a width; portrait and every other orientation value
						// fall to the height branch.
						switch (this.getOrientation()) {
							case Configuration.ORIENTATION_LANDSCAPE:
                                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionFixedSize, getResources().getDisplayMetrics());
                                fragmentView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
								break;
							default:
                                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionFixedSize, getResources().getDisplayMetrics());
                                fragmentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0f));
								break;
						}
					}
					break;
				case ROTATING_SECONDFIXED:
					view = inflater.inflate(this.getRotatingLayout(), null);
					if(compositionFixedSize > 0 && fixSize ){
						View fragmentView = view.findViewById(R.id.fragment_B);
						switch (this.getOrientation()) {
							case Configuration.ORIENTATION_LANDSCAPE:
                                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionFixedSize, getResources().getDisplayMetrics());
                                fragmentView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
								break;
							default:
                                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionFixedSize, getResources().getDisplayMetrics());
                                fragmentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0f));
								break;
						}
					}
					break;
				// Any constant not listed above falls back to the horizontal layout.
				default:
					view = inflater.inflate(R.layout.li_composed_horizontal_layout, null);
					break;
			}

			// Apply image and/or color of separator
			View separator = view.findViewById(R.id.separator);
			// Layouts without a separator view skip this block entirely.
			if(separator != null && fixSize){
				if(compositionSeparatorColor != 0 ){
					separator.setBackgroundColor(compositionSeparatorColor);
				}
				if(compositionSeparatorImage != null ){
					// Applied after the colour, so when both are set the image replaces the colour
					// background.
					separator.setBackgroundDrawable(compositionSeparatorImage);
				}
				if(compositionSeparatorTopMargin != 0 ){
                    int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compositionSeparatorTopMargin, getResources().getDisplayMetrics());
                    ((LinearLayout.LayoutParams)separator.getLayoutParams()).topMargin = topMargin;
				}
				if(compositionSeparatorColor != 0 || compositionSeparatorImage != null){
                    // Whenever a colour or image is applied, the separator width becomes 1 dp, for
                    // example 2 px at density 2.0.
                    int one = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                    separator.getLayoutParams().width = one;
				}
			}

		}

		return view;
	}

	/**
	 * Subclasses override this to supply another layout that uses the same view ids.
	 */
	protected int getRotatingLayout(){
		return R.layout.li_composed_rotating_layout;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(this.getView() != null){
            prepareFragments(viewControllers);
        }
    }

    @Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void detachNestedFragments(FragmentTransaction ft) {
        if(this.getAttachedFragments()!=null && !this.getAttachedFragments().isEmpty()){
            for(String attachFrgTag:this.getAttachedFragments() ){
                Log.d(CLASSTAG,"deatchNestedFragments: " + attachFrgTag );
                // Tags with no matching fragment are skipped.
                LIFragment f = (LIFragment)getFragmentManager().findFragmentByTag(attachFrgTag);

                if(f != null){
                    f.detachNestedFragments(ft);

                    // Fragments that are already detached are only logged, not detached again.
                    if(!f.isDetached()){
                        Log.d(CLASSTAG,"DETEACH: " + f.getViewDefinition().getName());

                        ft.detach(f);

                    }else{
                        Log.d(CLASSTAG,"FRAGMENT HAD BEEN DETEACHED: " + f.getViewDefinition().getName());
                    }
                }
            }

            // Emptying the list means the next prepareFragments records the tags afresh.
            this.getAttachedFragments().clear();
        }
    }

	/**
	 * For example, ["list","detail","true"] opens comp_list in fragment_A and comp_detail in
	 * fragment_B, points each child at the other's tag and makes each the other's listener. With
	 * ["list","","true"], fragment_B is hidden and cleared, and comp_list gets a null target.
	 */
	protected void prepareFragments(List<String> viewControllers){

		if(viewControllers != null && !viewControllers.isEmpty() && viewControllers.size() >=2 ){
            LIFragment fA = null, fB = null;
			String viewFragment_A = viewControllers.get(0);
			String viewFragment_B = viewControllers.get(1);
			// The match is exact and case-sensitive; "True" does not connect the panes.
			boolean connect = viewControllers.size() > 2 && viewControllers.get(2)!=null && viewControllers.get(2).equals("true");

            String viewFragmentTag_A = "comp_" + viewFragment_A;
            String viewFragmentTag_B = "comp_" + viewFragment_B;

			viewTagControllers = new ArrayList<String>();
			viewTagControllers.add(viewFragmentTag_A);
			viewTagControllers.add(viewFragmentTag_B);

            // A non-empty initiallyHidden list must also have an entry at index 1, because both
            // indexes are read here.
            boolean fAIsHidden = this.getInitiallyHidden()!=null && !this.getInitiallyHidden().isEmpty() &&
                    this.isInitiallyHidden(0);
            boolean fBIsHidden = this.getInitiallyHidden()!=null && !this.getInitiallyHidden().isEmpty() &&
                    this.isInitiallyHidden(1);

			boolean replace = false;

			// A null or empty name hides the frame (GONE) and removes whatever fragment sat in it.
			if(viewFragment_A != null && !viewFragment_A.equals("")){
				showFrameLayout(R.id.fragment_A);
                // Each child receives its own array copy of itemList, the selected position, this
                // fragment's tag as its parent and getCustomArguments.
                fA = openViewFragment(viewFragment_A,
                        R.id.fragment_A,
						viewFragmentTag_A,
                        (itemList != null ? itemList.toArray(new LIListItem[itemList.size()]) : null),
                        itemSelected,
						false,
						replace,
                        fAIsHidden,
						getTag(),
                        getCustomArguments());

				if(fA != null){
					// A target tag is set only when the panes are linked and the other name has a
					// value; otherwise it is set to null.
					if(connect && LIUtils.hasValue(viewFragment_B)){
						fA.setViewFragmentTargetTag(viewFragmentTag_B);
					}else{
						fA.setViewFragmentTargetTag(null);
					}

                    // The tag is recorded only when openViewFragment returned a fragment.
                    this.addAttachedFragment(viewFragmentTag_A);

                    fA.setTargetView(R.id.fragment_A);
				}
			}else{
				hideFrameLayout(R.id.fragment_A);
				removeViewFragment(R.id.fragment_A);
			}

			if(viewFragment_B != null && !viewFragment_B.equals("")){
				showFrameLayout(R.id.fragment_B);
                fB = openViewFragment(viewFragment_B,
                        R.id.fragment_B,
						viewFragmentTag_B,
                        (itemList != null ? itemList.toArray(new LIListItem[itemList.size()]) : null),
                        itemSelected,
						false,
						replace,
                        fBIsHidden,
						getTag(),
                        getCustomArguments());

				if(fB != null){
                    if(connect && LIUtils.hasValue(viewFragment_A)){
						fB.setViewFragmentTargetTag(viewFragmentTag_A);
					}else{
						fB.setViewFragmentTargetTag(null);
					}

                    this.addAttachedFragment(viewFragmentTag_B);

                    fB.setTargetView(R.id.fragment_B);
				}
			}else{
				hideFrameLayout(R.id.fragment_B);
				removeViewFragment(R.id.fragment_B);
			}

			// Mutual listeners are set only when both children opened and linking was requested.
			if(fA != null && fB != null && connect){
				fB.setListener(fA);
				fA.setListener(fB);
			}

		}
	}

    @Override
    public void refresh(){
        super.refresh();
        if(this.getAttachedFragments()!=null && !this.getAttachedFragments().isEmpty()){
            for(String attachFrgTag:this.getAttachedFragments() ){
                Log.d(CLASSTAG,"refresh NestedFragments: " + attachFrgTag );
                LIFragment f = (LIFragment)getFragmentManager().findFragmentByTag(attachFrgTag);

                if(f != null && (f.isRefreshButtonEnabled() || f.isRefreshButtonAsAction())){
                    f.refresh();
                }
            }
        }
    }

    @Override
    public void share(){
        super.share();
        if(this.getAttachedFragments()!=null && !this.getAttachedFragments().isEmpty()){
            for(String attachFrgTag:this.getAttachedFragments() ){
                Log.d(CLASSTAG,"share NestedFragments: " + attachFrgTag );
                LIFragment f = (LIFragment)getFragmentManager().findFragmentByTag(attachFrgTag);

                if(f != null && (f.isShare() || f.isShareButtonAsAction())){
                    f.share();
                }
            }
        }
    }

    /**
     * Hook for subclasses; by default each child receives this fragment's own arguments.
     */
    protected Bundle getCustomArguments(){
        return getArguments();
    }

	/**
	 * This needs a created view, because getView returns null before onCreateView.
	 */
	public void showFrameLayout(int targetView){
		this.getView().findViewById(targetView).setVisibility(View.VISIBLE);
	}

	public void hideFrameLayout(int targetView){
		this.getView().findViewById(targetView).setVisibility(View.GONE);
	}

	public List<String> getViewControllers() {
		return viewControllers;
	}

	public void setViewControllers(List<String> viewControllers) {
		this.viewControllers = viewControllers;
	}

	public List<String> getViewTagControllers() {
		return viewTagControllers;
	}

	public void setViewTagControllers(List<String> viewTagControllers) {
		this.viewTagControllers = viewTagControllers;
	}

	public CompositionStyle getCompositionStyle() {
		return compositionStyle;
	}

	public void setCompositionStyle(CompositionStyle compositionStyle) {
		this.compositionStyle = compositionStyle;
	}

	public int getCompositionFixedSize() {
		return compositionFixedSize;
	}

	public void setCompositionFixedSize(int compositionFixedSize) {
		this.compositionFixedSize = compositionFixedSize;
	}

	public Drawable getCompositionSeparatorImage() {
		return compositionSeparatorImage;
	}

	public void setCompositionSeparatorImage(Drawable compositionSeparatorImage) {
		this.compositionSeparatorImage = compositionSeparatorImage;
	}

	public int getCompositionSeparatorColor() {
		return compositionSeparatorColor;
	}

	public void setCompositionSeparatorColor(int compositionSeparatorColor) {
		this.compositionSeparatorColor = compositionSeparatorColor;
	}

	public void setCompositionSeparatorTopMargin(int compositionSeparatorTopMargin) {
		this.compositionSeparatorTopMargin = compositionSeparatorTopMargin;
	}

	public int getCompositionSeparatorTopMargin() {
		return compositionSeparatorTopMargin;
	}

	public ArrayList<String> getAttachedFragments() {
		return attachedFragments;
	}

	public void setAttachedFragments(ArrayList<String> fragments) {
		attachedFragments = fragments;
	}

    /**
     * Prevents duplicate tags when prepareFragments runs again.
     */
    public void addAttachedFragment(String attachedFragmentTag){
        if(!this.existsAttachedFragment(attachedFragmentTag)){
            this.attachedFragments.add(attachedFragmentTag);
        }
    }

    /**
     * Linear scan with equals over the recorded tags.
     */
    public boolean existsAttachedFragment(String attachedFragmentTag){
        boolean res=false;

        for(String fTag:this.attachedFragments){
            if(fTag.equals(attachedFragmentTag)){
                res = true;
                break;
            }
        }

        return res;
    }

    public void setInitiallyHidden(List<String> initiallyHidden) {
        this.initiallyHidden = initiallyHidden;
    }

    public List<String> getInitiallyHidden() {
        return initiallyHidden;
    }

    /**
     * The match is an exact "true"; an index beyond the list's size throws.
     */
    public boolean isInitiallyHidden(int which) {
        return this.getInitiallyHidden().get(which).equals("true");
    }

    /**
     * onCreateView recomputes this value, so a value set here lasts only until the next view
     * creation.
     */
    public boolean isFixSize() {
        return fixSize;
    }

    public void setFixSize(boolean fixSize) {
        this.fixSize = fixSize;
    }

    public List<LIListItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<LIListItem> itemList) {
        this.itemList = itemList;
    }

    public int getItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(int itemSelected) {
        this.itemSelected = itemSelected;
    }

}
