/*
 * Plays a video from the app's assets in a SurfaceView laid over a cocos2d-x activity, keeping all
 * state in static fields shared by every call. init must run before the methods that post work to
 * the UI thread, since they use mCurrentActivity. playVideo stores the asset path and attaches the
 * view, but loading and starting happen in the surfaceCreated callback, which rebuilds the data
 * source each time the surface appears. Pause, resume and stop flip isCurrentlyPlaying and the
 * keep-screen-on flag. releaseView tears down the player and detaches the view, and it runs after
 * playback completes or loading fails, notifying native code through nativeVideoViewDidEnd.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DSXSimpleVideoViewHelper
{
	/**
	 * Implemented in native code; releaseView calls it each time it runs, whether or not there was
	 * a player to release.
	 */
	public static native void nativeVideoViewDidEnd();
    private static final String TAG = DSXSimpleVideoViewHelper.class.getSimpleName();

    /**
     * Set by init and null until then; every method that posts a Runnable dereferences it.
     */
    static Activity mCurrentActivity;

    /**
     * The one player shared by all calls; it is null before the first surfaceCreated and again
     * after releaseView or onDestroy.
     */
    private static MediaPlayer player = null;
    public static String filePath;
    /**
     * Playback position in milliseconds, saved when the surface is destroyed and used by seekTo
     * when it comes back; playVideo and releaseView reset it to 0.
     */
    private static int currPosition = 0;

    /**
     * In surfaceCreated this flag decides whether the player seeks and starts; pauseVideo,
     * stopVideo and releaseView clear it.
     */
    private static boolean isCurrentlyPlaying = false;

    /**
     * Created once by the first playVideo and reused afterwards; releaseView only detaches and
     * hides it.
     */
    private static SurfaceView surfaceView;

    public static void init(Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for that URI.
     */
    public static void openURL(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        i.setData(u);
        mCurrentActivity.startActivity(i);
    }

    public static void playVideo(String filename)
    {
        // Both are set before the Runnable is posted, because surfaceCreated later reads filePath
        // as an asset path and seeks to currPosition, so a new video starts at 0.
        currPosition = 0;
        filePath = filename;

        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new video starts in surfaceCreated even on a player kept from an earlier one.
                isCurrentlyPlaying = true;
                // The holder callback is registered only once, together with the view, so a reused
                // view keeps the same callback.
                if (surfaceView == null) {
                    surfaceView = new SurfaceView(mCurrentActivity);
                    SurfaceHolder sh = surfaceView.getHolder();
                    sh.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceChanged(SurfaceHolder surfaceholder,
                                                   int i, int j, int k) {
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                            Log.d(TAG, "=================== surface View Destroied");
                            // The player stays allocated when its surface goes away; only the
                            // position is kept, and the next surfaceCreated reloads the file and
                            // seeks back to it.
                            if( player != null && player.isPlaying()) {
                                player.pause();
                                currPosition = player.getCurrentPosition();
                            }
                        }

                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            Log.d(TAG, "=================== surface View Created");

                            // isFirstTime is true only when no player exists yet, which happens on
                            // the first play or after releaseView or onDestroy cleared it. Such a
                            // player always starts.
                            boolean isFirstTime = false;
							if ( player == null ) {
								player = new MediaPlayer();
								isFirstTime = true;
							}
							// reset returns the player to the idle state, so setDataSource is
							// allowed for a new player and for one kept from an earlier video
							// alike.
							player.reset();
                            
                            try {
                                Log.w( TAG, "============== MediaPlayer setDataSource " + filePath );
                                Context context = ((Cocos2dxActivity) mCurrentActivity).getContext();
                                AssetFileDescriptor afd = context.getAssets().openFd(filePath);
                                // The start offset and length select the asset's bytes within the
                                // descriptor that openFd returns.
                                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                afd.close();
                                player.setDisplay(holder);
                                // prepare blocks the UI thread until the file is ready; the
                                // completion listener then releases the view once playback ends.
                                player.prepare();
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
                                    public void onCompletion(MediaPlayer mp) {
                                        Log.w( TAG, "============== MediaPlayer.OnCompletionListener is called. ");
                                        releaseView();
                                    }
                                });

                            } catch (IllegalArgumentException e1) {
                                // Each failure shows a toast and calls releaseView, which sets
                                // player to null and clears isCurrentlyPlaying at once, so the
                                // code below neither seeks nor starts.
                                Toast.makeText(mCurrentActivity,
                                        "IllegalArgumentException : " + e1.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                                releaseView();
                            } catch (IllegalStateException e1) {
                                Toast.makeText(mCurrentActivity,
                                        "IllegalStateException : " + e1.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                                releaseView();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                Toast.makeText(mCurrentActivity, "IO Exception : " + e1.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                                releaseView();
                            }

                            Log.d(TAG, "================= isCurrentlyPlaytd : " + isCurrentlyPlaying);
                            // For example, if the surface is recreated while playing with
                            // currPosition 12000, the reloaded file seeks to 12 s and starts; a
                            // reused player that is not playing instead gets its view hidden.
                            if (isCurrentlyPlaying) {
                                player.seekTo(currPosition);
                            } else if( !isFirstTime ) {
                                surfaceView.setVisibility(View.INVISIBLE);
                            }

                            // A paused video is not restarted here. Only a new player, or one that
                            // was playing, starts.
                            // A failed load above has already released the player.
                            if (player != null && (isFirstTime || isCurrentlyPlaying)) {
                                player.start();
                                isCurrentlyPlaying = true;
                                mCurrentActivity.getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                );
                            }
                        }
                    });
                    sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }

                // The surface view is looked up in the window's root view and added only when it
                // is not found there.
                ViewGroup vg = (ViewGroup) mCurrentActivity.findViewById(android.R.id.content).getRootView();
                View surfaceInViewHierarchy = vg.findViewById(surfaceView.getId());

                if (surfaceInViewHierarchy == null) {
                    // A view can have only one parent, so it is removed from any earlier parent
                    // before addView.
                    if (surfaceView.getParent() != null) {
                        ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
                    }
                    // Attaching the view to the window is what creates its surface and fires
                    // surfaceCreated.
                    vg.addView(surfaceView);
                }

                surfaceView.bringToFront();
                // Puts the video surface above other surface views in the window, so it is not
                // drawn behind them.
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.invalidate();
                surfaceView.requestFocus();
                // Making the view visible again lets its surface be recreated, so surfaceCreated
                // runs and reloads the video.
                surfaceView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    public static void stopVideo() {
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isCurrentlyPlaying = false;
                if (player != null) {
                    // stop leaves the player unusable until it is prepared again.
                    player.stop();
                    // A stopped player must be prepared again before resumePauseVideo starts it.
                    try {
                        player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void pauseVideo() {
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "================ pauseVideo");
                // Hiding the view lets its surface be destroyed, and surfaceDestroyed then pauses
                // the player and saves the position.
                surfaceView.setVisibility(View.INVISIBLE);
                isCurrentlyPlaying = false;
                mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void resumePauseVideo() {
        mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "================ resumePauseVideo\t");
                isCurrentlyPlaying = true;
                // With no player, only the flag is set; the next surfaceCreated that finds a
                // player then starts it.
                if (player != null) {
                    surfaceView.setVisibility(View.VISIBLE);
                    player.seekTo(currPosition);
                    player.start();
                    mCurrentActivity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
    
    /**
     * Native code is notified and the position reset even when there is nothing to release. On the
     * UI thread the work runs at once, so a call from inside surfaceCreated has released the player
     * before that callback goes on.
     */
    public static void releaseView() {
    	mCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	isCurrentlyPlaying = false;
            	nativeVideoViewDidEnd();
            	currPosition = 0;
                // Detaching the view makes the next playVideo add it again, and clearing player
                // makes the next surfaceCreated build a new one with isFirstTime true.
                if (player != null && surfaceView != null) {
                	if (surfaceView.getParent() != null) {
                        ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
                    }
                	surfaceView.setVisibility(View.INVISIBLE);
                    player.release();
                    player = null;
                    mCurrentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public static boolean isNowPlaying() {
        return player != null && player.isPlaying();
    }

    public static boolean isPaused() {
        // A position above 0 separates a paused video from a player that is freshly prepared or
        // reset, for example right after stopVideo.
        return player != null && player.getCurrentPosition() > 0 && !player.isPlaying();
    }

    public static void onStart() {}
    public static void onStop() {
        // Only a playing video is stopped; a paused one is left as it is.
        if( isNowPlaying() ) {
            stopVideo();
        }
    }
    public static void onPause() {
    }
    public static void onResume() {
    }
    public static void onDestroy() {
        // Releases only the player; the view stays attached and native code is not notified.
        if( player != null ) {
            player.release();
            player = null;
        }
    }
}
