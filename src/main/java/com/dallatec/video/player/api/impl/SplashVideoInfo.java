/*
 * Holds one Uri as the splash video's source; setting a path parses it into that Uri. Play is
 * always allowed, landscape and skippable, with a skip duration of 0.
 */
package com.dallatec.video.player.api.impl;

import android.graphics.Rect;
import android.net.Uri;

import com.dallatec.video.player.api.IVideoInfo;

public class SplashVideoInfo implements IVideoInfo {

    private static final String TAG = "SplashVideoInfo";

    private Uri mUri;
    private Rect mRect;

    @Override
    public Uri getVideoUri() {
        return mUri;
    }

    @Override
    public void setVideoPath(String videoPath) {
        mUri = Uri.parse(videoPath);
    }

    @Override
    public String getVideoPath() {
        return mUri.getPath();
    }

    @Override
    public void setVideoUri(Uri videoUri) {
        mUri = videoUri;
    }

    @Override
    public int getSkipDuration() {
        return 0;
    }

    @Override
    public boolean isCanPlay() {
        return true;
    }

    @Override
    public boolean isLandscape() {
        return true;
    }

    @Override
    public boolean isSkipEnable() {
        return true;
    }

}
