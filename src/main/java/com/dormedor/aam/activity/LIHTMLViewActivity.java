package com.dormedor.aam.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.adapter.LIPagerAdapter;
import com.dormedor.aam.services.manager.LIResourceManager;
import com.dormedor.aam.services.provider.ILIPagerSlideshowProvider;
import com.dormedor.aam.util.LIProgressDialog;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This base class can be used as entry point for HTML viewer or to view URLs
 * inside the application. Also can be used to add HTML activities to the
 * catalog.<br/>
 * Identifier: <b>".activity.LIHTMLViewActivity"</b><br/>
 * Required attributes:<br/>
 * <li>"source": URL or path (relative to bundle or result, for example:
 * my_file.html)</li>
 * <p>
 * Optional attributes:<br/>
 * <li>"htmlBaseUrl": (String), used to fix links inside HTML. Must be an URL
 * base address</li> <li>
 * "linkBehaviour": (int) Indicate what URLs do using inside HTML code:
 * <ul>
 * <li>
 * {@link LIHTMLViewActivity#LINK_BROWSER}: URLs are opened with default
 * browser</li>
 * <li>
 * {@link LIHTMLViewActivity#LINK_SELF}: URLs will be opened in the same
 * activity, replacing current content</li>
 * <li>
 * {@link LIHTMLViewActivity#LINK_BLANK}: URLs are opened in a new instance of
 * this activity</li>
 * </ul>
 * </li> <li>
 * "disableHardwareAcceleration": (boolean) if hardware acceleration Android
 * implementation matches for 11 (3.0) or more API version, this property
 * prevents hardware acceleration</li> <li>
 * "loadingLabelColor": (int) color for loading label while wait for HTML render
 * </li> <li>
 * "resizeFontEnabled": (boolean) for enables font resizing support inside WEB
 * view </li> <li>
 * "resizeFontButtonAsAction": (boolean) if font resize control is enable, this
 * property indicate to show this control as item menu option or action button,
 * if Android HONEYCOMB or above, action bar must be enable</li> <li>
 * "zoomControls": (boolean) for show built in zoom controls</li>
 * </p>
 */
public class LIHTMLViewActivity extends LIFragment {
	
	public static final String TYPE = ".activity.LIHTMLViewActivity";
	
	// TAG used for loggin actions
	public static final String CLASSTAG = LIHTMLViewActivity.class
			.getSimpleName();
	
	/**
	 * Indicate to open links TO default application browser (if no URL
	 * handler, then not open)
	 */
	public static final int LINK_BROWSER = 0;
	/**
	 * Indicate to open links IN THE SAME activity (HTML code in this activity
	 * gets replaced with new HTML)
	 */
	public static final int LINK_SELF = 1;
	/**
	 * Indicate to open links IN A NEW INSTANCE of this activity
	 */
	public static final int LINK_BLANK = 2;
	private static final int INIT_PROGRESS_VALUE = 0;
	
	// =========================================================
	//
	// INTERNAL METHODS AND CLICK LISTENERS
	//
	// =========================================================
	protected static final String HTML_APP_SCHEME = "iam";
	
	/* Root tag function names */
	protected static final String HTML_FUNC_OP = "operation";
	protected static final String HTML_FUNC_VIEW = "view";
	protected static final String HTML_FUNC_TAB = "tab";
	
	/* Share function names */
	protected static final String HTML_FUNC_SHARE = "share";
	protected static final String HTML_FUNC_SHARE_EMAIL = "shareByEmail";
	protected static final String HTML_FUNC_SHARE_TWITTER = "shareByTwitter";
	protected static final String HTML_FUNC_SHARE_FACEBOOK = "shareByFacebook";
	
	// HTML View params (inside function)
	protected static final String HTML_FUNC_VIEW_PARAM_NAME = "name";
	protected static final String HTML_FUNC_VIEW_PARAM_TITLE = "title";
	protected static final String HTML_FUNC_VIEW_PARAM_SOURCE = "source";
	
	// HTML Tab function params
	protected static final String HTML_FUNC_TAB_PARAM_INDEX = "index";
	
	// HTML Dialog params (inside function)
	protected static final String HTML_FUNC_OP_PARAM_DIALOG = "dialog";
	
	// HTML Button params (inside function)
	protected static final String HTML_FUNC_OP_PARAM_BUTTON = "button";
	
	// Link behaviour indicator
	protected int linkBehaviour;
	/**
	 * Order matters: resizeFont cycles through these entries, and index 0 is the size it resets
	 * to.
	 */
	protected WebSettings.TextSize[] sizes = {
			WebSettings.TextSize.NORMAL, WebSettings.TextSize.LARGER,
			WebSettings.TextSize.LARGEST
	};
	// Optional color for load label while waiting for HTML finish loading
	protected int loadingLabelColor;
	// Optional URL base for fix links inside HTML code
	protected String htmlBaseUrl;
	protected LIPagerAdapter pagerAdapter;
	protected ViewPager viewPager;
	
	/* Controls for resize font support */
	private boolean resizeFontEnabled;
	private boolean resizeFontButtonAsAction;
	private RelativeLayout rootView;
	private RelativeLayout webViewContainer;
	private boolean zoomControls;
	
	public LIHTMLViewActivity() {
		super();
	}
	
	@Override
	protected int getViewLayout() {
		return R.layout.li_slideshow_html_view_activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		RelativeLayout result = null;
		
		if (container != null) {
			// When there is no container the method returns null. getView() is then null, and
			// initViewPagerAdapter does nothing.
			rootView = (RelativeLayout) inflater.inflate(getViewLayout(), null);
			viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
			initCommonViews(rootView);
			result = rootView;
		}
		
		return result;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(CLASSTAG, "PAGER: onActivityCreated()");
		initViewPagerAdapter();
	}
	
	@Override
	public void onResume() {
		Log.d(CLASSTAG, "PAGER: onResume()");
		super.onResume();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismiss the dialog so it is not left showing after its fragment is gone.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (viewPager != null) {
			
			// Each container is emptied before its WebView is destroyed, because WebView.destroy()
			// must be called only after the WebView has been removed from the view hierarchy.
			for (int i = 0; i < viewPager.getChildCount(); i++) {
				
				ViewGroup view = (ViewGroup) viewPager.getChildAt(i);
				WebView webView = (WebView) view.findViewById(R.id.view_webView);
				
				view.removeAllViews();
				
				if (webView != null) {
					Log.d(CLASSTAG, "webView(" + i + ") was destroyed!");
					webView.destroy();
				}
				
			}
			viewPager.removeAllViews();
		}
		
		if (rootView != null) {
			rootView.removeAllViews();
		}
		
		// After this, refresh() and resizeFont() must not run, since they dereference viewPager.
		// isViewPagerAdapterPrepare() then returns false.
		viewPager = null;
		rootView = null;
		
	}
	
	@Override
	public void refresh() {
		super.refresh();
		// Reloads the current page and shows the progress bar at 0 % again.
		this.refresh(true);
	}
	
	/**
	 * Override to show resize font control inside menu in WEB view. Checks
	 * WEB.. and properties to show as action or inside option menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (isResizeFontEnabled()) {
			Log.d(CLASSTAG, "resize button is enabled - " + getViewDefinition().getName());
			// The action-style icon is used when the button is shown in the action bar, the menu
			// icon otherwise.
			showMenuButton(menu, R.id.menu_resize, isResizeFontButtonAsAction() ? R.drawable.ic_action_resize : R.drawable.ic_menu_resize, R.string.menu_resize, isResizeFontButtonAsAction());
		} else {
			Log.d(CLASSTAG, "resize button is disable - " + getViewDefinition().getName());
			hideMenuButton(menu, R.id.menu_resize);
		}
	}
	
	// =========================================================
	//
	// MENU AND ACTION BUTTON EVENT HANDLERS
	//
	// =========================================================
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each press moves the text one step through sizes.
		if (item.getItemId() == R.id.menu_resize) {
			resizeFont();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	// =========================================================
	//
	// WEB HTML PAGER ADAPTER
	//
	// =========================================================
	
	/**
	 * WebView for HTML management
	 */
	protected void initViewPagerAdapter() {
		// By default the pager holds a single page.
		initViewPagerAdapter(1);
	}
	
	// TODO: Define rendering of HTML when you slide between items
	public void initViewPagerAdapter(int elements) {
		// Runs only once onCreateView has returned a view, since viewPager is set there.
		if (getView() != null) {
			
			Log.d(CLASSTAG, "PAGER: initViewPagerAdapter(" + elements + ") ");
			pagerAdapter = new LIPagerAdapter(elements);
			
			pagerAdapter.setPagerHandler(new ILIPagerSlideshowProvider() {
				
				@Override
				public View makeView() {
					
					Log.d(CLASSTAG, "PAGER: initViewPagerAdapter - makeView ");
					
					// Attach a web view to pager
					webViewContainer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.li_html_view_activity, null);
					
					// The application context means the WebView keeps no reference to the
					// activity.
					WebView webView = new WebView(getActivity().getApplicationContext());
					webView.setId(R.id.view_webView);
					// Kept hidden until onProgressChanged reaches 100.
					webView.setVisibility(View.GONE);
					webViewContainer.addView(webView);
					
					return webViewContainer;
					
				}
				
				@SuppressLint("NewApi")
				@Override
				public void initView(View htmlView) {
					
					Log.d(CLASSTAG, "PAGER: initViewPagerAdapter - initView ");
					
					RelativeLayout progressContainer = (RelativeLayout) htmlView.findViewById(R.id.progressbar_container);
					ProgressBar progressBar = (ProgressBar) progressContainer.findViewById(R.id.progressbar_html);
					TextView progress = (TextView) progressContainer.findViewById(R.id.bar_progress);
					WebView webView = (WebView) htmlView.findViewById(R.id.view_webView);
					
					// Prepare progress bar and text views
					progressContainer.setVisibility(View.VISIBLE);
					progressBar.setProgress(INIT_PROGRESS_VALUE);
					progress.setText(INIT_PROGRESS_VALUE + " %");
					if (LIUtils.hasValue(getLoadingLabelColor())) {
						progress.setTextColor(getLoadingLabelColor());
					}
					
					webView.setVisibility(View.GONE);
					webView.setBackgroundColor(getBackgroundColor());
					webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webView.getSettings().setAllowFileAccess(true);
					webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					CookieManager.getInstance().setAcceptCookie(true);
					webView.getSettings().setBuiltInZoomControls(zoomControls);
					webView.setWebViewClient(webviewClient);
					webView.setWebChromeClient(webChromeClient);
					
					/* If has property, disable hardware acceleration */
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {/* HWA supported */
						if (isHardwareDisabled()) {
							webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						}
					}
					
					// Every page built by initView starts at NORMAL, so a size chosen with
					// resizeFont is not carried over to pages built later.
					setSizeNormal(webView);
					
				}
				
				@Override
				public void loadView(View htmlView, int index) {
					
					Log.d(CLASSTAG, "PAGER: initViewPagerAdapter - loadView " + index);
					
					downloadHTML(htmlView, index);
					
				}
				
			});
			
			// Load pager
			viewPager.setAdapter(pagerAdapter);
		}
	}
	
	/**
	 * True only while the pager exists and has been given the adapter.
	 */
	public boolean isViewPagerAdapterPrepare() {
		return pagerAdapter != null && viewPager != null && viewPager.getAdapter() != null;
	}
	
	/**
	 * Start to download HTML page
	 */
	protected void downloadHTML(View view) {
		Log.d(CLASSTAG, "downloadHTML(view)");
		// Without an index, 1 is passed. downloadHTML itself does not use the index.
		downloadHTML(view, 1);
	}
	
	protected void downloadHTML(View view, int index) {
		
		final String source = getSource();
		
		RelativeLayout progressContainer = (RelativeLayout) view.findViewById(R.id.progressbar_container);
		final WebView webView = (WebView) view.findViewById(R.id.view_webView);
		
		// With no source nothing is loaded, so progress would never reach 100. Show the empty
		// WebView at once instead.
		if (!LIUtils.hasValue(source)) {
			progressContainer.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			
			// Posting runs the load on the UI thread through the view's queue. If the view is not
			// yet attached, the load waits until it is.
			webView.post(new Runnable() {
				@Override
				public void run() {
					
					// Anything that is not a URL is treated as a file name and read through
					// LIResourceManager.
					if (LIUtils.isURL(source)) {
						
						webView.loadUrl(source);
						
					} else {
						
						// Set static base URL or file base if null
						String baseURL = LIUtils.hasValue(htmlBaseUrl) ? htmlBaseUrl
								: "file:///android_asset/";
						webView.loadDataWithBaseURL(baseURL,
								LIResourceManager.getContentFile(
										getActivityContainer(), source),
								"text/html", "utf-8", "");
						
					}
					
				}
			});
		}
		
	}
	
	/**
	 * Reload HTML page (can show "Loading ..." message and waiting for more
	 * time)
	 */
	private void refresh(boolean showLoadingDialog) {
		
		// The page position comes from getItemSelected(). This requires viewPager and its adapter,
		// so it is only valid between onActivityCreated and onDestroy.
		int pos = ((LIPagerAdapter) viewPager.getAdapter()).getRealPosition(getItemSelected());
		View view = viewPager.getChildAt(pos);
		
		if (showLoadingDialog) {
			RelativeLayout progressContainer = (RelativeLayout) ((RelativeLayout) view).getChildAt(0);
			WebView webView = (WebView) ((RelativeLayout) view).getChildAt(1);
			// Set progress to 0
			TextView progress = (TextView) progressContainer.getChildAt(1);
			progress.setText("0 %");
			
			// Show progress and hide web view
			progressContainer.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		Log.d(CLASSTAG, "downloadHTML refresh");
		// The index is passed along, but the load always uses getSource().
		downloadHTML(view, getItemSelected());
	}
	
	// =========================================================
	//
	// SHARE SUPPORT
	//
	// =========================================================
	protected boolean handleIAMRequest(Uri uri) {
		if (HTML_FUNC_TAB.equalsIgnoreCase(uri.getHost())) {
			return handleIAMTabRequest(uri);
		} else if (HTML_FUNC_VIEW.equalsIgnoreCase(uri.getHost())) {
			return handleIAMViewRequest(uri);
		} else if (HTML_FUNC_SHARE.equalsIgnoreCase(uri.getHost())
				|| HTML_FUNC_SHARE_EMAIL.equalsIgnoreCase(uri.getHost())
				|| HTML_FUNC_SHARE_TWITTER.equalsIgnoreCase(uri.getHost())
				|| HTML_FUNC_SHARE_FACEBOOK.equalsIgnoreCase(uri.getHost())) {
			return handleIAMShareRequest(uri);
		} else if (HTML_FUNC_OP.equalsIgnoreCase(uri.getHost())) {
			return handleIAMOperationRequest(uri);
		} else {
			return false;
		}
	}
	
	/**
	 * Nothing to do, but can be for sub-classes <br/>
	 * Still no in use!!
	 */
	protected boolean handleIAMTabRequest(Uri uri) {
		// NOTHING TO DO BY DEFAULT!
		return true;
	}
	
	/**
	 * Open another content view inside container activity <br/>
	 * Parameter names in function are those defined in:
	 * {@link LIHTMLViewActivity#HTML_FUNC_VIEW_PARAM_NAME} and
	 * {@link LIHTMLViewActivity#HTML_FUNC_VIEW_PARAM_SOURCE}
	 */
	protected boolean handleIAMViewRequest(Uri uri) {
		
		// Missing query parameters are passed on as null.
		getActivityContainer().openViewActivity(uri.getQueryParameter(HTML_FUNC_VIEW_PARAM_NAME), uri.getQueryParameter(HTML_FUNC_VIEW_PARAM_SOURCE), uri.getQueryParameter(HTML_FUNC_VIEW_PARAM_TITLE), LIUtils.getParams(uri));
		
		return true;
	}
	
	/**
	 * Call default share method from application <br/>
	 * Parameter names in function are those defined in:
	 * {@link LIHTMLViewActivity#HTML_FUNC_SHARE_EMAIL},
	 * {@link LIHTMLViewActivity#HTML_FUNC_SHARE_TWITTER} and
	 * "{@link LIHTMLViewActivity#HTML_FUNC_SHARE} can be used to open on
	 * social netowrks will be shown for selection.
	 */
	protected boolean handleIAMShareRequest(Uri uri) {
		
		// Retrieve current source document as URL string
		LIUtils.share(getActivityContainer(), getSource());
		// Every share host shares the current source, so the query parameters are not read.
		return true;
		
	}
	
	private LIProgressDialog dialog = null;
	
	/**
	 * Used to get additional operations from another layer or params<br/>
	 * Possible parameter names (inside function) are those defined in:
	 * {@link LIHTMLViewActivity#HTML_FUNC_OP_PARAM_BUTTON} and
	 * {@link LIHTMLViewActivity#HTML_FUNC_OP_PARAM_DIALOG}<br/>
	 * <b>"button"</b> function can be valued as:
	 * <ul>
	 * <li>
	 * <b>back</b> to force back action in container activty</li>
	 * <li>
	 * <b>exit</b> to force close actual container</li>
	 * <li>
	 * <b>none</b> as default operation, it is called when none of other options
	 * are called</li>
	 * </ul>
	 * <br/>
	 * <b>"dialog"</b> function can be valued as:
	 * <ul>
	 * <li>
	 * <b>show</b> to force show progress dialog (cannot be hidden by user until
	 * "hide" operation is send)</li>
	 * <li>
	 * <b>hide</b> to hide last showed progress dialog</li>
	 * </ul>
	 * <b>none</b> as default operation, it is called when none of other options
	 * are called
	 */
	protected boolean handleIAMOperationRequest(Uri uri) {
		
		boolean handled = true;
		
		// The button parameter is checked before dialog. A URI with both "button=back" and
		// "dialog=show" only performs the back action. Values are compared case-sensitively.
		if (uri.getQueryParameter(HTML_FUNC_OP_PARAM_BUTTON) != null && uri.getQueryParameter(HTML_FUNC_OP_PARAM_BUTTON).equals("back")) {
			getActivityContainer().onBackPressed();
		} else if (uri.getQueryParameter(HTML_FUNC_OP_PARAM_BUTTON) != null && uri.getQueryParameter(HTML_FUNC_OP_PARAM_BUTTON).equals("exit")) {
			getActivityContainer().finish();
		} else if (uri.getQueryParameter(HTML_FUNC_OP_PARAM_DIALOG) != null && uri.getQueryParameter(HTML_FUNC_OP_PARAM_DIALOG).equals("show")) {
			// Dismiss any dialog already shown, so that only one dialog is referenced and later
			// dismissed by "hide" or onDestroy.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = LIProgressDialog.show(getActivityContainer(), getResources().getString(R.string.loading), "", false, true, null);
		} else if (uri.getQueryParameter(HTML_FUNC_OP_PARAM_DIALOG) != null && uri.getQueryParameter(HTML_FUNC_OP_PARAM_DIALOG).equals("hide")) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} else {
			handled = false;
		}
		return handled;
	}
	
	// =========================================================
	//
	// YOUTUBE SUPPORT
	//
	// =========================================================
	
	/**
	 * Method for support Youtube video playing inside WEB view<br/>
	 * Call this method only if YOUTUBE URI is detected inside WEB view!
	 *
	 * @param uri Must be an Youtube video URI!!
	 *
	 * @return True if Youtube is supported by handler (default is Youtube
	 * application), else WEB view continue loading URI (as another link)
	 */
	protected boolean handleYoutubeRequest(Uri uri) {
		
		boolean handled = true;
		
		if (uri.toString().startsWith("http://www.youtube.com")) {
			
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			
		} else if (uri.toString().startsWith("vnd.youtube:")) {
			
			String videoId;
			Pattern pattern = Pattern.compile("vnd.youtube:(.*)");
			Matcher matcher = pattern.matcher(uri.toString());
			
			if (matcher.find()) {
				
				videoId = matcher.group(1);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.youtube.com/v/%s", videoId))));
				
			}
			
		} else {
			handled = false;
		}
		
		return handled;
	}
	
	// =========================================================
	//
	// FONT RESIZE SUPPORT
	//
	// =========================================================
	
	protected void setSizeNormal(WebView webview) {
		
		// Text size is only written when it differs from NORMAL.
		if (!webview.getSettings().getTextSize().equals(sizes[0])) {
			webview.getSettings().setTextSize(sizes[0]);
		}
		
	}
	
	/**
	 * Implementation of resize action. Resize for normal, larger and larger
	 * size. If last size is reached, default size will be set
	 */
	protected void resizeFont() {
		
		int pos = ((LIPagerAdapter) viewPager.getAdapter()).getRealPosition(getItemSelected());
		
		// Assumes child 0 of the page container is the progress container and child 1 is the
		// WebView. That is the order makeView builds when its inflated layout holds one child,
		// because the WebView is added last.
		WebView webView = (WebView) ((RelativeLayout) viewPager.getChildAt(pos)).getChildAt(1);
		WebSettings webSettings = webView.getSettings();
		
		for (int i = 0; i < sizes.length; i++) {
			if (sizes[i].equals(webSettings.getTextSize())) {
				// Steps through sizes in order and wraps to the first: NORMAL to LARGER, LARGER to
				// LARGEST, LARGEST back to NORMAL. The literal 2 is the last index of the
				// three-entry sizes array and must change with it. If the current size is not in
				// sizes, nothing matches and the size stays as it is.
				webSettings.setTextSize(sizes[(i < 2) ? i + 1 : 0]);
				break;
			}
		}
		
	}
	
	private WebViewClient webviewClient = new WebViewClient() {
		
		/*
		 * For Android API version 11 or more
		 */
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Stored credentials go only to the host of the source or of htmlBaseUrl. Other hosts
			// get the default WebViewClient handling.
			if (isConfiguredHost(host)) {
				handler.proceed(getHttpAuthUser(), getHttpAuthPass());
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(".activity.LIHTMLViewActivity", "onReceivedError :: errorCode: " + errorCode + ", desc: " + description + ", url: " + failingUrl);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return LIHTMLViewActivity.this.shouldOverrideUrlLoading(view, url);
		}
		
	};
	private WebChromeClient webChromeClient = new WebChromeClient() {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			RelativeLayout progressContainer;
			
			// TODO: Can be moved to WEB view container (for prepare layout)
			if (view != null) {
				
				// The WebView normally sits in the container built by makeView. If it has no
				// RelativeLayout parent, this falls back to webViewContainer, which is the
				// container most recently built by makeView.
				if (view.getParent() != null && view.getParent() instanceof RelativeLayout) {
					progressContainer = (RelativeLayout) ((RelativeLayout) view.getParent()).findViewById(R.id.progressbar_container);
				} else {
					progressContainer = (RelativeLayout) webViewContainer.findViewById(R.id.progressbar_container);
				}
				
				ProgressBar progressBar = (ProgressBar) progressContainer.findViewById(R.id.progressbar_html);
				TextView progress = (TextView) progressContainer.findViewById(R.id.bar_progress);
				progressBar.setProgress(newProgress);
				
				progress.setText(newProgress + " %");
				// Pages stay hidden behind the progress bar until loading reports 100. Only then
				// is the WebView shown.
				if (newProgress == 100) {
					progressContainer.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
	};
	
	/**
	 * Returning true means the app handled the link and the WebView must not load it. Returning
	 * false lets the WebView load it. The checks run in order: "iam" requests, then YouTube, then
	 * file links kept inside the WebView, and only then linkBehaviour.
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;
		Log.d(".activity.LIHTMLViewActivity", "shouldOverrideUrlLoading: " + url);
		
		Uri uri = Uri.parse(url);
		// If "iam" scheme, this is an application request!
		if (HTML_APP_SCHEME.equalsIgnoreCase(uri.getScheme())) {
			
			handled = handleIAMRequest(uri);
			
		} else if (url.startsWith("vnd.youtube:") || url.startsWith("http://www.youtube.com")) {
			/* Youtube videos */
			handled = handleYoutubeRequest(uri);
			
		} else if (url.startsWith("file")) {
			
			/* Those are internal links! */
			handled = false;
			
		} else {
			
			switch (linkBehaviour) {
			case LINK_BROWSER:
				
				// Open link
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					// No app handles the link: it is not opened
				}
				// This is true even when no app could open the link, so such a link is dropped.
				handled = true;
				
				break;
			case LINK_SELF:
				
				handled = false;
				break;

			case LINK_BLANK:
				
				// Replace activity and open URL (same behaviour as iam parser for view)
				getActivityContainer().openViewActivity("LIHTMLViewActivity", url);
				handled = true;
				
				break;
			// Unknown linkBehaviour values behave as LINK_SELF.
			default:
				
				// Open all links as LINK_SELF
				// NOTHING TO DO!
				handled = false;
				break;
			}
			
		}
		
		return handled;
	}
	
	public void setLinkBehaviour(int linkBehaviour) {
		this.linkBehaviour = linkBehaviour;
	}
	
	public int getLinkBehaviour() {
		return linkBehaviour;
	}
	
	public boolean isResizeFontEnabled() {
		return resizeFontEnabled;
	}
	
	public void setResizeFontEnabled(boolean resizeFontEnabled) {
		this.resizeFontEnabled = resizeFontEnabled;
	}
	
	public boolean isResizeFontButtonAsAction() {
		return resizeFontButtonAsAction;
	}
	
	public void setResizeFontButtonAsAction(boolean resizeFontButtonAsAction) {
		this.resizeFontButtonAsAction = resizeFontButtonAsAction;
	}
	
	public int getLoadingLabelColor() {
		return loadingLabelColor;
	}
	
	public void setLoadingLabelColor(int loadingLabelColor) {
		this.loadingLabelColor = loadingLabelColor;
	}
	
	/**
	 * Always 0 here, so refresh and resizeFont work on the first page. Subclasses with several
	 * pages return the selected one.
	 */
	public int getItemSelected() {
		
		return 0;
	}
	
	// =========================================================
	//
	// GETTER AND SETTER
	//
	// =========================================================
	
	public LIPagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}
	
	// =========================================================
	//
	// HELPER METHODS
	//
	// =========================================================
	
	/**
	 * ZOOM CONTROLS
	 */
	public boolean isZoomControls() {
		return zoomControls;
	}
	
	public void setZoomControls(boolean zoomControls) {
		this.zoomControls = zoomControls;
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	/* HARDWARE */
	private boolean hardwareDisabled = false;
	
	public boolean isHardwareDisabled() {
		return hardwareDisabled;
	}
	
	public void setHardwareDisabled(boolean hardwareDisabled) {
		this.hardwareDisabled = hardwareDisabled;
	}
	
	private boolean isConfiguredHost(String host) {
		if (host == null) {
			return false;
		}
		String source = getSource();
		// A relative file name such as "my_file.html" parses to a URI with a null host, so it
		// never matches.
		if (LIUtils.hasValue(source) && host.equalsIgnoreCase(Uri.parse(source).getHost())) {
			return true;
		}
		return LIUtils.hasValue(htmlBaseUrl) && host.equalsIgnoreCase(Uri.parse(htmlBaseUrl).getHost());
	}
	
	public String getHtmlBaseUrl() {
		return htmlBaseUrl;
	}
	
	public void setHtmlBaseUrl(String htmlBaseUrl) {
		this.htmlBaseUrl = htmlBaseUrl;
	}
	
}
