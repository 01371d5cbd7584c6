/*
 * A base support-library fragment that configures itself from a view definition, then draws the
 * action bar, option buttons, title bar and background during its lifecycle. onCreate reads the
 * arguments and any saved state, then hands the fragment to LIViewManager.populateView, which
 * leads to the many settings fields below; onCreateView and onActivityCreated then apply those
 * fields to the views. getSource fills placeholders in the data source string, and a
 * Handler-driven Runnable repeats refresh at a fixed interval while the fragment is resumed and
 * visible. The fragment also opens, shows, hides, detaches and removes other fragments in
 * container views. It starts activities through the hosting LIViewActivity, and subclasses
 * override hooks such as refresh, search, share, customizeView and getViewLayout.
 */
package com.dormedor.aam.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.actionBar.ActionBarActivity;
import com.dormedor.aam.actionBar.ActionBarHelper;
import com.dormedor.aam.actionBar.ActionBarHelperBase;
import com.dormedor.aam.actionBar.SimpleMenu;
import com.dormedor.aam.analysis.LIAnalyticsManager;
import com.dormedor.aam.listener.OnFragmentResumeListener;
import com.dormedor.aam.model.config.LIViewDefinition;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.security.LIAuthManager;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.services.provider.ILIRefreshProvider;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as both a refresh provider and a resume listener; its own onFragmentTargetResume only logs,
 * so behaviour on a target's resume comes from subclasses or from other listeners set through
 * setListener.
 */
public class LIFragment extends Fragment implements ILIRefreshProvider, OnFragmentResumeListener{
	private static final String CLASSTAG = LIFragment.class.getSimpleName();
	/**
	 * Public constant holding this class name relative to a package, beginning with a dot.
	 */
	public static final String TYPE = ".activity.LIFragment";

	/**
	 * Comes from the "view_definition" argument in handleArguments. If that is absent,
	 * getViewDefinition fills it lazily from the host activity.
	 */
	private LIViewDefinition viewDefinition;
	private String viewName;
	/**
	 * parentTab and parentTabLabel are taken from the "tab" and "tab_label" arguments only when
	 * not already set, and they survive recreation through onSaveInstanceState.
	 */
	private String parentTab;
	private String parentTabLabel;
	private String title;
	/**
	 * Both views are looked up in initCommonViews and stay null when the layout lacks the title
	 * bar ids; drawTitleView then does nothing.
	 */
	protected RelativeLayout titleViewBar;
	protected TextView titleViewLabel;

	/**
	 * For the int settings of the title view, zero or less means unset: drawTitleView applies a
	 * colour or image only when it is non-zero, and a height, size or gravity only when it is
	 * positive.
	 */
	private int titleViewBackgroundColor;
	private int titleViewBackgroundImage;
	private int titleViewTextColor;
	/**
	 * Height in dp, converted to pixels by drawTitleView.
	 */
	private int titleViewHeight;
	private boolean titleViewBackgroundGradientColor;
	private int titleViewTextSize;
	private int titleViewTextGravity;
	private String titleViewTextFont;
	/**
	 * Cache for getTitleViewTextFontType. It stays null until a typeface loads, so a failed load
	 * is tried again on the next call.
	 */
	private Typeface titleViewTextFontType;
	private String sourceDomain;
	private String sourceEncoding;
	/**
	 * Template holding placeholders such as {DOMAIN} or {LOCALE}. getSource rewrites this field in
	 * place rather than returning a copy.
	 */
	private String source;
	private boolean authEnabled;
	private boolean ignoreNetwork;
	private String httpAuthUser;
	private String httpAuthPass;
	private int httpTimeoutConnection;
	private int httpTimeoutSocket;
	private int httpTimeoutRetries;
	private boolean trackEnabled;
	private boolean shareByEmailEnabled;
	private boolean shareByTwitterEnabled;
	private boolean shareByFacebookEnabled;
	private String shareByEmailMessage;
	private String shareByTwitterMessage;
	private String shareByFacebookMessage;
	private boolean searchButtonEnabled;
	private boolean refreshButtonEnabled;
	private boolean infoButtonEnabled;
	private boolean preferencesButtonEnabled;
	private boolean shareButtonAsAction;
	private boolean searchButtonAsAction;
	private boolean refreshButtonAsAction;
	private boolean infoButtonAsAction;
	private boolean preferencesButtonAsAction;
	private boolean showTitleView;
	/**
	 * Seconds between auto refreshes; zero or less turns the schedule off, because onResume only
	 * posts autoRefresh when it is above zero.
	 */
	private int autoRefreshInterval;
	/**
	 * Set by autoRefresh when a tick fires while the fragment is paused or not visible. onResume
	 * or onHiddenChanged clears it and refreshes once.
	 */
	protected boolean autoRefreshPending;
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that constructs the
	 * fragment, so autoRefresh and refresh run on that thread.
	 */
	protected Handler mHandler = new Handler();
	private int backgroundColor;
	private Drawable backgroundImage;
	/**
	 * Tag of the fragment that opened this one. If it names an LIComposedViewActivity fragment,
	 * onCreate marks this fragment as composite, and it then leaves the options menu and
	 * navigation bar to its parent.
	 */
	private String parentFragmentTag;
	/**
	 * Tag of a sibling fragment that the show, hide and switch FragmentTarget methods act on.
	 */
	private String viewFragmentTargetTag;
	/**
	 * Id of the container this fragment was placed in; saved and restored with the instance state.
	 */
	private int targetView;
	private boolean compositeParentView;
	private OnFragmentResumeListener listener;
	private boolean initiallyHidden;
	private String searchViewName;

	/**
	 * Enter and exit animations that openViewFragment uses when the caller passes no animation
	 * array, and only if both are non-zero.
	 */
	private int viewAnimationIn, viewAnimationOut;
	
	private int showStyle;
	/**
	 * Starts true, so the action bar is shown unless the configuration turns it off.
	 */
	private boolean showNavigationBar = true;
	private int navigationBarBackgroundColor;
	private int navigationBarHeight;
	private boolean showNavigationBarTitle;
	private Drawable navigationBarTitleImage;
	private Drawable navigationBarBackgroundImage;
	private boolean showNavigationBarIconImage;
	private boolean showUpNavigationBarIconImage;
	private Drawable navigationBarIconImage;
	private int navigationBarIconWidth;
	private String navigationBarTitle;
	/**
	 * Reschedules itself every autoRefreshInterval seconds while the fragment is resumed and
	 * visible. Otherwise it stops the chain and sets autoRefreshPending, so onResume, or
	 * onHiddenChanged when shown again, refreshes once and starts the chain again.
	 */
	protected Runnable autoRefresh= new Runnable() {
		// Example: with autoRefreshInterval 30, each visible tick calls refresh and posts itself
		// again 30000 ms later. A tick that finds the fragment paused or hidden does not repost,
		// so at most one chain exists per fragment.
		@Override
		public void run() {
			Log.d(CLASSTAG, "autoRefresh - RUN  "+ getViewDefinition().getName() + " isVisible:"+isVisible()+" isResumed:" + isResumed() );
			if(isResumed() && isVisible()){
				LIFragment.this.refresh();
				mHandler.postDelayed(autoRefresh, autoRefreshInterval * 1000);
			}else{
				Log.d(CLASSTAG, "autoRefresh - autoRefershPending = true");
				autoRefreshPending = true;
			}
		}
	};
	
