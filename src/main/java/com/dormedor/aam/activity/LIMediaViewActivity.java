/*
 * Plays a video from getSource() in a VideoView with a MediaController, showing a cancellable
 * loading dialog until the player is prepared and then starting playback. onCreateView must create
 * videoView and mediaController before onActivityCreated calls startPlayingVideo. Playback
 * completing, cancelling the loading dialog or pressing the error dialog's button all finish the
 * host activity. A phone-state listener, registered in onCreate and unregistered in onDestroy,
 * pauses playback during calls and resumes it when they end, sharing currentPos and wasPlaying
 * with onPause and onResume.
 */
package com.dormedor.aam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dormedor.aam.R;
import com.dormedor.aam.util.LIUtils;

public class LIMediaViewActivity extends LIFragment{

	public static final String TYPE = ".activity.LIMediaViewActivity";

	protected VideoView videoView;
	/**
	 * Playback position in milliseconds, saved whenever playback is paused here and sought back to
	 * by onResume and when a call ends.
	 */
	protected int currentPos;
	protected ProgressDialog dialog;
	protected MediaController mediaController;
	
	private TelephonyManager telmgr;
	/**
	 * Set only by the call listener and cleared when the call ends, so a video paused for a call
	 * resumes just once.
	 */
	protected boolean wasPlaying = false;
	private PhoneStateListener phoneStateListener;
	
	@Override
	protected int getViewLayout() {
		return R.layout.li_media_view_activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                // The isPlaying guard means wasPlaying is only ever set to true here, and an
                // already paused video keeps its saved position.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                	if(videoView != null && videoView.isPlaying()){//phone ringing
                		wasPlaying = videoView.isPlaying();
	        			videoView.pause();
		            	currentPos = videoView.getCurrentPosition();
	    			}
                }

                // Same handling as ringing: if ringing already paused the video, isPlaying is
                // false now, so currentPos keeps the ringing position.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {//A call is dialing, active or on hold
                	if(videoView != null && videoView.isPlaying()){
                		wasPlaying = videoView.isPlaying();
	        			videoView.pause();
		            	currentPos = videoView.getCurrentPosition();
	    			}
                }

                if (state == TelephonyManager.CALL_STATE_IDLE) {//All call ends
                	// Resumes only a video the call listener paused; one paused by the user or by
                	// onPause stays paused.
                	if(wasPlaying && videoView != null){
                		wasPlaying = false;
                		videoView.seekTo(currentPos);
                		videoView.start();
            		}
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Registered before the view exists, which is why every callback branch checks videoView
        // for null.
        telmgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
        if(telmgr != null){
        	telmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*Inflate the layout and set up the video view*/
		View view = inflater.inflate(getViewLayout(), null);
		videoView = (VideoView)view.findViewById(R.id.video_view);
		videoView.setKeepScreenOn(true);
		mediaController = new MediaController(getActivity());
		initCommonViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so videoView and mediaController already exist when playback is
		// set up.
		String source = getSource();
		startPlayingVideo(source);
	}
	
	@Override
	public void onPause() {
		super.onPause();//Always call the superclass method first
	    // If the app looses focus and it's playing, pause it
	    if (videoView != null && videoView.isPlaying()){
	    	videoView.pause();
	    	currentPos = videoView.getCurrentPosition();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only restores the position; playback is restarted by the user through the controller,
		// not here.
		if (videoView != null && !videoView.isPlaying()) {
			videoView.seekTo(currentPos);
		}
   	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(telmgr != null && phoneStateListener != null){
			// LISTEN_NONE stops call-state callbacks from reaching this fragment after it is
			// destroyed.
			telmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
		// A loading dialog still shown would outlive the activity's window.
		if (dialog != null)
			dialog.dismiss();
	}
	
	protected void startPlayingVideo(String source){
		// If the view is missing or hasValue rejects the source, nothing is set up: no loading
		// dialog appears and nothing plays.
		if (videoView != null && LIUtils.hasValue(source)){
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.setOnPreparedListener(getOnPreparedListener());
			videoView.setOnCompletionListener(getOnCompletionListener());
			videoView.setVideoURI(Uri.parse(source));
			videoView.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (dialog != null)
						dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.video_error_title));
					builder.setMessage(getString(R.string.video_error_msg));
					builder.setNeutralButton(getString(R.string.video_error_btn), getOnBtnListener());
					builder.create();
					builder.show();
					return true;
				}
			});
			// The dialog can be dismissed by back, which finishes the activity through the cancel
			// listener, but not by touching outside it.
			dialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_media));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(getOnCancelListener());
		}
	}
	
	/**
	 * These protected factories let subclasses replace what happens on the error button, cancel,
	 * completion and preparation.
	 */
	protected OnClickListener getOnBtnListener() {
		return new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		};
	}
	
	protected OnCancelListener getOnCancelListener() {
		return new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {				
				getActivity().finish();
			}
		};
	}
	
	protected OnCompletionListener getOnCompletionListener(){
		return new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				getActivity().finish();
			}
		};
	}
	
	protected OnPreparedListener getOnPreparedListener() {
		return new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	if(dialog != null){
            		dialog.dismiss();
            	}
            	// Starts playback only once the player is prepared, after the loading dialog has
            	// been dismissed.
            	videoView.start();
            }
        };
	}
}
