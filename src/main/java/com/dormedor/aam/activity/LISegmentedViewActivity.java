/*
 * Builds a row of tappable options from segmentedLabels and shows, below it, the fragment named by
 * the matching viewControllers entry. onCreateView builds the options; onActivityCreated then
 * highlights the initial option and opens its fragment into contentOptionContainer under the tag
 * "seg_" plus the controller name. That tag is kept in attachedFragment, so refresh, search, share
 * and detachNestedFragments can look up the nested fragment and forward to it. optionSelected and
 * attachedFragment are saved in the instance state and restored in onCreate, so the same option
 * reopens after recreation.
 */
package com.dormedor.aam.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.List;

public class LISegmentedViewActivity extends LIFragment{
	
	public static final String TYPE = ".activity.LISegmentedViewActivity";
	public static final String CLASSTAG = LISegmentedViewActivity.class
			.getSimpleName();
   
	/**
	 * Bundle key for optionSelected; attachedFragment is stored under the literal
	 * "attachedFragments".
	 */
	private static final String OPTION_SELECTED = "optionSelected";
	
	//layout attributes
	protected List<String> segmentedLabels, viewControllers;
	protected LinearLayout optionContainer;
	protected int segmentedControlColor, segmentedControlBackgroundImage, segmentedControlHeight;
	protected Typeface segmentedControlTextFontType;
	protected String segmentedControlTextFont;
	protected int segmentedControlTextSize, segmentedControlTextStyle, segmentedSeparatorColor;
	protected String segmentedSeparator, attachedFragment;
	protected int segmentedOptionBackgroundImage, segmentedOptionWidth, segmentedSeparatorSize;
	protected List<Integer> segmentedOptionsColor;
	protected boolean segmentedControlGradientColor;
	
	/**
	 * Given in dp; onCreate replaces it with the pixel value used as the right margin of each
	 * option's text. For example, 6 dp at density 2.0 becomes 12 px.
	 */
	protected int marginRightOption = 6;
	/**
	 * Given in dp and converted to pixels each time addOptions runs.
	 */
	private int paddingOption = 6;
	
	/**
	 * Name of the view controller currently shown; an empty or unknown name makes getViewPosition
	 * fall back to the first option.
	 */
	protected String optionSelected = "";

