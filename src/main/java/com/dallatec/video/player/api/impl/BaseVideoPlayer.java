/*
 * Plays one video in a full-screen view laid over the activity through its WindowManager.
 * showVideo must come first: it adds the view, gives it the info's Uri or path, and registers this
 * object as the view's listener; playVideo then starts it. Completion, errors and view-reported
 * stops all go through release. Release hides the skip control, removes the view, calls the
 * onVideoPlayFinish hook (empty here) and detaches the listener. mViewRemoved keeps removal from
 * running twice for one added view.
 */
package com.dallatec.video.player.api.impl;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dallatec.video.log.SDKLog;
import com.dallatec.video.player.Utils;
import com.dallatec.video.player.api.IVideoInfo;
import com.dallatec.video.player.api.IVideoPlayer;
import com.dallatec.video.player.player.R;
import com.dallatec.video.player.view.FullScreenVideoFloatView;
import com.dallatec.video.player.view.VideoPlayListener;

public class BaseVideoPlayer implements IVideoPlayer, VideoPlayListener {

    private static final String TAG = "BaseVideoPlayer";

    protected Activity mActivity;
    protected IVideoInfo mIVideoInfo;

    protected FullScreenVideoFloatView mPlayerView;
    /**
     * True after the view has been removed; reset to false each time a view is added.
     */
    private boolean mViewRemoved = false;


    @Override
    public void showVideo(Activity activity, IVideoInfo videoInfo) {
        mActivity = activity;
        mIVideoInfo = videoInfo;

        addVideoToWindow();
        initVideoPlayer();

        addListener();
    }

    /**
     * Returns false when there is no view or playback throws. A throw ends the play through
     * onPlayError, so the view is removed and the finish still reported.
     */
    @Override
    public boolean playVideo() {
        try {
            if (mPlayerView != null) {
                mPlayerView.playVideo();
                return true;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "playVideo err:", e);
            onPlayError();
        }

        return false;
    }

    @Override
    public void skipVideo() {
        if (mPlayerView != null) {
            mPlayerView.stopVideo();
            removeVideoFromWindow();
        }
    }

    @Override
    public void stopVideo() {

        if (mPlayerView != null) {
            mPlayerView.stopVideo();

            removeVideoFromWindow();
        }

        // Cleared even when removal was skipped, so later resume, pause and play calls become
        // no-ops.
        mPlayerView = null;
    }

    @Override
    public void onResume() {
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    public void onPlayStart() {
        SDKLog.d(TAG, "onPlayStart");
    }

    @Override
    public void onPlayStop(boolean isStop) {
        release(isStop);
    }

    @Override
    public void onPlayComplete() {
        release();
    }

    @Override
    public void onPlayError() {
        release();
    }

    @Override
    public void onPlayPrepared() {

    }

    public void release() {
        release(false);
    }

    /**
     * isStop is passed through to onVideoPlayFinish; release() without it reports false, as the
     * complete and error paths do.
     */
    public void release(boolean isStop) {
        SDKLog.d(TAG, "release");

        hideSkipView();
        removeVideoFromWindow();

        onVideoPlayFinish(isStop);

        removeListener();
    }

    /**
     * Empty hook that subclasses override to learn that a play ended and whether it was stopped.
     */
    public void onVideoPlayFinish(boolean isStop) {

    }

    private void addListener() {
        if (mPlayerView != null) {
            mPlayerView.setListener(this);
        }
    }

    private void removeListener() {
        if (mPlayerView != null) {
            mPlayerView.setListener(null);
        }
    }


    private void hideSkipView() {
        if (mPlayerView != null) {
            mPlayerView.setSkipViewVisibility(false);
        }
    }

    protected void addVideoToWindow() {
        try {
            // Adds nothing when there is no info, play is refused, or the activity fails
            // Utils.checkActivity. In the last case initVideoPlayer still runs, its setVideoURI
            // call on the null view throws, and the play ends through onPlayError.
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay() || !Utils.checkActivity(mActivity)) {
                return;
            }

            mPlayerView = createPlayView(mActivity);

            // Full-size, opaque, application-level window anchored at the top-left corner.
            // FLAG_NOT_FOCUSABLE keeps key input with the activity window, and
            // FLAG_SHOW_WHEN_LOCKED lets the overlay appear over the lock screen.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.LAST_APPLICATION_WINDOW, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.OPAQUE);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            mActivity.getWindowManager().addView(mPlayerView, layoutParams);

            mViewRemoved = false;
        } catch (Exception e) {
            SDKLog.e(TAG, "addVideoToWindow err:", e);
            onPlayError();
        }
    }


    protected FullScreenVideoFloatView createPlayView(Activity activity) {

        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.chat_ui_full_screen_video, null);
            // The layout's root must be a FullScreenVideoFloatView; if inflation or the cast
            // fails, null is returned.
            FullScreenVideoFloatView floatView = (FullScreenVideoFloatView) view;

            // Hides the loading indicator, play button and controller, leaving only the skip
            // control enabled.
            floatView.setShowLoadEnable(false);
            floatView.setShowPlayEnable(false);
            floatView.setSkipEnable(true);
            floatView.setShowControllerEnable(false);

            return floatView;
        } catch (Exception e) {
            SDKLog.e(TAG, "createPlayView err:", e);
        }

        return null;
    }

    private void initVideoPlayer() {
        try {
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay()) {
                return;
            }

            // A Uri wins over a path: the path is used only when the Uri is null, and with neither
            // the play ends through onPlayError.
            Uri videoUri = mIVideoInfo.getVideoUri();
            if (videoUri == null) {
                String videoPath = mIVideoInfo.getVideoPath();

                if (!TextUtils.isEmpty(videoPath)) {
                    SDKLog.d(TAG, "path:" + videoPath);
                    mPlayerView.setVideoURI(videoPath);
                } else {
                    throw new IllegalArgumentException("Not found video!");
                }
            } else {
                SDKLog.d(TAG, "uri:" + videoUri);
                mPlayerView.setVideoURI(videoUri);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "initVideoPlayer err:", e);
            onPlayError();
        }
    }

    protected void removeVideoFromWindow() {

        SDKLog.d(TAG, "removeVideoFromWindow");

        try {
            // mViewRemoved makes repeated removal a no-op.
            if (!Utils.checkActivity(mActivity) || mViewRemoved) {
                return;
            }

            if (mPlayerView != null) {
                SDKLog.d(TAG, "removeVideoFromWindow");
                // removeViewImmediate detaches synchronously, so the view is gone before release
                // goes on to the finish hook.
                mActivity.getWindowManager().removeViewImmediate(mPlayerView);

                mViewRemoved = true;
                mPlayerView = null;
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "removeVideoFromWindow err:", e);
        }

    }
}
