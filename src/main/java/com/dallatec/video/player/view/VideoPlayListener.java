package com.dallatec.video.player.view;

/**
 * Playback events of a FullScreenVideoFloatView.
 */
public interface VideoPlayListener {

    void onPlayStart();

    void onPlayPrepared();

    void onPlayComplete();

    void onPlayError();

    /**
     * isStop is true when the user stopped playback with the skip control.
     */
    void onPlayStop(boolean isStop);
}
