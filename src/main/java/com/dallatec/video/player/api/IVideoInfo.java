/*
 * Describes one video to play: its source as a Uri or path, skip settings, orientation, and
 * whether playback is allowed.
 */
package com.dallatec.video.player.api;

import android.net.Uri;

public interface IVideoInfo {

    Uri getVideoUri();

    String getVideoPath();

    void setVideoPath(String videoPath);

    void setVideoUri(Uri videoUri);

    int getSkipDuration();

    boolean isCanPlay();

    /**
     * is landscape
     */
    boolean isLandscape();

    boolean isSkipEnable();

}
