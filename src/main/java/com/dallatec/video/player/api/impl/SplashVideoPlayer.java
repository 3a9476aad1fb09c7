package com.dallatec.video.player.api.impl;

import com.dallatec.video.player.VideoPlayerManager;

/**
 * The splash player: reports its finish to the manager, which tells Unity.
 */
public class SplashVideoPlayer extends BaseVideoPlayer {

    private final VideoPlayerManager mManager;

    public SplashVideoPlayer(VideoPlayerManager manager) {
        mManager = manager;
    }

    @Override
    public void onVideoPlayFinish(boolean isStop) {
        mManager.onSplashVideoFinish(isStop);
    }
}