	/**
	 * Only stored and exposed; nothing here reads it.
	 */
	private boolean trackable = false;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both values lets onCreate restore the selected option and the nested fragment tag
		// after recreation.
		outState.putString(OPTION_SELECTED, optionSelected);
		outState.putString("attachedFragments", attachedFragment);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(CLASSTAG, "onCreate: " + getViewDefinition().getName());
		if (savedInstanceState != null) {
			attachedFragment = savedInstanceState.getString("attachedFragments");
			optionSelected = savedInstanceState.getString(OPTION_SELECTED);
		}
		marginRightOption = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				(float) getMarginRightOption(), getResources().getDisplayMetrics());
	}
	
	@Override
	protected void setHasOptionsMenu() {
		// This fragment adds no menu of its own; refresh, search and share reach the nested
		// fragment through the overrides below.
		setHasOptionsMenu(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getViewLayout(), null);
		optionContainer = (LinearLayout) view.findViewById(R.id.optionContainer);
		if (optionContainer != null) {
			addOptions(optionContainer, getSegmentedLabels());
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TYPE, "onActivityCreated");
		if (getViewControllers() != null && !getViewControllers().isEmpty()) {
			// With controllers [a, b, c], a restored "b" gives position 1, while an empty string
			// gives 0.
			int position = getViewPosition(getViewControllers(), optionSelected);
			selectOptionContainer(position);
			// Replaced with the resolved name, so an unknown saved name falls back to the first
			// controller.
			optionSelected = getViewControllers().get(position);
			String tag = "seg_" + optionSelected;
			LIFragment f = openViewFragment(optionSelected,
					R.id.contentOptionContainer, tag, false);
			f.setParentFragmentTag(getTag());
			f.setParentTab(getParentTab() + " - " + tag);
			// Assumes the labels list has an entry at position, that is, at least as many labels
			// as the option index.
			f.setParentTabLabel(getParentTabLabel() + " - "
					+ getSegmentedLabels().get(position));
			setAttachedFragment(tag);
		}
	}

	@Override
	protected void drawNavigationBar() {
		//NO NAVBAR
	}
	
	/**
	 * Counts only children whose tag passes hasValue; options carry their index as tag and
	 * separators carry none, so position counts options, not children. With three options and
	 * separators, position 2 lands on child 4.
	 */
	protected void selectOptionContainer(int position){
		int optionCount = 0;
		for (int child = 0; child < optionContainer.getChildCount(); child++) {
			if(LIUtils.hasValue(optionContainer.getChildAt(child).getTag())){
				if(position == optionCount){
					RelativeLayout option = (RelativeLayout)optionContainer.getChildAt(child);
					option.setSelected(true);
					if(option.getChildAt(0) instanceof TextView){
						((TextView)option.getChildAt(0)).setSelected(true);
					}
					// Other options are not deselected here; onLabelClick handles that when the
					// user taps.
					break;
				}else{
					optionCount++;	
				}
			}
		}
	}
	
	@Override
	public void detachNestedFragments(FragmentTransaction ft) {
		// Detaches the nested fragment's own children first, then the fragment itself, and then
		// clears the tag, so a second call does nothing.
		if (getAttachedFragment() != null && LIUtils.hasValue(getAttachedFragment())) {
			Log.d(CLASSTAG, "deatchNestedFragments: " + getAttachedFragment());
			LIFragment f = (LIFragment) getFragmentManager().findFragmentByTag(getAttachedFragment());
			if (f != null) {
				f.detachNestedFragments(ft);
				// Skips fragments that are already detached.
				if (f.isDetached() == false) {
					Log.d(CLASSTAG, "DETEACH: " + f.getViewDefinition().getName());
					ft.detach(f);
				} else {
					Log.d(CLASSTAG, "FRAGMENT HAD BEEN DETEACHED: " + 
							f.getViewDefinition().getName());
				}
			}
			// Cleared even when no fragment was found under the tag.
			setAttachedFragment(null);
		}
	}
	
	@Override
	public void refresh() {
		if (getAttachedFragment() != null && LIUtils.hasValue(getAttachedFragment())) {
			Log.d(CLASSTAG, "refresh NestedFragment: " + getAttachedFragment());
			LIFragment f = (LIFragment) getFragmentManager().findFragmentByTag(getAttachedFragment());
			// Forwards only when the nested fragment enables refresh as a button or as an action.
			if (f != null && (f.isRefreshButtonEnabled() || f.isRefreshButtonAsAction())) {
				f.refresh();
			}
		}
	}

	@Override
	public void search() {
		// This fragment's own search runs first, then it is forwarded to the nested fragment under
		// the same kind of check as refresh.
		super.search();
		if (getAttachedFragment() != null && LIUtils.hasValue(getAttachedFragment())) {
			Log.d(CLASSTAG, "search NestedFragment:" + getAttachedFragment());
			LIFragment f = (LIFragment) getFragmentManager().findFragmentByTag(getAttachedFragment());
			if (f != null && (f.isSearchButtonEnabled() || f.isSearchButtonAsAction())){
				f.search();
			}
		}
	}
	
	@Override
	public void share() {
		// As with search, runs the superclass share, then forwards when the nested fragment
		// enables sharing.
		super.share();
		if (getAttachedFragment() != null && LIUtils.hasValue(getAttachedFragment())) {
			Log.d(CLASSTAG, "share NestedFragments: " + getAttachedFragment());
			LIFragment f = (LIFragment) getFragmentManager().findFragmentByTag(getAttachedFragment());
			if (f != null && (f.isShare() || f.isShareButtonAsAction())) {
				f.share();
			}
		}
	}
	
	/**
	 * Returns the index of the first controller equal to optionSelected, or 0 when none matches or
	 * optionSelected is null. Callers check that the list is not empty.
	 */
	protected int getViewPosition(List<String> views, String optionSelected) {
		for (int position = 0; position < views.size(); position++) {
			String view = views.get(position);
			if (view.equals(optionSelected)) {
				return position;
			}
		}
		return 0;
	}
	
	@Override
	protected void customizeView(View view) {
		// Converts the height from dp to pixels; 0 leaves the container at WRAP_CONTENT.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				segmentedControlHeight, getResources().getDisplayMetrics());
		if (optionContainer != null) {
			if (segmentedControlColor != 0) {
				if (segmentedControlGradientColor){
					optionContainer.setBackgroundDrawable(LIUtils.getGradient(segmentedControlColor));
				}else{
					optionContainer.setBackgroundColor(segmentedControlColor);
				}
			}
			// Applied after the color, so a background image replaces the color when both are set.
			if (segmentedControlBackgroundImage != 0) {
				optionContainer.setBackgroundResource(segmentedControlBackgroundImage);
			}
			android.view.ViewGroup.LayoutParams lp = optionContainer.getLayoutParams();
			lp.height = height > 0 ? height : LayoutParams.WRAP_CONTENT;
			optionContainer.setLayoutParams(lp);
		}
	}

	/**
	 * Each label becomes a clickable RelativeLayout tagged with its index, with a separator
	 * TextView between neighbours but not after the last. For example, labels A, B, C with
	 * separator "|" give the children A, |, B, |, C.
	 */
	protected void addOptions(LinearLayout optionContainer, List<String> segmentedLabels) {
		int labelPosition = 0;
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				getPaddingOption(), getResources().getDisplayMetrics());
		for (String label : segmentedLabels) {
			RelativeLayout rl = new RelativeLayout(getActivity());
			rl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			rl.setPadding(padding, padding, padding, padding);
			// The option's color is taken by index from segmentedOptionsColor; a 0 entry or an
			// empty list falls back to the option background image.
			if (segmentedOptionsColor != null
					&& !segmentedOptionsColor.isEmpty() 
					&& segmentedOptionsColor.get(labelPosition) != 0) {
				if (segmentedControlGradientColor){
					rl.setBackgroundDrawable(LIUtils.getGradient(segmentedOptionsColor.get(labelPosition)));
				}else{
					rl.setBackgroundColor(segmentedOptionsColor.get(labelPosition));
				}
			} else if (segmentedOptionBackgroundImage != 0) {
				rl.setBackgroundResource(getSegmentedOptionBackgroundImage(labelPosition));
			}
			rl.setGravity(Gravity.CENTER);
			rl.setOnClickListener(getOnLabelClickListener());
			rl.setTag(labelPosition);
			TextView tv = initTextOptionView(label);
			rl.addView(tv);
			optionContainer.addView(rl);
			// add separator
			if (labelPosition != segmentedLabels.size() - 1 && LIUtils.hasValue(segmentedSeparator)) {
				TextView separatorView = new TextView(getActivity());
				separatorView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));
				separatorView.setPadding(padding, padding, padding, padding);
				separatorView.setGravity(Gravity.CENTER);
				separatorView.setText(segmentedSeparator);
				// Defaults to black and writes the default back into the field, so later
				// separators reuse it.
				segmentedSeparatorColor = (segmentedSeparatorColor != 0) ? segmentedSeparatorColor : Color.BLACK;
				separatorView.setTextColor(segmentedSeparatorColor);
				if(segmentedSeparatorSize > 0){
					separatorView.setTextSize(segmentedSeparatorSize);	
				}
				// Separators have no click handler, so tapping one neither selects an option nor
				// opens a fragment.
				separatorView.setOnClickListener(null);
				optionContainer.addView(separatorView);
			}
			labelPosition++;
		}
	}
	
	protected TextView initTextOptionView(String text){
		TextView tv = new TextView(getActivity());
		// A positive width is converted from dp to pixels; otherwise the text wraps its content.
		int width = getSegmentedOptionWidth() > 0 ? (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, getSegmentedOptionWidth(), 
				getResources().getDisplayMetrics()) : LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(
				width, LayoutParams.WRAP_CONTENT);
		if (marginRightOption > 0) {
			paramsTv.setMargins(0, 0, marginRightOption, 0);
		}
		if(LIUtils.hasValue(getSegmentedControlTextFontType())){
			tv.setTypeface(getSegmentedControlTextFontType());
		}
		// The style is applied on top of the typeface chosen above, for example bold over the
		// custom font.
		if (segmentedControlTextStyle > 0) {
			tv.setTypeface(tv.getTypeface(), segmentedControlTextStyle);
		}
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(paramsTv);
		// A color state list, so calling setSelected on the text view switches its color.
		tv.setTextColor(getResources().getColorStateList(R.drawable.segmented_text_color));
		if(segmentedControlTextSize > 0){
			tv.setTextSize(segmentedControlTextSize);
		}
		tv.setText(LIUtils.getI18NString(getActivity(), text));	
		return tv;
	}
	
	protected OnClickListener getOnLabelClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped option is highlighted first, then its fragment is opened.
				onLabelClick(v);
				handleOnClickListener(v);
			}
		};
	}
	
	public void onLabelClick(View v) {
		// Separators are TextViews, not RelativeLayouts, so only options are selected or
		// deselected.
		for(int position = 0; position < optionContainer.getChildCount(); position++){
			View option = optionContainer.getChildAt(position);
			if (option instanceof RelativeLayout) {
				if(v.equals(option)){
					option.setSelected(true);
					if(((RelativeLayout) option).getChildAt(0) instanceof TextView){
						((TextView)((RelativeLayout) option).getChildAt(0)).setSelected(true);
					}
				}else{
					option.setSelected(false);
					if(((RelativeLayout) option).getChildAt(0) instanceof TextView){
						((TextView)((RelativeLayout) option).getChildAt(0)).setSelected(false);
					}
				}
			}
		}
	}
	
	public void handleOnClickListener(View option) {
		// Acts only when the two lists have the same size; otherwise a tap changes only the
		// highlight.
		if (option != null 
				&& getViewControllers() != null
				&& getViewControllers().size() == getSegmentedLabels().size()) {
			// The Integer tag set in addOptions is the option's index into both lists.
			optionSelected = getViewControllers().get(((Integer) option.getTag()));
			String tag = "seg_" + optionSelected;
			LIFragment f = openViewFragment(optionSelected, 
					R.id.contentOptionContainer, tag, false);
			f.setParentFragmentTag(getTag());
			f.setParentTab(getParentTab() + " - " + tag);
			f.setParentTabLabel(getParentTabLabel() + " - "
					+ getSegmentedLabels().get(((Integer) option.getTag())));
			// Points refresh, search, share and detach at the fragment just opened.
			setAttachedFragment(tag);
		}
	}
	
	public List<String> getSegmentedLabels() {
		return segmentedLabels;
	}

	public void setSegmentedLabels(List<String> segmentedLabels) {
		this.segmentedLabels = segmentedLabels;
	}

	public List<String> getViewControllers() {
		return viewControllers;
	}

	public void setViewControllers(List<String> viewControllers) {
		this.viewControllers = viewControllers;
	}

	public int getSegmentedControlColor() {
		return segmentedControlColor;
	}

	public void setSegmentedControlColor(int segmentedControlColor) {
		this.segmentedControlColor = segmentedControlColor;
	}

	public int getSegmentedControlBackgroundImage() {
		return segmentedControlBackgroundImage;
	}

	public void setSegmentedControlBackgroundImage(
			int segmentedControlBackgroundImage) {
		this.segmentedControlBackgroundImage = segmentedControlBackgroundImage;
	}

	public int getSegmentedControlHeight() {
		return segmentedControlHeight;
	}

	public void setSegmentedControlHeight(int segmentedControlHeight) {
		this.segmentedControlHeight = segmentedControlHeight;
	}

	public int getSegmentedControlTextSize() {
		return segmentedControlTextSize;
	}

	public void setSegmentedControlTextSize(int segmentedControlTextSize) {
		this.segmentedControlTextSize = segmentedControlTextSize;
	}

	public int getSegmentedControlTextStyle() {
		return segmentedControlTextStyle;
	}

	public void setSegmentedControlTextStyle(int segmentedControlTextStyle) {
		this.segmentedControlTextStyle = segmentedControlTextStyle;
	}

	public String getAttachedFragment() {
		return attachedFragment;
	}

	public void setAttachedFragment(String attachedFragment) {
		this.attachedFragment = attachedFragment;
	}

	public String getSegmentedSeparator() {
		return segmentedSeparator;
	}

	public void setSegmentedSeparator(String segmentedSeparator) {
		this.segmentedSeparator = segmentedSeparator;
	}

	public String getSegmentedControlTextFont() {
		return segmentedControlTextFont;
	}

	public void setSegmentedControlTextFont(String segmentedControlTextFont) {
		this.segmentedControlTextFont = segmentedControlTextFont;
	}

	public Typeface getSegmentedControlTextFontType() {
		// The typeface is loaded once: from the asset path when a font name is set, otherwise the
		// application's typeface. Later changes to the font name have no effect after that.
		if (segmentedControlTextFontType == null) {
			segmentedControlTextFontType = (segmentedControlTextFont != null) ? Typeface
					.createFromAsset(getActivityContainer().getAssets(), segmentedControlTextFont)
					: getApplication().getAppTypeFace();
		}
		return segmentedControlTextFontType;
	}

	public LinearLayout getOptionContainer() {
		return optionContainer;
	}

	public void setOptionContainer(LinearLayout optionContainer) {
		this.optionContainer = optionContainer;
	}

	public int getSegmentedSeparatorColor() {
		return segmentedSeparatorColor;
	}

	public void setSegmentedSeparatorColor(int segmentedSeparatorColor) {
		this.segmentedSeparatorColor = segmentedSeparatorColor;
	}

	public int getSegmentedOptionBackgroundImage() {
		return segmentedOptionBackgroundImage;
	}
	
	/**
	 * Returns the same image for every position; subclasses can override it to vary the image per
	 * option.
	 */
	public int getSegmentedOptionBackgroundImage(int position) {
		return segmentedOptionBackgroundImage;
	}

	public void setSegmentedOptionBackgroundImage(
			int segmentedOptionBackgroundImage) {
		this.segmentedOptionBackgroundImage = segmentedOptionBackgroundImage;
	}

	public int getSegmentedOptionWidth() {
		return segmentedOptionWidth;
	}

	public void setSegmentedOptionWidth(int segmentedOptionWidth) {
		this.segmentedOptionWidth = segmentedOptionWidth;
	}

	public int getSegmentedSeparatorSize() {
		return segmentedSeparatorSize;
	}

	public void setSegmentedSeparatorSize(int segmentedSeparatorSize) {
		this.segmentedSeparatorSize = segmentedSeparatorSize;
	}

	/**
	 * Returns the dp value before onCreate and the pixel value after onCreate has converted it.
	 */
	public int getMarginRightOption() {
		return marginRightOption;
	}

	public void setMarginRightOption(int marginRightOption) {
		this.marginRightOption = marginRightOption;
	}
	
	public void setPaddingOption(int paddingOption) {
		this.paddingOption = paddingOption;
	}
	
	public int getPaddingOption(){
		return this.paddingOption;
	}

	public List<Integer> getSegmentedOptionsColor() {
		return segmentedOptionsColor;
	}

	public void setSegmentedOptionsColor(List<Integer> segmentedOptionsColor) {
		this.segmentedOptionsColor = segmentedOptionsColor;
	}
	
	public boolean isSegmentedControlGradientColor() {
		return segmentedControlGradientColor;
	}

	public void setSegmentedControlGradientColor(
			boolean segmentedControlGradientColor) {
		this.segmentedControlGradientColor = segmentedControlGradientColor;
	}

	@Override
	protected int getViewLayout(){
		return R.layout.li_segmented_view_activity;
	}

	public boolean isTrackable() {
		return trackable;
	}

	public void setTrackable(boolean trackable) {
		this.trackable = trackable;
	}
}
