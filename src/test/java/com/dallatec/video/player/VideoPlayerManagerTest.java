/*
 * Checks VideoPlayerManager under Robolectric. Playing an asset adds a FullScreenVideoFloatView
 * overlay to a window. Completion, an error, a failing start, a finished activity or the skip
 * button each removes that overlay and reports a code to the UnityFunCall on the main looper: "0"
 * for an end or a failure, "1" for a skip. It also checks that a second play stops the first
 * without reporting, that onPause and onResume reach the video, and that copyToClipboard writes
 * text, with null stored as empty.
 */
package com.dallatec.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.VideoView;

import com.dallatec.video.comm.UnityFunCall;
import com.dallatec.video.player.player.R;
import com.dallatec.video.player.view.FullScreenVideoFloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    /**
     * Each test gets a new, fully set-up activity to play in.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * The callback asserts that it runs on the main thread, so a report delivered from any other
     * thread fails the test. results keeps every reported code in order.
     */
    private final UnityFunCall call = result -> {
        assertEquals(Looper.getMainLooper(), Looper.myLooper());
        results.add(result);
    };

    private List<View> overlays() {
        List<View> list = new ArrayList<>();
        // Scans every root view the window manager knows and keeps only attached overlays, so a
        // removed overlay no longer counts.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FullScreenVideoFloatView && view.isAttachedToWindow()) {
                list.add(view);
            }
        }
        return list;
    }

    /** Plays splash.mp4 from the assets and returns the one overlay's VideoView. */
    private VideoView play() {
        VideoPlayerManager.playVideoFromAssets(activity, "splash.mp4", call);
        // Runs the posted work so the overlay is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = overlays();
        // Exactly one overlay must exist. secondPlayReplacesTheFirst relies on this to show that
        // the first overlay is gone.
        assertEquals(1, views.size());
        return views.get(0).findViewById(R.id.screen_video_container);
    }

    private void assertFinished(String result) {
        // Unity hears nothing until the main looper runs the posted report.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(result), results);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void completionReportsZeroAndRemovesTheView() {
        VideoView videoView = play();
        ShadowVideoView shadow = shadowOf(videoView);
        // The asset is played through a content URI built from its file name.
        assertEquals("content://com.dravavia.mythwarspuzzles.videoprovider/splash.mp4", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Fires the registered completion listener directly, as the player would at the end of the
        // video.
        shadow.getOnCompletionListener().onCompletion(null);
        assertFinished("0");
    }

    @Test
    public void errorReportsZero() {
        // An error with what=1 and extra=0 reports "0", the same as a completion.
        shadowOf(play()).getOnErrorListener().onError(null, 1, 0);
        assertFinished("0");
    }

    @Test
    public void skipReportsOne() {
        VideoView videoView = play();
        View skip = overlays().get(0).findViewById(R.id.screen_video_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        // Skipping stops the video before the report is posted.
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
        assertFinished("1");
    }

    @Test
    public void finishedActivityReportsZero() {
        // The activity is finished before playing, so no overlay should stay. The manager still
        // reports "0".
        activity.finish();
        VideoPlayerManager.playVideoFromAssets(activity, "splash.mp4", call);
        assertFinished("0");
    }

    /** A device whose player throws when playback starts. */
    @Implements(VideoView.class)
    public static class ShadowThrowingVideoView extends ShadowVideoView {
        @Implementation
        @Override
        protected void start() {
            // Makes every VideoView.start throw, so the test sees how the manager handles a player
            // that cannot start.
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = ShadowThrowingVideoView.class)
    public void aStartThatThrowsReportsZeroAndRemovesTheView() {
        VideoPlayerManager.playVideoFromAssets(activity, "splash.mp4", call);
        assertFinished("0");
    }

    @Test
    public void secondPlayReplacesTheFirst() {
        VideoView first = play();
        VideoView second = play();
        // Playing again stops the first video and starts the second. Even after idling nothing is
        // reported, so a replacement does not count as an end.
        assertEquals(ShadowVideoView.STOP, shadowOf(first).getCurrentVideoState());
        assertEquals(ShadowVideoView.START, shadowOf(second).getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void pauseAndResumeReachTheVideo() {
        ShadowVideoView shadow = shadowOf(play());
        // onPause and onResume are static, so they act on whichever video is playing at the
        // moment.
        VideoPlayerManager.onPause();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        VideoPlayerManager.onResume();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        VideoPlayerManager.copyToClipboard(activity, "code 42");
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A null text is written as an empty clip.
        VideoPlayerManager.copyToClipboard(activity, null);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