	/**
	 * Only the tab, parent and target fields and the container id are saved. The view definition
	 * and the other settings come back from the arguments and from populateView when onCreate runs
	 * again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("parentTab", this.parentTab);
		outState.putString("parentTabLabel", this.parentTabLabel);
		outState.putString("parentFragmentTag", this.parentFragmentTag);
		outState.putString("viewFragmentTargetTag", this.viewFragmentTargetTag);
		
		outState.putInt("targetView", this.targetView);
		
		Log.d(CLASSTAG, "onSaveInstanceState "+ getViewDefinition().getName() + " isDetached() "+ isDetached());
		Log.d(CLASSTAG, "\t onSaveInstanceState\tparentTab "+ parentTab);
		Log.d(CLASSTAG, "\t onSaveInstanceState\tparentTabLabel "+ parentTabLabel);
		Log.d(CLASSTAG, "\t onSaveInstanceState\tparentFragmentTag "+ parentFragmentTag);
		Log.d(CLASSTAG, "\t onSaveInstanceState viewFragmentTargetTag "+ viewFragmentTargetTag);
		Log.d(CLASSTAG, "\t onSaveInstanceState targetView "+ targetView + " isDetached()");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(CLASSTAG, "on_attach " + this.getClass().toString());
	}



	/**
	 * The order matters. handleArguments comes first, so getViewDefinition returns the argument's
	 * definition for the logs and for populateView. Saved state is read next and overrides the tab
	 * fields from the arguments. The composite check needs parentFragmentTag, and
	 * setHasOptionsMenu needs the result of that check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turns off the support FragmentManager's verbose debug log output.
		FragmentManager.enableDebugLogging(false);
		super.onCreate(savedInstanceState);
		handleArguments();

		Log.d(CLASSTAG, "on_create "+ this.getViewDefinition().getName() + " isDetached() "+ isDetached());
		// Non-null only when the fragment is being recreated, for example after a configuration
		// change.
		if(savedInstanceState!=null){
			parentTab = savedInstanceState.getString("parentTab");
			parentTabLabel = savedInstanceState.getString("parentTabLabel");

			parentFragmentTag=  savedInstanceState.getString("parentFragmentTag");
			viewFragmentTargetTag =  savedInstanceState.getString("viewFragmentTargetTag");
			targetView =  savedInstanceState.getInt("targetView");
			Log.d(CLASSTAG, "restore savedInstanceState "+ getViewDefinition().getName() + " isDetached() "+ isDetached());
			Log.d(CLASSTAG, "\t savedInstanceState parentTab "+ parentTab);
			Log.d(CLASSTAG, "\t savedInstanceState parentTabLabel "+ parentTabLabel);
			Log.d(CLASSTAG, "\t savedInstanceState parentFragmentTag "+ parentFragmentTag);
			Log.d(CLASSTAG, "\t savedInstanceState viewFragmentTargetTag "+ viewFragmentTargetTag);
			Log.d(CLASSTAG, "\t savedInstanceState targetView "+ targetView + " isDetached()");
		}
		onPopulateView(savedInstanceState);
		
		// The parent is looked up by tag. Only a parent of type LIComposedViewActivity makes this
		// a composite child; any other parent, or a missing one, leaves compositeParentView false.
		if(getParentFragmentTag()!=null){
			Fragment f = getFragmentManager().findFragmentByTag(getParentFragmentTag());
			if(f!=null && f instanceof LIComposedViewActivity){
				compositeParentView =true;
			}
		}

		setHasOptionsMenu();
		
		Log.d(CLASSTAG, "setHasOptionsMenu("+ (getParentFragmentTag()==null?true:false)+") "+ " "+ getViewDefinition().getName());
	}

	/**
	 * A composite child adds no options menu items, so the parent's menu is the only one shown.
	 * Subclasses may override this to change that rule.
	 */
	protected void setHasOptionsMenu() {
		setHasOptionsMenu(!compositeParentView);
	}

	/**
	 * Called from onCreate after the arguments and saved state are read, so an override sees
	 * parentTab, parentFragmentTag and targetView already set.
	 */
	public void onPopulateView(Bundle savedInstanceState) {
		Log.d(CLASSTAG,"on_populateView "+getViewDefinition().getName() + " was started!");
		LIViewManager.populateView(this, getViewDefinition());
	}

	/**
	 * Inflates with no root view, so the layout's root layout params are not applied here.
	 * initCommonViews then finds the optional title bar views before the view is returned.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(getViewLayout(), null);

		initCommonViews(view);

		return view;
	}

	/**
	 * customizeView runs once the view exists, before onActivityCreated draws the title and
	 * background over it.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		customizeView(view);
	}

	/**
	 * Runs once the host activity exists, which the action bar helper and getActivity calls below
	 * need.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Composite children leave the action bar to their parent.
		if(!compositeParentView){
			drawNavigationBar();
		}

		// Before Honeycomb the action bar is a compat one, so its buttons are rebuilt by replaying
		// onCreateOptionsMenu on a temporary menu.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB && isShowNavigationBar()){
			redrawActionButtons();
		}
		
		if(getViewDefinition()!=null) Log.d(CLASSTAG, "on_activityCreated "+ getViewDefinition().getName() + " isDetached() "+ isDetached() +" isVisible() "+isVisible());

		// Opens an analytics event for this fragment; onStop calls endEvent.
		LIAnalyticsManager.getInstance().startEvent(this);

		drawUIElements(savedInstanceState);
		
		// A fragment already hidden when its view is built also hides the container that holds it,
		// as onHiddenChanged does on later changes.
		if(isHidden()){
			if(getView()!=null){
				((ViewGroup)getView().getParent()).setVisibility(View.GONE);
			}
		}
		
	}

	public void onStart() {
		super.onStart();
		Log.d(CLASSTAG, "on_Start " + getViewDefinition().getName() + " isDetached() "+ isDetached());

	}

	/**
	 * trackEvent runs on every resume, not only the first one.
	 */
	public void onResume() {
		super.onResume();
		if(getViewDefinition()!=null) Log.d(CLASSTAG, "on_Resume " + getViewDefinition().getName() + " isDetached() "+ isDetached());
		trackEvent();

		// The schedule only runs when an interval is configured.
		if (autoRefreshInterval>0){
			Log.d(CLASSTAG, "autoRefresh - onResume");
			// A tick missed while paused or hidden is made up at once here, and then the regular
			// chain is restarted.
			if(autoRefreshPending) {
				Log.d(CLASSTAG, "autoRefresh - refresh");
				autoRefreshPending = false;
				this.refresh();
			}
			// Removing any queued tick first keeps one chain. Without it, two resumes in a row
			// would leave two ticks queued and refresh twice per interval.
			mHandler.removeCallbacks(autoRefresh);
			mHandler.postDelayed(autoRefresh, autoRefreshInterval * 1000);
		}

		// Notifies the listener after refresh scheduling, on every resume.
		if(listener!=null){
			listener.onFragmentTargetResume();
		}
	}

	public void onPause() {
		super.onPause();
		Log.d(CLASSTAG,"on_Pause " + getViewDefinition().getName() + " isDetached() "+ isDetached());
	}

	/**
	 * Closes the analytics event opened in onActivityCreated.
	 */
	public void onStop() {
		super.onStop();
		Log.d(CLASSTAG,"on_Stop " + getViewDefinition().getName() + " isDetached() "+ isDetached());
		LIAnalyticsManager.getInstance().endEvent(this);
	}

	public void onDestroyView() {
		super.onDestroyView();
		Log.d(CLASSTAG,"on_DestroyView "+ getViewDefinition().getName() + " isDetached() "+ isDetached());
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(CLASSTAG,"on_Destroy "+ getViewDefinition().getName() + " isDetached() "+ isDetached());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(CLASSTAG, "on_Detach " + getViewDefinition().getName() + " isDetached() "+ isDetached());
	}

	/**
	 * Applies the navigation bar settings to the host's ActionBarHelper, or hides the bar when
	 * showNavigationBar is false.
	 */
	protected void drawNavigationBar(){
		Log.d(CLASSTAG, "drawNavigationBar() "+ getViewDefinition().getName() );
		if(showNavigationBar){
			Log.d(CLASSTAG, "ActionBar: is activated - "+ (getViewDefinition()!=null?getViewDefinition().getName():"no view Definition" ));

			Log.d(CLASSTAG, "ActionBar: setDisplayShowHomeEnabled("+this.showNavigationBarIconImage+")");
			// The home icon follows showNavigationBarIconImage; a custom icon and width are
			// applied only when set.
			getActionBarHelper().setDisplayShowHomeEnabled(this.showNavigationBarIconImage);

			if(navigationBarIconImage!=null){
				Log.d(CLASSTAG, "ActionBar: setIcon()");
				getActionBarHelper().setIcon(navigationBarIconImage);
			}

			if(navigationBarIconWidth!=0){
				getActionBarHelper().setIconWidth(navigationBarIconWidth);
			}

			getActionBarHelper().setDisplayHomeAsUpEnabled(showUpNavigationBarIconImage);

			// The title is the localized navigationBarTitle when it has a value; otherwise it is
			// the view definition's name.
			if(showNavigationBarTitle){
				Log.d(CLASSTAG, "ActionBar: showNavigationBarTitle()");
				getActionBarHelper().setDisplayShowTitleEnabled(true);
				getActionBarHelper().setTitle((LIUtils.hasValue(navigationBarTitle))?LIUtils.getI18NString(getActivity(), navigationBarTitle):getViewDefinition().getName());
			}else if(!showNavigationBarTitle){
				Log.d(CLASSTAG, "ActionBar: hideNavigationBarTitle()");
				getActionBarHelper().setDisplayShowTitleEnabled(false);
			}

			// A background image takes priority over the title image, and the plain colour is used
			// only when neither image is set and the colour is non-zero.
			if(getNavigationBarBackgroundImage()!=null || navigationBarTitleImage!=null){
				Log.d(CLASSTAG,"ActionBar: setBackgroundDrawable()");
				getActionBarHelper().setBackgroundDrawable((navigationBarBackgroundImage!=null?navigationBarBackgroundImage:navigationBarTitleImage));
			}else{
				if(navigationBarBackgroundColor!=0){
					Log.d(CLASSTAG,"ActionBar: setBackground()");
					getActionBarHelper().setBackground(navigationBarBackgroundColor);
				}
			}

			// dp become pixels here, for example 48 dp at density 2.0 gives 96 px.
			if(navigationBarHeight>0){
				Log.d(CLASSTAG, "ActionBar: setHeight()");
				getActionBarHelper().setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						navigationBarHeight, getResources().getDisplayMetrics()));
			}

