/*
 * A splash screen that fetches the app configuration through LIConfigManager and then, after a
 * delay from that configuration (3000 ms by default) or on a tap, starts the main activity given
 * by LIViewManager and finishes. Both config callbacks end in initSplash, where the
 * activityLaunched flag, guarded by launchLock, lets only one launch be scheduled per instance.
 * The flag is carried through saved state only when the splash is finishing, and pending launches
 * are removed from the handler on destroy and on back. A version label is shown only when Log.LOG
 * is set.
 */
package com.dormedor.aam.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.LIApplication;
import com.dormedor.aam.R;
import com.dormedor.aam.model.config.LIConfig;
import com.dormedor.aam.services.manager.LIConfigManager;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.services.provider.ILIConfigProvider;
import com.dormedor.aam.util.LIUtils;
import com.dormedor.aam.util.Log;

import java.net.URL;

public class LISplashActivity extends FragmentActivity {
	
	public static final String TYPE = ".activity.LISplashActivity";	
	
	private static final String CLASSTAG = LISplashActivity.class.getSimpleName();	

	/** Constant SPLASH_TIME. */
	public static int SPLASH_TIME = 3000;
	
	/** LaunchLock. */
	protected Object launchLock = new Object();	
	
	/** Activity launched. */
	protected boolean activityLaunched;

	/** Handler. */
	protected Handler handler = new Handler();
	
	/** Splash view. */
	protected RelativeLayout splashView;
	
	/** Version code view. */
	protected TextView versionCodeView;

	/** Start main activity runnable. */
	protected Runnable startMainActivity = new Runnable() {
		@Override
		public void run() {
			startMainActivityRun();
		}
	};

