package com.dormedor.aam.services;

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

import java.util.Date;

public class LIAlarmClockService extends Service {
		
	private static final String CLASSTAG = LIAlarmClockService.class.getSimpleName();
	
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    protected NotificationManager notificationManager;


	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification is posted before the worker thread starts, so it appears even if the
		// thread ends early.
		showNotification();
		
		Thread thr = new Thread(null, mTask, CLASSTAG);
        thr.start();

	}

	

	@Override
	public void onDestroy() {
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	
	/**
	 * Waits on mBinder so the wait can be woken early, and loops until the full 15 s have passed,
	 * e.g. a notify after 4 s leads to another wait of about 11 s.
	 */
	Runnable mTask = new Runnable() {
        public void run() {
            // Keep the service alive for 15 seconds, then stop it
        	long endTime = System.currentTimeMillis() + 15*1000;
        	
        	while (System.currentTimeMillis() < endTime) {
                synchronized (mBinder) {
                    try {
                        // Each wait gets the time still left, at least 1 ms since 0 would wait
                        // forever; interruptions are ignored and the loop simply waits again.
                        mBinder.wait(Math.max(1, endTime - System.currentTimeMillis()));
                    } catch (Exception e) {
                    }
                }
            }
        	
        	// Stops the service about 15 s after onCreate whatever else happened.
        	LIAlarmClockService.this.stopSelf();
        }
        
    };
    
    
    protected PendingIntent getPendingIntent() {
		PendingIntent pendingIntent;
		Intent intent;
		
		intent = LIViewManager.getMainActivityView(this);
		
		// Request code 0 with no flags, so repeated calls return the same PendingIntent for an
		// equal intent.
		pendingIntent = PendingIntent.getActivity(
				this, 
				0, 
				intent, 
				0);
		
		return pendingIntent;
	}
	
	
    
    protected void showNotification() {    	       
    	
    	Log.d(CLASSTAG, "ALARM: showNotification() - "+new Date().toString());

        // The same text is used for the ticker and the expanded notification
        CharSequence text = getText(R.string.alarm_service_started);
        
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.icon, text,
                System.currentTimeMillis());

        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = getPendingIntent();

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.alarm_service_label),
                       text, contentIntent);

        // Send the notification, using a string id as its unique number.
        notificationManager.notify(R.string.alarm_service_started, notification);  	

    }
    
}