			getActionBarHelper().show();
		}else{
			Log.d(CLASSTAG,"ActionBar is deactivated - "+ (getViewDefinition()!=null?getViewDefinition().getName():"no view Definition" ));
			if(getActionBarHelper()!=null){
				getActionBarHelper().hide();
			}
		}
	}

	/**
	 * The host activity must be an ActionBarActivity; any other host makes the cast throw
	 * ClassCastException.
	 */
	protected ActionBarHelper getActionBarHelper() {
		return ((ActionBarActivity) getActivity()).getActionBarHelper();
	}

	/**
	 * Called by a target fragment's onResume when this fragment is its listener.
	 */
	@Override
	public void onFragmentTargetResume() {
		Log.d(CLASSTAG, "on_FragmentTargetResume");
	}

	/**
	 * Uses a throwaway SimpleMenu to run onCreateOptionsMenu with a null inflater. On older
	 * platforms showMenuButton and hideMenuButton then push items into the compat action bar, so
	 * an override of onCreateOptionsMenu must accept a null inflater.
	 */
	protected void redrawActionButtons() {//REHACER LOS BOTONES
		Log.d(CLASSTAG,"redrawActionButtons "+getViewDefinition().getName());

		Menu menuTemp = new SimpleMenu(getActivity());
		onCreateOptionsMenu(menuTemp, null);



	}

	/**
	 * True when at least one of the three share channels is enabled.
	 */
	protected boolean isShare(){
		return this.isShareByEmailEnabled() || this.isShareByFacebookEnabled() || this.isShareByTwitterEnabled();
	}
	
	/**
	 * Each of the five buttons is shown when it is enabled or marked as an action, and removed
	 * otherwise. Items are appended at menu.size(), so the order here is their display order.
	 * Example: refresh enabled but not as an action gives the menu icon with SHOW_AS_ACTION_NEVER.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		Log.d(CLASSTAG, "onCreateOptionsMenu "+this.getViewDefinition().getName());

		if (isRefreshButtonEnabled() || isRefreshButtonAsAction() ) {
			Log.d(CLASSTAG, "refresh button is enabled - "+getViewDefinition().getName());



			showMenuButton(menu, R.id.menu_refresh, (isRefreshButtonAsAction() ? R.drawable.ic_action_refresh : R.drawable.ic_menu_refresh), R.string.menu_refresh, isRefreshButtonAsAction());

		} else {
			Log.d(CLASSTAG, "refresh button is disable - "+getViewDefinition().getName());
			hideMenuButton(menu, R.id.menu_refresh);

		}
		if (isInfoButtonEnabled() || isInfoButtonAsAction() ) {
			Log.d(CLASSTAG, "info button is enabled - "+getViewDefinition().getName());




			showMenuButton(menu, R.id.menu_info, (this.isInfoButtonAsAction() ? R.drawable.ic_action_info_details :R.drawable.ic_menu_info_details), R.string.menu_info ,isInfoButtonAsAction());

		} else {
			Log.d(CLASSTAG, "info button is disable - "+getViewDefinition().getName());
			hideMenuButton(menu, R.id.menu_info);

		}
		if (isPreferencesButtonEnabled() || isPreferencesButtonAsAction() ) {
			Log.d(CLASSTAG, "preferences button is enabled - "+getViewDefinition().getName());
			showMenuButton(menu, R.id.menu_preferences, (isPreferencesButtonAsAction() ? R.drawable.ic_action_preferences:R.drawable.ic_menu_preferences), R.string.menu_preferences ,isPreferencesButtonAsAction());

		} else {
			Log.d(CLASSTAG, "preferences button is disable - "+getViewDefinition().getName());
			hideMenuButton(menu, R.id.menu_preferences);

		}
		if (isSearchButtonEnabled() || isSearchButtonAsAction() ) {
			Log.d(CLASSTAG, "search button is enabled - "+getViewDefinition().getName());

			showMenuButton(menu, R.id.menu_search, (isSearchButtonAsAction() ? R.drawable.ic_action_search :R.drawable.ic_menu_search), R.string.menu_search, isSearchButtonAsAction());
		} else {
			Log.d(CLASSTAG, "search button is disable - "+getViewDefinition().getName());
			hideMenuButton(menu, R.id.menu_search);

		}
		if (isShare() || isShareButtonAsAction() ) {
			Log.d(CLASSTAG, "share button is enabled - "+getViewDefinition().getName());

			showMenuButton(menu, R.id.menu_share, (isShareButtonAsAction() ? R.drawable.ic_action_share : R.drawable.ic_menu_share), R.string.menu_share, isShareButtonAsAction());
		} else {
			Log.d(CLASSTAG, "share button is disable - "+getViewDefinition().getName());
			hideMenuButton(menu, R.id.menu_share);

		}

	}

	/**
	 * The five known ids are consumed and return true. Home calls home() and then still returns
	 * super's result, so the host can also handle up navigation; any other id goes straight to
	 * super.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			this.search();
		}else if (item.getItemId() == R.id.menu_refresh) {
			this.refresh();
		}
		else if (item.getItemId() == R.id.menu_info) {
			this.info();
		}
		else if (item.getItemId() == R.id.menu_preferences) {
			this.preferences();
		}
		else if (item.getItemId() == R.id.menu_share) {
			this.share();
		}else{
			if (item.getItemId() == android.R.id.home) {
				this.home();
			}
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Shorthand with a dimension of 0 for the compat action item.
	 */
	protected void showMenuButton (Menu menu,int idRes, int iconRes, int titleRes, boolean buttonAsAction){
		showMenuButton (menu,idRes, iconRes, titleRes, buttonAsAction,0);
	}

	/**
	 * Removing the id first lets repeated calls replace the item instead of adding a copy. On
	 * Honeycomb and later the platform places the item as an action when there is room, or in the
	 * overflow. On older platforms an action item goes into the compat bar and its menu item is
	 * hidden so it does not show twice, while an overflow item is taken out of the compat bar. The
	 * older path needs a host LIViewActivity whose helper is an ActionBarHelperBase.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void showMenuButton (Menu menu,int idRes, int iconRes, int titleRes, boolean buttonAsAction, int dimen){
		menu.removeItem(idRes);
		MenuItem item;
		item = menu.add(Menu.NONE, idRes, menu.size(), titleRes);
		item.setIcon(iconRes);
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
			item.setShowAsAction((buttonAsAction?MenuItem.SHOW_AS_ACTION_IF_ROOM:MenuItem.SHOW_AS_ACTION_NEVER));
		}else{
			if(buttonAsAction){
				((ActionBarHelperBase) getActivityContainer().getActionBarHelper()).addActionItemCompatFromMenuItem(item,dimen);
				item.setVisible(false);
			}
			else{
				((ActionBarHelperBase)getActivityContainer().getActionBarHelper()).removeActionItemCompatFromMenuItem(idRes);
				item.setVisible(true);
			}
		}

	}

	/**
	 * Before Honeycomb the matching compat action item is also removed, since it lives outside the
	 * menu.
	 */
	protected void hideMenuButton (Menu menu,int idRes){
		menu.removeItem(idRes);
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB){
			((ActionBarHelperBase)getActivityContainer().getActionBarHelper()).removeActionItemCompatFromMenuItem(idRes);
		}
	}

	/**
	 * Called from onResume on every resume.
	 */
	protected void trackEvent() {
		LIAnalyticsManager.getInstance().trackEvent(this);

	}

	/**
	 * Hook called from onViewCreated with the inflated view; empty here.
	 */
	protected void customizeView(View view) {

	}

	/**
	 * Hook that receives the transaction detaching this fragment; openViewFragment calls it just
	 * before ft.detach so subclasses can detach child fragments in the same transaction. Empty
	 * here.
	 */
	public void detachNestedFragments(android.support.v4.app.FragmentTransaction ft){

	}


	/**
	 * Hook that receives a fragment transaction, for subclasses that hold nested fragments; empty
	 * here.
	 */
	public void removeNestedFragments(android.support.v4.app.FragmentTransaction ft){

	}

	/**
	 * Hook with no behaviour here.
	 */
	protected void onTabParentChanged(){

	}

	/**
	 * Called when the search menu item is picked; only logs here.
	 */
	public void search() {
		Log.d(CLASSTAG, "search() "+ (getViewDefinition()!=null?getViewDefinition().getName():""));

	}

	/**
	 * Called from the refresh menu item and from each auto refresh tick; only logs here, so
	 * subclasses override it to reload content.
	 */
	public void refresh() {
		Log.d(CLASSTAG, "refresh() "+ (getViewDefinition()!=null?getViewDefinition().getName():""));

	}

	/**
	 * Called from the share menu item; only logs here.
	 */
	public void share() {
		Log.d(CLASSTAG, "share() "+ (getViewDefinition()!=null?getViewDefinition().getName():""));

	}

	/**
	 * Opens the view that the application config names as its info view, as a new activity.
	 */
	protected void info() {
		String viewName = getApplication().getConfig().getInfoView();
		openViewActivity(viewName);
	}

	protected void home(){
		Log.d(CLASSTAG, "home() "+ getViewDefinition().getName());
	}

	/**
	 * Resolves the configured preferences view name to an activity class. It first looks in the
	 * app package's activity subpackage, then in the library's. Example: name "Prefs" with app
	 * package "a.b" tries "a.b.activity.Prefs", then "com.dormedor.aam.activity.Prefs". If no name
	 * is set or neither class exists, nothing is started.
	 */
	protected void preferences() {
		String preferencesView = getApplication().getConfig().getPreferencesView();
		Intent intent = null;
		if(LIUtils.hasValue(preferencesView)){

			try{
				if(LIUtils.classExists(getActivity().getPackageName() + ".activity." + preferencesView)){
					intent = new Intent();
					intent.setClass(getActivity(), java.lang.Class.forName(getActivity().getPackageName() + ".activity."+ preferencesView));
				}else if(LIUtils.classExists("com.dormedor.aam.activity." + preferencesView)){
					intent = new Intent();
					intent.setClass(getActivity(), java.lang.Class.forName("com.dormedor.aam.activity."+ preferencesView));
				}

			}catch (ClassNotFoundException e) {
			}
		}

		// intent stays null when neither class was found or loading failed.
		if(intent != null){
			startPreferencesActivity(intent);
		}
	}

	/**
	 * Metodo encargado de lanzar el activity con las preferencias de la app.
	 *
	 * @param intent - Intent con los datos del activity a lanzar
	 */
	protected void startPreferencesActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * A null view leaves both fields unchanged.
	 */
	protected void initCommonViews(View view){

		if(view!=null){
			titleViewBar = (RelativeLayout)view.findViewById(R.id.title_bar);
			titleViewLabel = (TextView)view.findViewById(R.id.title_bar_text);
		}

	}

	/**
	 * Called from onCreate before anything reads the view definition.
	 */
	protected void handleArguments() {


		if(getArguments()!= null){
			// Replaces any definition set earlier with a setter, even with null when the argument
			// is missing.
			this.viewDefinition = (LIViewDefinition)getArguments().getSerializable("view_definition");
			// An existing value wins, so a tab set before onCreate is kept over the argument.
			this.parentTab = (LIUtils.hasValue(parentTab)?this.parentTab:this.getArguments().getString("tab"));
			this.parentTabLabel = (LIUtils.hasValue(parentTabLabel)?this.parentTabLabel:this.getArguments().getString("tab_label"));
		}
	}

	/**
	 * Null before attach and after detach. A host that is not an LIViewActivity makes the cast
	 * throw.
	 */
	public LIViewActivity getActivityContainer(){
		return (LIViewActivity)getActivity();
	}
	/**
	 * Needs an attached activity; getActivity() returns null otherwise.
	 */
	protected LIApplication getApplication(){
		return (LIApplication) getActivity().getApplication();
	}

	/**
	 * Returns 0 when no activity is attached.
	 */
	public int getOrientation() {

		return getActivityContainer()!=null?getActivityContainer().getOrientation():0;
	}

	/**
	 * Returns {y of the title bar's top on screen, its layout height}. The height is a pixel count
	 * only when a fixed height was set, for example by drawTitleView; otherwise it is a negative
	 * constant such as MATCH_PARENT. titleViewBar must not be null.
	 */
	public int[] getYTitleBar(){


		int[] location = new int[2];

		titleViewBar.getLocationOnScreen(location);

		int h = titleViewBar.getLayoutParams().height;
		int[] resultat = {location[1],h};
		return resultat;
	}

	/**
	 * Title first, then background; called from onActivityCreated, after the view exists.
	 */
	protected void drawUIElements(Bundle savedInstanceState) {
		drawTitleView(savedInstanceState);
		drawBackgroundView(savedInstanceState);
	}

	/**
	 * Applies the title settings only when the layout has a title bar; showTitleView false
	 * collapses it with GONE.
	 */
	protected void drawTitleView(Bundle savedInstanceState) {
		if(titleViewBar!=null){
			if(showTitleView){
				titleViewBar.setVisibility(View.VISIBLE);
				// Gradient or flat colour, chosen by isTitleViewBackgroundGradientColor.
				if (titleViewBackgroundColor!= 0){
					if(isTitleViewBackgroundGradientColor()){
						titleViewBar.setBackgroundDrawable(LIUtils.getGradient(titleViewBackgroundColor));

					}else{
						titleViewBar.setBackgroundColor(titleViewBackgroundColor);
					}
				}
				// Set after the colour, so an image replaces a colour when both are configured.
				if (titleViewBackgroundImage!= 0){
					titleViewBar.setBackgroundResource(titleViewBackgroundImage);

				}
				if (titleViewLabel != null){

					// The text and typeface change only when a title is set. All label settings
					// below, and the bar height, apply only when the label view was found.
					if(LIUtils.hasValue(getTitle())){
						titleViewLabel.setText(LIUtils.getI18NString(getActivity(), getTitle()));
						if(LIUtils.hasValue(getTitleViewTextFontType())){
							titleViewLabel.setTypeface(getTitleViewTextFontType());
						}
					}



					if (titleViewTextColor!= 0){
						titleViewLabel.setTextColor(titleViewTextColor);
					}
					// Example: 40 dp at density 1.5 becomes a fixed bar height of 60 px.
					if (titleViewHeight> 0){
						int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleViewHeight, this.getResources().getDisplayMetrics());
						titleViewBar.getLayoutParams().height = height;
					}
					// TextView.setTextSize with one argument takes scaled pixels (sp).
					if (titleViewTextSize> 0){

						titleViewLabel.setTextSize(titleViewTextSize);
					}
					if (titleViewTextGravity> 0){

						titleViewLabel.setGravity(titleViewTextGravity);
					}

				}
			}
			else{
				titleViewBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs only once the fragment has a view.
	 */
	protected void drawBackgroundView(Bundle savedInstanceState) {
		if(getView()!=null){
			if (backgroundImage!= null){
				getView().setBackgroundDrawable(backgroundImage);
			}
			// The colour is a fallback used only when there is no image.
			if (backgroundImage== null && backgroundColor!= 0){
				getView().setBackgroundColor(backgroundColor);
			}
		}
	}

	/**
	 * Replaces the placeholders in a fixed order: domain, device, version code, locale, token.
	 * Because the result is stored back into source, later calls see the filled string and find no
	 * placeholders left. Example: "{DOMAIN}/items?l={LOCALE}" with domain "host" and default
	 * language "es" becomes "host/items?l=es".
	 */
	public String getSource() {

		addDomain();

		addInfoDevice();

		addVersionCode();
		
		addLocation();

		addToken();

		Log.d(CLASSTAG, "on_source: "+this.source);
		return source;
	}

	/**
	 * getVersionCode is only called when the placeholder is present.
	 */
	private void addVersionCode() {
		if(LIUtils.hasValue(this.source) && this.source.contains("{VERSION_CODE}")){
			String versionCode = getVersionCode();
			this.source = this.source.replaceAll("\\{VERSION_CODE\\}", versionCode);
		}
	}

	/**
	 * Delegates to the application; subclasses may override it.
	 */
	protected String getVersionCode() {
		return getApplication().getVersionCode();
	}

	/**
	 * String.replaceAll treats '$' and '\' in the replacement specially, so a domain containing
	 * them is not inserted literally; the same holds for the other replacements.
	 */
	private void addDomain() {
		if(LIUtils.hasValue(sourceDomain)){
			if(LIUtils.hasValue(this.source)){
				this.source = this.source.replaceAll("\\{DOMAIN\\}", sourceDomain);
			}
		}
	}

	/**
	 * Only runs when auth is on, and inserts the token LIAuthManager holds at the moment of the
	 * call.
	 */
	private void addToken() {
		if(isAuthEnabled()){
			if(LIUtils.hasValue(this.source)){
				this.source = this.source.replaceAll("\\{AUTH_TOKEN\\}", LIAuthManager.getInstance().getAuthToken());
			}
		}
	}

	/**
	 * The device string is only computed when the placeholder is present.
	 */
	private void addInfoDevice() {
		if(LIUtils.hasValue(this.source) && this.source.contains("{DEVICE}")){
			String device = getInfoDevice();
			this.source = this.source.replaceAll("\\{DEVICE\\}", device);
		}
	}

	/**
	 * The device string is computed once per application and cached in getAppParams under "device".
	 */
	protected String getInfoDevice() {
		String device;
		if(getApplication().getAppParams().containsKey("device")){
			device = getApplication().getAppParams().get("device");
		}else{
			device = LIUtils.getDensityPlatform(getActivity());
			getApplication().getAppParams().put("device", device);

		}
		return device;

	}

	/**
	 * Inserts the default locale's language code, for example "en" for an English locale.
	 */
	private void addLocation() {
		if(LIUtils.hasValue(this.source)){
			this.source = this.source.replaceAll("\\{LOCALE\\}", Locale.getDefault().getLanguage());

		}
	
	}
	
	
	/**
	 * Shows the target if hidden, hides it if visible, and does nothing when no target is found;
	 * the back stack is never touched.
	 */
	public void switchFragmentTarget() {

		Fragment fragment = getViewFragmentTarget();
		if(fragment!=null && fragment.isHidden()){
			showFragment(fragment);
		}else if(fragment!=null && !fragment.isHidden()){
			hideFragment(fragment);
		}
	}

	/**
	 * Shows the target fragment without adding to the back stack.
	 */
	public void showFragmentTarget() {
		Fragment f = getViewFragmentTarget();
		if(f!=null){
			showFragment(f);
		}
	}

	/**
	 * Same as above, with the back stack entry named after the target's tag when addToBackStack is
	 * true.
	 */
	public void showFragmentTarget(boolean addToBackStack) {
		Fragment f = getViewFragmentTarget();
		if(f!=null){
			showFragment(f, addToBackStack);
		}
	}

	/**
	 * Looks up the fragment in the given container; a missing one is ignored further down.
	 */
	public void showFragment(int view) {
		showFragment(getFragmentManager().findFragmentById(view));
	}

	public void showFragment(Fragment fragment) {
		showFragment(fragment, false);
	}

	/**
	 * The back stack entry defaults to the fragment's own tag.
	 */
	public void showFragment(Fragment fragment, boolean addToBackStack) {
		showFragment(fragment, addToBackStack, (fragment!=null?fragment.getTag():null));
	}
	
	/**
	 * Acts only on a hidden fragment, so showing a visible one does nothing. The commit is
	 * asynchronous, so the fragment becomes visible later, not on return.
	 */
	public void showFragment(Fragment fragment, boolean addToBackStack, String backStackTag) {
		if(fragment!=null && fragment.isHidden()){
			Log.d(CLASSTAG, "showFragmentTarget - isHidden: "+fragment.isHidden());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.show(fragment);
			if(addToBackStack){
				Log.d(CLASSTAG, "addToBackStack: "+backStackTag);
				ft.addToBackStack(backStackTag);
			}
			ft.commit();
		}
	}

	/**
	 * Hides the target fragment with a plain hide transaction.
	 */
	public void hideFragmentTarget() {
		Fragment f = getViewFragmentTarget();
		if  (f!=null){
			hideFragment(f);
		}
	}
	
	/**
	 * With removeBackStack, first tries to pop the back stack entry named after the target's tag.
	 */
	public void hideFragmentTarget(boolean removeBackStack) {
		Fragment f = getViewFragmentTarget();
		if  (f!=null){
			hideFragment(f, removeBackStack);
		}
	}
	
	/**
	 * Hides whatever fragment sits in the given container, if any.
	 */
	public void hideFragment(int view) {
		Fragment f = getFragmentManager().findFragmentById(view);
		if  (f!=null){
			hideFragment(f);
		}
	}

	/**
	 * Plain hide with no back stack handling.
	 */
	public void hideFragment(Fragment fragment) {
		hideFragment(fragment, false);
	}
	
	/**
	 * The back stack name defaults to the fragment's tag, which is null for fragments added
	 * without one, and null forces the plain hide.
	 */
	public void hideFragment(Fragment fragment, boolean removeBackStack) {
		hideFragment(fragment, removeBackStack, (fragment!=null?fragment.getTag():null));
	}
	
	/**
	 * Acts only on a visible fragment.
	 */
	public void hideFragment(Fragment fragment, boolean removeBackStack, String backStackTag) {

		if(fragment!=null){
			Log.d(CLASSTAG, "hideFragment - isHidden: "+fragment.isHidden());
			if(!fragment.isHidden()){
				// When asked to use the back stack, the entry named by the tag is popped
				// inclusively, which reverses the show. It falls back to a plain hide when there
				// is no tag or no entry of that name.
				if(removeBackStack && backStackTag!=null && getFragmentManager().getBackStackEntryCount()>0
						&& getFragmentManager().popBackStackImmediate(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)){
					Log.d(CLASSTAG, "removeBackStack: "+backStackTag);
				}else{
					getFragmentManager().beginTransaction().hide(fragment).commit();					
				}
			}
		}
	}
	
	/**
	 * Onlyb the fragment's own view is hidden by the FragmentManager; the container holding it is
	 * hidden or shown here as well.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.d(CLASSTAG, "onHiddenChanged "+ getViewDefinition().getName() + "hidden: "+hidden);
		
		if(getView()!=null && getView().getParent()!=null){
			if(hidden){
				Log.d(CLASSTAG, "hide view...");
				((ViewGroup) getView().getParent()).setVisibility(View.GONE);
			}else{
				Log.d(CLASSTAG, "show view...");
				((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
			}
		}
		// An auto refresh that came due while hidden runs now, and its chain starts again.
		if(!hidden && autoRefreshPending && isResumed()){
			autoRefreshPending = false;
			mHandler.post(autoRefresh);
		}
	}
	
	/**
	 * Returns null when no tag is set, when there is no fragment manager, or when nothing has that
	 * tag. A fragment found under the tag that is not an LIFragment makes the cast throw.
	 */
	protected LIFragment getViewFragmentTarget() {
		LIFragment fragment = null;
		if(LIUtils.hasValue(viewFragmentTargetTag) && getFragmentManager()!=null){
			Fragment f = getFragmentManager().findFragmentByTag(viewFragmentTargetTag);
			fragment = (f!=null?(LIFragment) f :null);
		}
		return fragment;
	}
	/**
	 * Returns the fragment in the fragment_A container, or null; a non-LIFragment there makes the
	 * cast throw.
	 */
	protected LIFragment getViewFragmentA() {
		LIFragment fragment = null;
		Fragment f = getFragmentManager().findFragmentById(R.id.fragment_A);
		fragment = (f!=null?(LIFragment) f :null);
		return fragment;
	}

	/**
	 * Same lookup for the fragment_B container.
	 */
	protected LIFragment getViewFragmentB() {
		LIFragment fragment = null;
		Fragment f = getFragmentManager().findFragmentById(R.id.fragment_B);
		fragment = (f!=null?(LIFragment) f :null);
		return fragment;
	}

	/**
	 * The overloads fill in defaults and all end in the eleven-argument form: no tag, no items,
	 * index 0, no back stack, no replace, not hidden, no parent tag, no extras, no animation
	 * array.
	 */
	protected LIFragment openViewFragment(String viewName, int targetView){
		return openViewFragment(viewName, targetView, null);
	}
	protected LIFragment openViewFragment(String viewName, int targetView, String tag){
		return openViewFragment(viewName, targetView, tag, false);
	}
	protected LIFragment openViewFragment(String viewName, int targetView, String tag, boolean addToBackStack){
		return openViewFragment(viewName, targetView, tag, addToBackStack, false);
	}

	protected LIFragment openViewFragment(String viewName,
			int targetView, String tag, boolean addToBackStack, boolean replace) {
		return openViewFragment(viewName,
				targetView, tag, null,0,addToBackStack, replace);
	}


	/**
	 * Unlike the shorter overloads, this one adds to the back stack by default.
	 */
	protected LIFragment openViewFragment(String viewName, int targetView, String tag, LIListItem[] itemArray,
			int index) {
		return openViewFragment(viewName, targetView, tag, itemArray, index,true);
	}


	protected LIFragment openViewFragment(String viewName, int targetView,String tag, LIListItem[] itemArray,
			int index,  boolean addToBackStack) {
		return openViewFragment(viewName, targetView, tag, itemArray, index, addToBackStack,false);
	}

	protected LIFragment openViewFragment(String viewName, int targetView,String tag, LIListItem[] itemArray,
			int index, boolean addToBackStack, boolean replace) {
		return openViewFragment(viewName, targetView, tag, itemArray, index,addToBackStack, replace, false);
	}

	protected LIFragment openViewFragment(String viewName, int targetView,String tag, LIListItem[] itemArray,
			int index, boolean addToBackStack, boolean replace, boolean initialHidden) {
		return openViewFragment( viewName, targetView, tag, itemArray, index,addToBackStack, replace, initialHidden, null);
	}

	protected LIFragment openViewFragment(String viewName, int targetView,String tag, LIListItem[] itemArray,
			int index, boolean addToBackStack, boolean replace, boolean initialHidden, String parentFragmentTag) {
		return openViewFragment( viewName, targetView, tag, itemArray, index,addToBackStack, replace, initialHidden, parentFragmentTag, null);
	}
	
	
	protected LIFragment openViewFragment(String viewName, int targetView,String tag, LIListItem[] itemArray,
			int index, boolean addToBackStack, boolean replace, boolean initialHidden, String parentFragmentTag, Bundle extras) {
		return openViewFragment( viewName, targetView, tag, itemArray, index,addToBackStack, replace, initialHidden, parentFragmentTag, extras, null);
	}

	/**
	 * Puts the view named viewName into the targetView container and returns that fragment. When
	 * the same view already sits there and no replace is asked for, it is only attached or added
	 * again. Otherwise a fragment is found by tag or newly built, the current one is detached, and
	 * the new one is added or attached. Animations, back stack and an optional separate hide
	 * follow.
	 */
	protected LIFragment openViewFragment(String viewName, int targetView,String tag, LIListItem[] itemArray,
			int index, boolean addToBackStack, boolean replace, boolean initialHidden, String parentFragmentTag, Bundle extras, int[] anim) {
		Log.d(CLASSTAG,"========= START ========== openViewFragment("+viewName+", "+targetView+", "+tag+", itemArray, "+index+", "+addToBackStack+", "+replace+", "+initialHidden+", "+parentFragmentTag+")");
		LIFragment fragment = null;
		Fragment f = null;
		// Whatever occupies the container must be an LIFragment, or the cast throws. If there is
		// one, it is the default result.
		LIFragment presentFragment = (LIFragment) getFragmentManager().findFragmentById(targetView);
		if (presentFragment!= null){
			Log.d(CLASSTAG, "Fragment exists in container! " + presentFragment.getViewDefinition().getName());
			fragment = presentFragment;


		}
		//Si el currentIndex es diferente, reemplazar
		if(this instanceof LIListViewActivity && index!= ((LIListViewActivity)this).getCurrentIndex()){
			replace= true;
			((LIListViewActivity)this).setCurrentIndex(index);
		}

		// Reuse path: same view and no replace. The existing fragment is attached again if
		// detached, or added if not added, with no animation and no back stack entry.
		if (presentFragment!= null && presentFragment.getViewDefinition().getName().equals(viewName) && !replace ){

			if(presentFragment!= null && presentFragment.isDetached()){
				Log.d(CLASSTAG, "PresentFragment is Detached, ATTACH: " + presentFragment.getViewDefinition().getName() + " IN " + targetView);
				getFragmentManager().beginTransaction().attach(presentFragment).commit();
			}else if (presentFragment!= null && !presentFragment.isAdded()){
				Log.d(CLASSTAG, "Fragment ADD: " + presentFragment.getViewDefinition().getName() + " IN " + targetView);
				getFragmentManager().beginTransaction().add(targetView, fragment, tag).commit();
			}


		}else{

			// A fragment already known under this tag, for example a detached earlier one, is
			// reused instead of building a new one.
			f = getFragmentManager().findFragmentByTag(tag);
			if(f!=null){
				fragment = (LIFragment)f;
				Log.d(CLASSTAG, "Fragment " + fragment.getViewDefinition().getName() + " was found by TAG");
			}else{
				// New fragments come from LIViewManager and are configured before they are added,
				// so their onCreate sees these values.
				fragment = getFragment(getActivityContainer(), viewName);
				Log.d(CLASSTAG, "Fragment " + viewName +  " was created.");
				// Copying the extras keeps the caller's bundle unchanged by the entries added
				// next.
				Bundle bundle = (extras!=null?new Bundle(extras):new Bundle());
				// If no definition is found for viewName, the bundle has none. The new fragment's
				// handleArguments then sets null, and getViewDefinition falls back to the host
				// activity's definition.
				addViewDefinitionToBundle(bundle, viewName);
				// The items go to a shared cache keyed by view name, not into the bundle.
				addInfoItemsToBundle(bundle, viewName, itemArray, index);
				fragment.setArguments(bundle);
				// Set before commit, so the new fragment's onCreate can run its composite check
				// and save the container id.
				fragment.setParentFragmentTag(parentFragmentTag);
				fragment.setTargetView(targetView);
			}

			FragmentTransaction ft = getFragmentManager().beginTransaction();


			// A two-value array sets enter and exit; a four-value one also sets pop enter and pop
			// exit. Any other length falls back to the configured pair, if both are non-zero.
			if (anim != null && anim.length == 2) {
				ft.setCustomAnimations(anim[0], anim[1]);
			} else if (anim != null && anim.length == 4) {
				ft.setCustomAnimations(anim[0], anim[1],anim[2], anim[3]);
			}else if (getViewAnimationIn()!=0 && getViewAnimationOut()!=0) {
				ft.setCustomAnimations(getViewAnimationIn(), getViewAnimationOut());
			}

			// Replacement is done as a detach of the current fragment plus an add or attach of the
			// new one, so the old one keeps its state and can be attached again later.
			if (presentFragment!= null){
				Log.d(CLASSTAG, "REPLACE PresentFragment " + presentFragment.getViewDefinition().getName() + " BY Fragment " + viewName + " IN view " + targetView);

				// Showing in the same transaction clears the hidden flag, so the fragment is not
				// still hidden when it is attached again.
				if(presentFragment.isHidden()){
					Log.d(CLASSTAG, "PresentFragment "+presentFragment.getViewDefinition().getName()+" is hidden, SHOWING before replacing");
					ft.show(presentFragment);
				}

				if(!presentFragment.isDetached()){
					Log.d(CLASSTAG, "PresentFragment "+presentFragment.getViewDefinition().getName()+" is not detached, DETACH!");
					// Lets a subclass detach its nested fragments in the same transaction, before
					// the detach itself.
					presentFragment.detachNestedFragments(ft);	
					ft.detach(presentFragment);
				}
				
				logFragmentState(fragment);
				
				// A fragment built above is not yet added; one found by tag may already be added
				// but detached.
				if(!fragment.isAdded()){
					Log.d(CLASSTAG, "Fragment ADD: " + viewName + " IN " + targetView);
					ft.add(targetView, fragment, tag);	
				}
								
				if(fragment.isDetached()){
					Log.d(CLASSTAG, "Fragment is Detached, ATTACH: " + fragment.getViewDefinition().getName() + " IN " + targetView);
					ft.attach(fragment);
				}
			}else{

				Log.d(CLASSTAG, "Fragment ADD: " + viewName + " IN " + targetView);
				ft.add(targetView, fragment, tag);

			}
			// The entry is named after the tag, or after this fragment's view name when there is
			// no tag. Popping that name undoes the whole replacement.
			if(addToBackStack){
				if(LIUtils.hasValue(tag)){
					Log.d(CLASSTAG, "addToBackStack: "+tag);
					ft.addToBackStack(tag);
				}else if (getViewDefinition().getName()!=null){
					Log.d(CLASSTAG, "addToBackStack: "+getViewDefinition().getName());
					ft.addToBackStack(getViewDefinition().getName());	
				}
			}
			ft.commit();				
		}


		// A separate transaction queued after the first one, so the hide is applied after the add
		// or attach. This also applies on the reuse path.
		if(fragment!=null && initialHidden){
			Log.d(CLASSTAG, "Hiding Fragment "+viewName);
			getFragmentManager().beginTransaction().hide(fragment).commit();
		}

		Log.d(CLASSTAG,"========= END ========== RETURN " +(fragment!= null? viewName + " IN " + targetView : "NULL"));

		// May return the fragment already in the container, not a new one.
		return fragment;
	}
	

	/**
	 * Logs the lifecycle flags of the fragment about to be added or attached.
	 */
	private void logFragmentState(LIFragment fragment) {
		

		Log.d(CLASSTAG, "isAdded: "+fragment.isAdded() );
		Log.d(CLASSTAG, "isDetached: "+fragment.isDetached() );
		Log.d(CLASSTAG, "isHidden: "+fragment.isHidden() );
		Log.d(CLASSTAG, "isInLayout: "+fragment.isInLayout() );
		Log.d(CLASSTAG, "isRemoving: "+fragment.isRemoving() );
		Log.d(CLASSTAG, "isResumed: "+fragment.isResumed() );
		Log.d(CLASSTAG, "isVisible: "+fragment.isVisible() );
		
		
	}

	/**
	 * Builds the fragment for a view name; subclasses may override it to supply their own.
	 */
	protected LIFragment getFragment(LIViewActivity activityContainer, String viewName) {
		return LIViewManager.getFragment(activityContainer, viewName);
	}

	/**
	 * Detail views open in the fragment_B container.
	 */
	protected LIFragment openViewFragmentDetail(String viewName){
		return openViewFragment(viewName, R.id.fragment_B);
	}

	/**
	 * Adds to the back stack by default, through the five-argument overload.
	 */
	protected LIFragment openViewFragmentDetail(String viewName, LIListItem[] itemArray, int position){
		return openViewFragment(viewName, R.id.fragment_B, null, itemArray, position);
	}

	/**
	 * Removes whatever is in fragment_B.
	 */
	protected LIFragment removeViewFragmentDetail() {
		return removeViewFragment(R.id.fragment_B);
	}

	/**
	 * Returns the fragment that was removed, or null when the container was empty. The removal is
	 * committed asynchronously.
	 */
	protected LIFragment removeViewFragment(int targetView) {
		LIFragment fragment = (LIFragment) getFragmentManager().findFragmentById(targetView);
		if (fragment!= null){

			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			Log.d(CLASSTAG, "remove: " + fragment.getViewDefinition().getName() + " IN " + targetView);
			ft.remove(fragment);
			ft.commit();

		}
		return fragment!=null?fragment:null;
	}

	/**
	 * The overloads below build an intent through the host LIViewActivity and pass it to this
	 * method, which delegates to the host.
	 */
	protected void openViewActivity(Intent intent) {
		getActivityContainer().openViewActivity(intent);
	}


	/**
	 * Starts the intent for a result; the host handles the request code.
	 */
	protected void openViewActivityForResult(Intent intent, int requestCode) {
		getActivityContainer().openViewActivityForResult(intent,requestCode);
	}
	/**
	 * Builds the intent from a view name only.
	 */
	protected void openViewActivityForResult(String viewName, int requestCode) {
		openViewActivityForResult(getActivityContainer().getIntent(viewName), requestCode);
	}

	/**
	 * No source, title, items or attributes.
	 */
	protected void openViewActivity(String viewName){
		openViewActivity(viewName, null);
	}

	protected void openViewActivity(String viewName, String source){
		openViewActivity(viewName, source, null);
	}

	/**
	 * Position -1 with no items.
	 */
	public void openViewActivity(String viewName, String source, String title){
		openViewActivity(viewName, source, title, null,-1);
	}
	
	protected void openViewActivity(String viewName, String source, String title,LIListItem[] itemArray, int position){
		openViewActivity(viewName, source, title,itemArray, position, null);
	}

	/**
	 * The host builds the intent from the view name and the data passed along with it.
	 */
	protected void openViewActivity(String viewName, String source, String title,LIListItem[] itemArray, int position, Map<String, String> attributes){
		Intent intent = getActivityContainer().getIntent(viewName, source, title, itemArray, position,attributes);
		openViewActivity(intent);


	}

	/**
	 * Looks the definition up by name; a null bundle or unknown name leaves the bundle unchanged.
	 */
	protected void addViewDefinitionToBundle(Bundle bundle, String viewName) {
		LIViewDefinition viewDefinition = LIViewManager.getViewDefinition(getActivity(), viewName);
		if(bundle!=null && viewDefinition!= null){
			bundle.putSerializable("view_definition", viewDefinition);
		}

	}

	/**
	 * Stores the items and position in LIResourceManager's cache, not in the bundle. Example:
	 * viewName "detail" stores both under "view_detail", replacing any earlier entry for that
	 * view. Nothing is stored when the array is null or empty or the name has no value.
	 */
	protected void addInfoItemsToBundle(Bundle bundle, String viewName,LIListItem[] itemArray, int position) {
		if(bundle!=null && itemArray!=null && itemArray.length>0 && LIUtils.hasValue(viewName)){
			Map<String, Object> bundleViewValues = new HashMap<String, Object>();
			bundleViewValues.put("items", itemArray);
			bundleViewValues.put("position", position);
			LIResourceManager.putCache("view_"+viewName,bundleViewValues);
			Log.d(CLASSTAG,"items: addInfoItemsToBundle("+getViewDefinition().getName()+"): view_"+viewName +"("+position+")");
		}

	}


	/**
	 * Falls back to the host activity's definition the first time the field is null and an
	 * activity is attached. It can still return null when neither source has one, and many log
	 * calls here dereference the result.
	 */
	public LIViewDefinition getViewDefinition() {
		if(getActivityContainer()!=null && viewDefinition==null){
			viewDefinition = getActivityContainer().getViewDefinition();
		}
		return viewDefinition;
	}

	public void setViewDefinition(LIViewDefinition viewDefinition) {
		this.viewDefinition = viewDefinition;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleViewBackgroundColor() {
		return titleViewBackgroundColor;
	}

	public void setTitleViewBackgroundColor(int titleViewBackgroundColor) {
		this.titleViewBackgroundColor = titleViewBackgroundColor;
	}

	public int getTitleViewBackgroundImage() {
		return titleViewBackgroundImage;
	}

	public void setTitleViewBackgroundImage(int titleViewBackgroundImage) {
		this.titleViewBackgroundImage = titleViewBackgroundImage;
	}

	public int getTitleViewTextColor() {
		return titleViewTextColor;
	}

	public void setTitleViewTextColor(int titleViewTextColor) {
		this.titleViewTextColor = titleViewTextColor;
	}

	public int getTitleViewHeight() {
		return titleViewHeight;
	}

	public void setTitleViewHeight(int titleViewHeight) {
		this.titleViewHeight = titleViewHeight;
	}

	public int getTitleViewTextSize() {
		return titleViewTextSize;
	}

	public void setTitleViewTextSize(int titleViewTextSize) {
		this.titleViewTextSize = titleViewTextSize;
	}

	/**
	 * Once the label exists, this returns its actual gravity rather than the configured value.
	 */
	public int getTitleViewTextGravity() {
		return titleViewLabel != null? titleViewLabel.getGravity(): titleViewTextGravity;
	}

	public void setTitleViewTextGravity(int titleViewTextGravity) {
		this.titleViewTextGravity = titleViewTextGravity;
	}

	public boolean isTitleViewBackgroundGradientColor() {
		return titleViewBackgroundGradientColor;
	}

	public void setTitleViewBackgroundGradientColor(
			boolean titleViewBackgroundGradientColor) {
		this.titleViewBackgroundGradientColor = titleViewBackgroundGradientColor;
	}

	public String getSourceDomain() {
		return sourceDomain;
	}

	public void setSourceDomain(String sourceDomain) {
		this.sourceDomain = sourceDomain;
	}

	public String getSourceEncoding() {
		return sourceEncoding;
	}

	public void setSourceEncoding(String sourceEncoding) {
		this.sourceEncoding = sourceEncoding;
	}

	public boolean isAuthEnabled() {
		return authEnabled;
	}

	public void setAuthEnabled(boolean authEnabled) {
		this.authEnabled = authEnabled;
	}

	public boolean isIgnoreNetwork() {
		return ignoreNetwork;
	}

	public void setIgnoreNetwork(boolean ignoreNetwork) {
		this.ignoreNetwork = ignoreNetwork;
	}

	public String getHttpAuthUser() {
		return httpAuthUser;
	}

	public void setHttpAuthUser(String httpAuthUser) {
		this.httpAuthUser = httpAuthUser;
	}

	public String getHttpAuthPass() {
		return httpAuthPass;
	}

	public void setHttpAuthPass(String httpAuthPass) {
		this.httpAuthPass = httpAuthPass;
	}

	public int getHttpTimeoutConnection() {
		return httpTimeoutConnection;
	}

	public void setHttpTimeoutConnection(int httpTimeoutConnection) {
		this.httpTimeoutConnection = httpTimeoutConnection;
	}

	public int getHttpTimeoutSocket() {
		return httpTimeoutSocket;
	}

	public void setHttpTimeoutSocket(int httpTimeoutSocket) {
		this.httpTimeoutSocket = httpTimeoutSocket;
	}

	public int getHttpTimeoutRetries() {
		return httpTimeoutRetries;
	}

	public void setHttpTimeoutRetries(int httpTimeoutRetries) {
		this.httpTimeoutRetries = httpTimeoutRetries;
	}

	public boolean isTrackEnabled() {
		return trackEnabled;
	}

	public void setTrackEnabled(boolean trackEnabled) {
		this.trackEnabled = trackEnabled;
	}

	public boolean isShareByEmailEnabled() {
		return shareByEmailEnabled;
	}

	public void setShareByEmailEnabled(boolean shareByEmailEnabled) {
		this.shareByEmailEnabled = shareByEmailEnabled;
	}

	public boolean isShareByTwitterEnabled() {
		return shareByTwitterEnabled;
	}

	public void setShareByTwitterEnabled(boolean shareByTwitterEnabled) {
		this.shareByTwitterEnabled = shareByTwitterEnabled;
	}

	public boolean isShareByFacebookEnabled() {
		return shareByFacebookEnabled;
	}

	public void setShareByFacebookEnabled(boolean shareByFacebookEnabled) {
		this.shareByFacebookEnabled = shareByFacebookEnabled;
	}

	public String getShareByEmailMessage() {
		return shareByEmailMessage;
	}

	public void setShareByEmailMessage(String shareByEmailMessage) {
		this.shareByEmailMessage = shareByEmailMessage;
	}

	public String getShareByTwitterMessage() {
		return shareByTwitterMessage;
	}

	public void setShareByTwitterMessage(String shareByTwitterMessage) {
		this.shareByTwitterMessage = shareByTwitterMessage;
	}

	public String getShareByFacebookMessage() {
		return shareByFacebookMessage;
	}

	public void setShareByFacebookMessage(String shareByFacebookMessage) {
		this.shareByFacebookMessage = shareByFacebookMessage;
	}

	public boolean isSearchButtonEnabled() {
		return searchButtonEnabled;
	}

	public void setSearchButtonEnabled(boolean searchButtonEnabled) {
		this.searchButtonEnabled = searchButtonEnabled;
	}

	public boolean isRefreshButtonEnabled() {
		return refreshButtonEnabled;
	}

	public void setRefreshButtonEnabled(boolean refreshButtonEnabled) {
		this.refreshButtonEnabled = refreshButtonEnabled;
	}

	public boolean isInfoButtonEnabled() {
		return infoButtonEnabled;
	}

	public void setInfoButtonEnabled(boolean infoButtonEnabled) {
		this.infoButtonEnabled = infoButtonEnabled;
	}

	public boolean isPreferencesButtonEnabled() {
		return preferencesButtonEnabled;
	}

	public void setPreferencesButtonEnabled(boolean preferencesButtonEnabled) {
		this.preferencesButtonEnabled = preferencesButtonEnabled;
	}

	public boolean isSearchButtonAsAction() {
		return searchButtonAsAction;
	}

	public void setSearchButtonAsAction(boolean searchButtonAsAction) {
		this.searchButtonAsAction = searchButtonAsAction;
	}

	public boolean isRefreshButtonAsAction() {
		return refreshButtonAsAction;
	}

	public void setRefreshButtonAsAction(boolean refreshButtonAsAction) {
		this.refreshButtonAsAction = refreshButtonAsAction;
	}

	public boolean isInfoButtonAsAction() {
		return infoButtonAsAction;
	}

	public void setInfoButtonAsAction(boolean infoButtonAsAction) {
		this.infoButtonAsAction = infoButtonAsAction;
	}

	public boolean isPreferencesButtonAsAction() {
		return preferencesButtonAsAction;
	}

	public void setPreferencesButtonAsAction(boolean preferencesButtonAsAction) {
		this.preferencesButtonAsAction = preferencesButtonAsAction;
	}

	public RelativeLayout getTitleViewBar() {
		return titleViewBar;
	}

	public void setTitleViewBar(RelativeLayout titleViewBar) {
		this.titleViewBar = titleViewBar;
	}

	public TextView getTitleViewLabel() {
		return titleViewLabel;
	}

	public void setTitleViewLabel(TextView titleViewLabel) {
		this.titleViewLabel = titleViewLabel;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isShowTitleView() {
		return showTitleView;
	}

	public void setShowTitleView(boolean showTitleView) {
		this.showTitleView = showTitleView;
	}
	/**
	 * In seconds; read at each onResume.
	 */
	public int getAutoRefreshInterval() {
		return autoRefreshInterval;
	}
	/**
	 * Takes effect at the next onResume, which is where ticks are scheduled.
	 */
	public void setAutoRefreshInterval(int autoRefreshInterval) {
		this.autoRefreshInterval = autoRefreshInterval;
	}
	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Drawable getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(Drawable backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getParentTab() {
		return parentTab;
	}
	public void setParentTab(String parentTab) {
		this.parentTab = parentTab;
	}

	public String getParentTabLabel() {
		return parentTabLabel;
	}

	public void setParentTabLabel(String parentTabLabel) {
		this.parentTabLabel = parentTabLabel;
	}

	public String getViewFragmentTargetTag() {
		return viewFragmentTargetTag;
	}

	public void setViewFragmentTargetTag(String viewFragmentTargetTag) {
		this.viewFragmentTargetTag = viewFragmentTargetTag;
	}

	public OnFragmentResumeListener getListener() {
		return listener;
	}

	/**
	 * The listener is notified at the end of each onResume.
	 */
	public void setListener(OnFragmentResumeListener listener) {
		this.listener = listener;
	}

	public boolean isInitiallyHidden() {
		return initiallyHidden;
	}

	public void setInitiallyHidden(boolean initiallyHidden) {
		this.initiallyHidden = initiallyHidden;
	}

	public int getTargetView() {
		return targetView;
	}

	/**
	 * Also restored from saved state in onCreate.
	 */
	public void setTargetView(int targetView) {
		this.targetView = targetView;
	}

	public String getParentFragmentTag() {
		return parentFragmentTag;
	}

	/**
	 * Must be set before onCreate for the composite check to see it; openViewFragment sets it
	 * before commit.
	 */
	public void setParentFragmentTag(String parentFragmentTag) {
		this.parentFragmentTag = parentFragmentTag;
	}
	public Typeface getAppTypeface(){
		return getApplication().getAppTypeFace(); 
	}

	/**
	 * Loads the font file from assets when titleViewTextFont is set, otherwise uses the
	 * application typeface. A RuntimeException, for example when the asset cannot be loaded, is
	 * ignored and leaves the cache null, so the next call tries again.
	 */
	public Typeface getTitleViewTextFontType() {
		if(titleViewTextFontType == null){
			try{
				titleViewTextFontType	= this.titleViewTextFont!=null?Typeface.createFromAsset(getActivityContainer().getAssets(), titleViewTextFont):getAppTypeface();
			}catch(RuntimeException e){

			}


		}

		return titleViewTextFontType;
	}

	public String getTitleViewTextFont() {
		return titleViewTextFont;
	}

	public void setTitleViewTextFont(String titleViewTextFont) {
		this.titleViewTextFont = titleViewTextFont;
	}

	/**
	 * Layout inflated by onCreateView; subclasses override it. The title_bar and title_bar_text
	 * ids are optional.
	 */
	protected int getViewLayout() {
		return R.layout.li_view_fragment;
	}

	public int getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}

	public boolean isShowNavigationBar() {
		return showNavigationBar;
	}

	/**
	 * Read by drawNavigationBar and, on older platforms, by onActivityCreated.
	 */
	public void setShowNavigationBar(boolean showNavigationBar) {
		this.showNavigationBar = showNavigationBar;
	}

	public int getNavigationBarBackgroundColor() {
		return navigationBarBackgroundColor;
	}

	public void setNavigationBarBackgroundColor(int navigationBarBackgroundColor) {
		this.navigationBarBackgroundColor = navigationBarBackgroundColor;
	}

	public int getNavigationBarHeight() {
		return navigationBarHeight;
	}

	public void setNavigationBarHeight(int navigationBarHeight) {
		this.navigationBarHeight = navigationBarHeight;
	}

	public boolean isShowNavigationBarTitle() {
		return showNavigationBarTitle;
	}

	public void setShowNavigationBarTitle(boolean showNavigationBarTitle) {
		this.showNavigationBarTitle = showNavigationBarTitle;
	}

	public Drawable getNavigationBarTitleImage() {
		return navigationBarTitleImage;
	}

	public void setNavigationBarTitleImage(Drawable navigationBarTitleImage) {
		this.navigationBarTitleImage = navigationBarTitleImage;
	}

	public Drawable getNavigationBarBackgroundImage() {
		return navigationBarBackgroundImage;
	}

	public void setNavigationBarBackgroundImage(
			Drawable navigationBarBackgroundImage) {
		this.navigationBarBackgroundImage = navigationBarBackgroundImage;
	}

	public boolean isShowNavigationBarIconImage() {
		return showNavigationBarIconImage;
	}

	public void setShowNavigationBarIconImage(boolean showNavigationBarIconImage) {
		this.showNavigationBarIconImage = showNavigationBarIconImage;
	}

	public Drawable getNavigationBarIconImage() {
		return navigationBarIconImage;
	}

	public void setNavigationBarIconImage(Drawable navigationBarIconImage) {
		this.navigationBarIconImage = navigationBarIconImage;
	}

	public int getNavigationBarIconWidth() {
		return navigationBarIconWidth;
	}

	public void setNavigationBarIconWidth(int navigationBarIconWidth) {
		this.navigationBarIconWidth = navigationBarIconWidth;
	}

	public String getNavigationBarTitle() {
		return navigationBarTitle;
	}

	public void setNavigationBarTitle(String navigationBarTitle) {
		this.navigationBarTitle = navigationBarTitle;
	}

	public boolean isShowUpNavigationBarIconImage() {
		return showUpNavigationBarIconImage;
	}

	public void setShowUpNavigationBarIconImage(boolean showUpNavigationBarIconImage) {
		this.showUpNavigationBarIconImage = showUpNavigationBarIconImage;
	}

	/**
	 * Replaces the cached typeface, so the lazy asset load in the getter is skipped while it is
	 * non-null.
	 */
	public void setTitleViewTextFontType(Typeface titleViewTextFontType) {
		this.titleViewTextFontType = titleViewTextFontType;
	}

	public String getSearchViewName() {
		return searchViewName;
	}

	public void setSearchViewName(String searchViewName) {
		this.searchViewName = searchViewName;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}


	public int getViewAnimationIn() {
		return viewAnimationIn;
	}

	public void setViewAnimationIn(int viewAnimationIn) {
		this.viewAnimationIn = viewAnimationIn;
	}

	public int getViewAnimationOut() {
		return viewAnimationOut;
	}

	public void setViewAnimationOut(int viewAnimationOut) {
		this.viewAnimationOut = viewAnimationOut;
	}

	public boolean isShareButtonAsAction() {
		return shareButtonAsAction;
	}

	public void setShareButtonAsAction(boolean shareButtonAsAction) {
		this.shareButtonAsAction = shareButtonAsAction;
	}

}
