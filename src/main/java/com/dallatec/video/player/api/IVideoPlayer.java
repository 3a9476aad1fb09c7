package com.dallatec.video.player.api;

import android.app.Activity;

/**
 * A player that shows one video over an activity.
 */
public interface IVideoPlayer {

    void showVideo(Activity activity, IVideoInfo videoInfo);

    /**
     * Returns false when nothing could be played.
     */
    boolean playVideo();

    void skipVideo();

    /**
     * Stops playback and removes the view without reporting a finish.
     */
    void stopVideo();

    void onResume();

    void onPause();
}
