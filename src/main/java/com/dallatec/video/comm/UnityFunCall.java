package com.dallatec.video.comm;

/**
 * Unity's call target for the video; the game implements it.
 */
public interface UnityFunCall {

    /**
     * Called on the main thread with "1" when the video was skipped and "0" otherwise.
     */
    void onPlayVideoFinish(String result);
}
