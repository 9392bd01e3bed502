/*
 * Tests DSXSimpleAudioFocusHelper and DSXSimpleVideoViewHelper against Robolectric's audio
 * manager, media player and surface view. Focus changes are driven through the listener the helper
 * registered. Video playback is driven by creating and destroying the surface by hand and by
 * advancing the main looper's clock, so a clip's duration passes in virtual time. Each test then
 * checks the helper's state queries and the native callbacks in NativeCalls.LOG.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.melletia.CookieRunForKakao.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MediaTest extends GameTestBase {

    @Test
    public void audioFocusChangesReachNativeUntilAbandoned() {
        // The shadow records every focus request and the last abandoned listener, which is all
        // these checks read.
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        DSXSimpleAudioFocusHelper.RequestAudioFocus();
        ShadowAudioManager.AudioFocusRequest held = audio.getLastAudioFocusRequest();
        // Back from the background, focus is asked for again only while it is held.
        controller.pause().resume();
        ShadowAudioManager.AudioFocusRequest again = audio.getLastAudioFocusRequest();
        // Pausing and resuming while focus is held produced a new request object, not the first
        // one again.
        assertNotSame(held, again);
        AudioManager.OnAudioFocusChangeListener listener = again.listener;
        // A transient loss and a permanent loss are both reported as focusLoss, and a gain as
        // focusGain, in the order they came.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("[focusLoss[], focusGain[], focusLoss[]]", NativeCalls.LOG.toString());

        DSXSimpleAudioFocusHelper.AbandonAudioFocus();
        // Abandoning hands back the same listener that the latest request registered.
        assertSame(listener, audio.getLastAbandonedAudioFocusListener());
        controller.pause().resume();
        // Once focus is abandoned, a pause and resume make no new request.
        assertSame(again, audio.getLastAudioFocusRequest());
    }

    /**
     * Looks only at the decor view's direct children. It returns null once the helper has removed
     * its video view, which the tests use to see that playback has ended.
     */
    private SurfaceView surfaceView() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof SurfaceView) {
                return (SurfaceView) root.getChildAt(i);
            }
        }
        return null;
    }

    // Android creates and destroys the surface; Robolectric leaves that to the test.
    private void surface(boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView()).getFakeSurfaceHolder();
        // Every callback on the holder is told, as a device's surface would tell them all.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    @Test
    public void videoPlaysPausesResumesAndEnds() {
        // Every source reports a 1000 ms duration with no preparation delay, which sets the
        // timings below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DSXSimpleVideoViewHelper.playVideo("clip.mp4");
        // The video view is shown at once, but the surface must be created before playback is
        // checked.
        assertEquals(View.VISIBLE, surfaceView().getVisibility());
        surface(true);
        assertTrue(DSXSimpleVideoViewHelper.isNowPlaying());

        // 400 ms of the 1000 ms clip play before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        DSXSimpleVideoViewHelper.pauseVideo();
        // The surface is destroyed while paused, yet the helper still reports paused, and resuming
        // plays on.
        surface(false);
        assertTrue(DSXSimpleVideoViewHelper.isPaused());
        DSXSimpleVideoViewHelper.resumePauseVideo();
        assertTrue(DSXSimpleVideoViewHelper.isNowPlaying());
        // Pausing and resuming report nothing to the native side.
        assertEquals("[]", NativeCalls.LOG.toString());

        // 600 ms were left of the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Exactly one end callback comes after the remaining 600 ms, and the video view has been
        // removed.
        assertEquals("[videoEnd[]]", NativeCalls.LOG.toString());
        assertNull(surfaceView());
        assertFalse(DSXSimpleVideoViewHelper.isNowPlaying());

        DSXSimpleVideoViewHelper.openURL("https://example.com/news");
        // openURL starts a VIEW intent from the current activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void missingVideoEndsWithToast() {
        // No media info is set for this source, so the helper takes its failure path. It reports
        // the end, shows a toast and removes the view.
        DSXSimpleVideoViewHelper.playVideo("missing.mp4");
        surface(true);
        assertEquals("[videoEnd[]]", NativeCalls.LOG.toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IO Exception"));
        assertNull(surfaceView());
    }

    @Test
    public void stoppedOrRecreatedVideoPlaysAgain() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A device's player reports a call in the wrong state as an error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        DSXSimpleVideoViewHelper.playVideo("clip.mp4");
        surface(true);
        // With EMULATE set, a wrong-state call becomes an error. Playing after stop and resume
        // shows the sequence is accepted. idle runs any work the resume posted to the main looper
        // before the check.
        DSXSimpleVideoViewHelper.stopVideo();
        DSXSimpleVideoViewHelper.resumePauseVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DSXSimpleVideoViewHelper.isNowPlaying());

        DSXSimpleVideoViewHelper.stopVideo();
        DSXSimpleVideoViewHelper.playVideo("clip.mp4");
        surface(true);
        assertTrue(DSXSimpleVideoViewHelper.isNowPlaying());

        // The helper holds the current activity statically. After the old activity is destroyed
        // and a new one built, it starts out not playing, and one full 1000 ms play ends with
        // exactly one end callback.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertFalse(DSXSimpleVideoViewHelper.isNowPlaying());
        DSXSimpleVideoViewHelper.playVideo("clip.mp4");
        surface(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[videoEnd[]]", NativeCalls.LOG.toString());
    }
}