	/** OnClick listener splash view. */
	protected View.OnClickListener onClickSplash = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			handleOnClickSplash();
		}		
	};	
	
	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a splash that has already started the main view keeps its lock. A launch still
		// pending dies with this instance (onDestroy), so a recreated splash (after rotation, for
		// example) schedules its own.
		outState.putBoolean("activityLaunched", activityLaunched && isFinishing());		
	}	
		
	@Override
	public void onCreate(final Bundle savedInstanceState) {						
		super.onCreate(savedInstanceState);							
		if (savedInstanceState != null) {
			// A restored true makes initSplash skip scheduling another launch.
			activityLaunched = savedInstanceState.getBoolean("activityLaunched");													
		}
							
		// Runs before the layout is set, reading the configuration the application already holds.
		handleScreenOrientation();
						
		setContentView(R.layout.li_splash);			
		splashView = (RelativeLayout) findViewById(R.id.splash);
		versionCodeView = (TextView) findViewById(R.id.version_code);		
		
		LIConfigManager.getConfig(this, new ILIConfigProvider() {
			
			@Override
			public void configNoDownload() {			
				Log.d(CLASSTAG, "LIConfig(configNoDownload)");				
				initSplash();
			}			
			
			@Override
			public void configDataReady(LIConfig config,URL url) {			
				Log.d(CLASSTAG, "LIConfig(configDataReady) versionCode: " + config.getVersionCode());
				//Installed config
				((LIApplication) getApplication()).setConfig(config);
																
				initSplash();
			}
		});
				
	    if (versionCodeView != null) {
		    // With logging off the label is hidden instead.
		    if (Log.LOG) {
		    	String versionCode = ((LIApplication) getApplication()).getConfig().getVersionCode();
		    	versionCodeView.setText("APP Version: " + versionCode);
		    } else {
		    	versionCodeView.setVisibility(View.GONE);
		    }   
	    }    	
	}		
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(CLASSTAG, "onPause");	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(CLASSTAG, "onDestroy");
		// A launch still pending dies with this instance; a recreated splash schedules its own.
		handler.removeCallbacks(startMainActivity);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(CLASSTAG, "onBackPressed");
		// Cancels a pending launch so the main activity does not open after the user left.
		handler.removeCallbacks(startMainActivity);
	}	
	
	/**
	 * Init splash.
	 */
	protected void initSplash() {
		Log.d(CLASSTAG, "initSplash");
		//Verify if exist the lock in order to prevent launch multiple instance of the type main activity
		if (lockActivityLaunched()) {
			Log.d(CLASSTAG, "lockActivityLaunched");
			// The tap listener is attached only once the lock is taken, so taps before the config
			// arrives do nothing.
			clickListener();	
			prepareHandler();
		}
	}
	
	/**
	 * Click listener.
	 */
	protected void clickListener() {
		Log.d(CLASSTAG, "clickListener");
		splashView.setOnClickListener(onClickSplash);
	}
	
	/**
	 * Prepare handler.
	 */
	protected void prepareHandler() {
		Log.d(CLASSTAG, "prepareHandler");
		// The delay is in milliseconds.
		handler.postDelayed(startMainActivity, getSplashTime());
	}
	
	/**
	 * Start main activity.
	 */
	protected void startMainActivityRun() {
		Log.d(CLASSTAG, "startMainActivityRun");
		// Drops the delayed copy so a tap followed by the timer cannot launch twice; for example a
		// tap at 1 s runs this and removes the run due at 3 s.
		handler.removeCallbacks(startMainActivity);
		startMainActivity();		
	}	
	
	/**
	 * Gets the splash time.
	 * 
	 * @return the splash time
	 */
	public int getSplashTime() {
		LIConfig config = ((LIApplication) getApplication()).getConfig();										
		// A numeric string such as "1500" gives 1500 ms; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		return LIUtils.hasValue(config.getSplashTime()) ? Integer.parseInt(config.getSplashTime()) : LISplashActivity.SPLASH_TIME;
	}	
	
	/**
	 * Handle on click splash.
	 */
	protected void handleOnClickSplash() {				
		handler.post(startMainActivity);				
	}	
	
	protected void startMainActivity() {		
		final Intent intent = LIViewManager.getMainActivityView(this);		
		if (intent != null) {
			// NEW_TASK with CLEAR_TOP starts the main view without stacking it above an existing
			// copy in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
			final int animationIn = getViewAnimationIn();
			final int animationOut = getViewAnimationOut();
	        // A 0 from either getter keeps the default transition.
	        if(animationIn!=0 && animationOut!=0) {
	        	overridePendingTransition(animationIn,animationOut);        	
	        }
	        // The splash finishes so it is not left on the back stack.
	        finish();	        		        
		} else {
			// With no intent the splash stays on screen and the error is logged.
			Log.e(CLASSTAG, "Main view not found, check your app.xml");		
		}
	}	
		
	/**
	 * @return the in animation
	 */
	protected int getViewAnimationIn() {
		LIConfig config = ((LIApplication) getApplication()).getConfig();
								
		// A configured animation name is resolved to a resource id; otherwise view_fade_in is
		// used.
		return LIUtils.hasValue(config.getSplashViewAnimationIn()) ? LIUtils.getResourceID(getApplicationContext(), config.getSplashViewAnimationIn(), LIUtils.LIResourceType.ANIMATION) : R.anim.view_fade_in;				
	}
	
	/**
	 * @return the out animation
	 */
	protected int getViewAnimationOut() {
		LIConfig config = ((LIApplication) getApplication()).getConfig();
		
		return LIUtils.hasValue(config.getSplashViewAnimationOut()) ? LIUtils.getResourceID(getApplicationContext(), config.getSplashViewAnimationOut(), LIUtils.LIResourceType.ANIMATION) : R.anim.view_fade_out;	
	}	
	
	protected void handleScreenOrientation() {		
		final String screenOrientation = ((LIApplication) getApplication()).getConfig().getSplashScreenOrientation(this);						
		
		if (LIUtils.hasValue(screenOrientation)) {
			// When the orientation is undefined, any value but "landscape" forces portrait; when
			// portrait, any value but "portrait" forces landscape; otherwise only an exact
			// "portrait" or "landscape" applies. Example: currently portrait with "landscape"
			// configured requests landscape.
			final int value = getResources().getConfiguration().orientation;			 
			if (value == Configuration.ORIENTATION_UNDEFINED) {
				if (!screenOrientation.equals("landscape")) {				
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// The current Configuration object is also updated so later reads in this
					// activity see the requested orientation.
					getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;
				}			
			} else if (value == Configuration.ORIENTATION_PORTRAIT) {
				if (!screenOrientation.equals("portrait")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			} else {
				if (screenOrientation.equals("portrait")) {					
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
					getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;
				} else if (screenOrientation.equals("landscape")) {					
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
				}	
			}			
		}		
	}	
		
	/**
	 * This method is charge to prevent the Main Activity is not open many times.
	 * 
	 * @return true, if successful
	 */
	public boolean lockActivityLaunched() {
		// Synchronized so that of several callers only the first gets true; every later call
		// returns false.
		synchronized (launchLock) {
			if (!activityLaunched) {
				activityLaunched = true;
				return true;
			}
			return false;
		}
	}
}
