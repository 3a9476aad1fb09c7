/*
 * Wires a VideoView and three overlay views from the inflated layout to MediaPlayer callbacks, and
 * keeps their visibility in step with playback. onFinishInflate must run before any other method,
 * because every method uses the views it looks up. The prepared, completion and error callbacks
 * and the skip click go to the listener, while the play button calls onResume. mPaused and
 * mPausePosition link onPause to onResume, so a resume restarts only a paused video, from the
 * point where it stopped.
 */
package com.dallatec.video.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dallatec.video.player.player.R;

/**
 * Root of layout chat_ui_full_screen_video: a VideoView with a loading indicator, a play button
 * (shown while paused), a skip control and an optional media controller, each switched by its
 * set...Enable flag. Playback events go to the listener.
 */
public class FullScreenVideoFloatView extends FrameLayout {

    private VideoView mVideoView;
    private View mLoadView;
    private View mPlayView;
    private View mSkipView;

    /**
     * May be null; each callback checks it before calling.
     */
    private VideoPlayListener mListener;
    /**
     * Read by playVideo to decide whether the loading indicator shows until onPrepared hides it.
     */
    private boolean mShowLoadEnable;
    /**
     * Read by onPause to decide whether the play button appears while paused.
     */
    private boolean mShowPlayEnable;
    private boolean mSkipEnable;
    /**
     * Set by onPause and cleared by playVideo, stopVideo and onResume; onResume does nothing
     * unless it is true.
     */
    private boolean mPaused;
    /**
     * Position in milliseconds taken by onPause and used by onResume.
     */
    private int mPausePosition;

    public FullScreenVideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each view is looked up once. A missing id leaves a null field, and the listener setup
        // below then fails with a NullPointerException.
        mVideoView = findViewById(R.id.screen_video_container);
        mLoadView = findViewById(R.id.screen_video_progress_bar);
        mPlayView = findViewById(R.id.screen_video_play);
        mSkipView = findViewById(R.id.screen_video_skip);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The indicator is hidden once the media is ready, whether or not it was shown.
                mLoadView.setVisibility(GONE);
                if (mListener != null) {
                    mListener.onPlayPrepared();
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onPlayComplete();
                }
            }
        });
        // Returning true keeps the system error dialog away; the listener handles the error.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) {
                    mListener.onPlayError();
                }
                return true;
            }
        });
        mPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onResume();
            }
        });
        mSkipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the listener hears of it, and isStop is true to mark a
                // user skip.
                stopVideo();
                if (mListener != null) {
                    mListener.onPlayStop(true);
                }
            }
        });
    }

    public void setListener(VideoPlayListener listener) {
        mListener = listener;
    }

    public void setVideoURI(String videoPath) {
        mVideoView.setVideoPath(videoPath);
    }

    public void setVideoURI(Uri videoUri) {
        mVideoView.setVideoURI(videoUri);
    }

    public void playVideo() {
        mPaused = false;
        mPlayView.setVisibility(GONE);
        // With loading display enabled, the indicator stays visible until onPrepared hides it.
        mLoadView.setVisibility(mShowLoadEnable ? VISIBLE : GONE);
        mVideoView.start();
        if (mListener != null) {
            mListener.onPlayStart();
        }
    }

    /**
     * Stops playback without telling the listener.
     */
    public void stopVideo() {
        mPaused = false;
        mVideoView.stopPlayback();
        mLoadView.setVisibility(GONE);
        mPlayView.setVisibility(GONE);
    }

    public void onPause() {
        // The position is kept because the player may be released while the window is hidden.
        mPausePosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mPaused = true;
        mPlayView.setVisibility(mShowPlayEnable ? VISIBLE : GONE);
    }

    /**
     * Resumes only what onPause paused.
     */
    public void onResume() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        mPlayView.setVisibility(GONE);
        // The saved position is restored before start. For example, a pause at 12000 ms resumes at
        // 12000 ms.
        mVideoView.seekTo(mPausePosition);
        mVideoView.start();
    }

    public void setShowLoadEnable(boolean enable) {
        mShowLoadEnable = enable;
        // Disabling also hides the view at once. Enabling leaves it hidden until the next
        // playVideo.
        if (!enable) {
            mLoadView.setVisibility(GONE);
        }
    }

    public void setShowPlayEnable(boolean enable) {
        mShowPlayEnable = enable;
        // Disabling hides the button at once. Enabling shows it only at the next onPause.
        if (!enable) {
            mPlayView.setVisibility(GONE);
        }
    }

    public void setSkipEnable(boolean enable) {
        mSkipEnable = enable;
        // Shows the control at once when enabled and hides it when disabled.
        setSkipViewVisibility(enable);
    }

    /**
     * The skip control shows only while skipping is enabled.
     */
    public void setSkipViewVisibility(boolean visible) {
        // Both flags must hold: for example, setSkipViewVisibility(true) while skipping is
        // disabled still hides the control.
        mSkipView.setVisibility(visible && mSkipEnable ? VISIBLE : GONE);
    }

    public void setShowControllerEnable(boolean enable) {
        // Each enable creates a new MediaController, and null removes the current one.
        mVideoView.setMediaController(enable ? new MediaController(getContext()) : null);
    }
}
