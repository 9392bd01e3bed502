/*
 * Requests and abandons music-stream audio focus for the game and reports focus changes to native
 * code. RequestAudioFocus and AbandonAudioFocus share the static AudioManager, the listener and
 * the isAudioFocused flag, and resumeAudioFocus re-requests focus only while that flag is set.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DSXSimpleAudioFocusHelper 
{
	private static final String TAG = DSXSimpleAudioFocusHelper.class.getSimpleName();
	
	static Activity mCurrentActivity;
	static AudioManager am = null;
	static boolean isAudioFocused = false;

	public static void init(final Activity activity) {
		mCurrentActivity = activity;
	}
	
	public static void RequestAudioFocus()
	{
		Log.d("dev", "request Audio Focus");
		// The stored activity must be a Cocos2dxActivity, or this cast throws ClassCastException;
		// the AudioManager is looked up again on every request.
		am =  (AudioManager)((Cocos2dxActivity)mCurrentActivity).getContext().getSystemService(Context.AUDIO_SERVICE);
		// Request audio focus for playback
		int result = am.requestAudioFocus(afChangeListener,
		                                 // Use the music stream.
		                                 AudioManager.STREAM_MUSIC,
		                                 // Request permanent focus.
		                                 AudioManager.AUDIOFOCUS_GAIN);

		// A denied request leaves isAudioFocused unchanged rather than clearing it.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			isAudioFocused = true;
		}
	}
	
	public static void AbandonAudioFocus()
	{
		Log.d("dev", "Abandon Audio Focus");
		
		// Without an earlier request am is null and nothing happens; clearing am also makes a
		// repeated abandon do nothing.
		if( am != null )
		{
			am.abandonAudioFocus(afChangeListener);
			am = null;
			
			isAudioFocused = false;
		}
	}
	
	/**
	 * After AbandonAudioFocus the flag is false, so this does nothing until RequestAudioFocus is
	 * granted again.
	 */
	public static void resumeAudioFocus()
	{
		if( isAudioFocused )
			DSXSimpleAudioFocusHelper.RequestAudioFocus();
	}
	public static void pauseAudioFocus()
	{
	}
	/**
	 * Transient and permanent loss both map to nativeAudioFocusLoss; any other value, such as
	 * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, reaches neither native call.
	 */
	static AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
	    @Override
	    public void onAudioFocusChange(int focusChange) {
	        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
	            // Pause playback
	        	DSXSimpleAudioFocusHelper.nativeAudioFocusLoss();
	        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
	            // Resume playback 
	        	DSXSimpleAudioFocusHelper.nativeAudioFocusGain();
	        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
	            // Stop playback
	        	DSXSimpleAudioFocusHelper.nativeAudioFocusLoss();
	        }
	    }
	};
	
	/* Call Back */
	public static native void nativeAudioFocusGain();
	public static native void nativeAudioFocusLoss();
}
