/*
 * Base service that keeps a static reference to the running instance and posts status-bar
 * notifications for it. Every showNotification overload resolves resource ids to strings and
 * funnels into the four-argument form. That form builds the notification, lets a subclass supply a
 * custom view, and posts it under the id from getNotificationLayout. Because one id is used
 * throughout, each notification replaces the previous one, and onDestroy cancels it. Subclasses
 * plug in through startWorking, setCustomView, getPendingIntent and getNotificationLayout.
 */
package com.dormedor.aam.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dormedor.aam.R;
import com.dormedor.aam.services.manager.LIViewManager;
import com.dormedor.aam.util.Log;

public class LINotificationService extends Service {

	protected static final String CLASSTAG = LINotificationService.class.getSimpleName();

	private static LINotificationService INSTANCE = null;
	
	private NotificationManager manager;

    /**
     * Returned from onBind; it adds no transaction codes of its own and defers everything to
     * Binder.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    
    
    private static synchronized LINotificationService createInstance() {
		return new LINotificationService();
	}
	
	/**
	 * Null until onCreate has run and again after onDestroy.
	 */
	public static LINotificationService getInstance() {
		return INSTANCE;
	}
	
	
	@Override
	public void onCreate() {
		Log.i(CLASSTAG, "Service created");
		// INSTANCE is the instance the system started, with its context attached.
		if (INSTANCE == null) {
			// Only the first created instance is recorded; a later onCreate leaves the existing
			// reference alone.
			INSTANCE = this;
		}
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(CLASSTAG, "Service start working");
		startWorking();
		// The start mode is whatever Service returns by default; startWorking runs on every start
		// request.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Empty hook; subclasses put the service's work here.
	 */
	protected void startWorking() {
	}

	protected void stopWorking() {
		stopSelf();
	}
	
	@Override
	public void onDestroy() {
		Log.i(CLASSTAG, "Service destroyed");
		if (INSTANCE != null) {
			INSTANCE = null;
		}
		// Uses the same id passed to notify, so the notification still showing is removed.
		manager.cancel(getNotificationLayout());
	}
	
	protected void showNotification(int idDrawable, int idText) {
		showNotification(idDrawable, R.string.app_name, idText);
	}
	
	protected void showNotification(int idDrawable, int idTitle, int idText) {
		showNotification(idDrawable, getString(idTitle), getString(idText), false);
	}

	protected void showNotification(int idDrawable, String text) {
		showNotification(idDrawable, getString(R.string.app_name), text, false);
	}
	
	protected void showNotification(int idDrawable, String title, String text) {
		showNotification(idDrawable, title, text, false);
	}
	
	protected void showNotification(int idDrawable, int idTitle, int idText, boolean timestamp) {
		showNotification(idDrawable, getString(idTitle), getString(idText), timestamp);
	}
	
	protected void showNotification(int idDrawable, String text, boolean timestamp) {
		showNotification(idDrawable, getString(R.string.app_name), text, timestamp);
	}

	protected void showNotification(int idDrawable, String title, String text, boolean timestamp) {

		// A false timestamp sets the notification time to 0 rather than the current time; the
		// ticker text is null.
		Notification notification = new Notification(
				idDrawable, 
				null, 
				timestamp?System.currentTimeMillis():0);

		// If a subclass returns true, it must already have filled the notification's view, because
		// only the click intent is set below.
		boolean customized = setCustomView(notification, idDrawable, title, text);
		
		if (!customized) {
			notification.setLatestEventInfo(
					this, 
					title, text,
					getPendingIntent());
		} else {
			notification.contentIntent = getPendingIntent();
		}
		
		
		// The notification disappears once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Posting again under the same id replaces any earlier notification from this service.
		manager.notify(getNotificationLayout(), notification);
	}
	
	protected boolean setCustomView(Notification notification, int idDrawable, String title, String text) {
		return false;
	}
	
	protected PendingIntent getPendingIntent() {
		Intent intent;
		// The current time cast to int keeps only its low 32 bits. It gives each call a different
		// request code, so a new PendingIntent is made rather than an existing matching one
		// reused.
		int requestID = (int) System.currentTimeMillis();
		intent = LIViewManager.getMainActivityView(this);
		return PendingIntent.getActivity(
				this, 
				requestID, 
				intent, 
				0);
	}
	
	
	/**
	 * Doubles as the notification id for notify and cancel.
	 */
	protected int getNotificationLayout() {
		return R.layout.li_status_bar_notifications;
	}


	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

}
