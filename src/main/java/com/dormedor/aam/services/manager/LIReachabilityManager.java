/*
 * Caches, in static fields shared by all callers, whether a Wi-Fi or mobile network is connected
 * or connecting. checkAvailability refreshes that flag from the system ConnectivityManager. The
 * no-argument isNetworkAvailable returns the last stored value, which stays false until a check
 * has run. The Wi-Fi test and getNetworkInfo query the active network fresh on each call.
 */
package com.dormedor.aam.services.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LIReachabilityManager {
	
	
	private static ConnectivityManager 	  cm 	  		 = null;
	private static boolean 	 		 	  available 	 = false;
	
	
	/**
	 * A null context or missing service leaves the previous value unchanged.
	 */
	public static void checkAvailability(Context context) {
		if (context != null) {
			LIReachabilityManager.cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if (LIReachabilityManager.cm != null) {
				LIReachabilityManager.available  = 	(LIReachabilityManager.cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && 
					 								 LIReachabilityManager.cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting() == true) ||
					 								(LIReachabilityManager.cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && 
					 								 LIReachabilityManager.cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting() == true);
			}
		}
	}
	
	
	public static boolean isNetworkAvailable(Context context) {
		LIReachabilityManager.checkAvailability(context);
		
		return LIReachabilityManager.isNetworkAvailable();
	}
	
	
	public static boolean isNetworkAvailable() {
		return LIReachabilityManager.available;
	}
	
	
	/**
	 * True only when the active network's type is Wi-Fi; no active network gives false.
	 */
	public static boolean isWifiConnection(Context context) {
		boolean result 	 = false;
		NetworkInfo info = LIReachabilityManager.getNetworkInfo(context);
		
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				result = true;
			}
			else {
				result = false;
			}
		}
		
		return result;
	}
	
	
	public static NetworkInfo getNetworkInfo(Context context) {
		NetworkInfo 		info = null;
		ConnectivityManager cm   = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (cm != null) {
			info = cm.getActiveNetworkInfo();
		}
		
		return info;
	}
	
}
