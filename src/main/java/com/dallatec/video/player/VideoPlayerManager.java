/*
 * Runs a single full-screen splash video for a Unity game and reports its end back to Unity.
 * Static entry points turn a raw resource name, asset name, path string or Uri into a Uri,
 * register the Unity callback and hand off to the one shared instance. That instance keeps the
 * current player and one reused video info, and each new play stops the previous player first.
 * Finish results are posted to the main thread as "1" for skipped and "0" otherwise. Lifecycle
 * calls are forwarded to the current player when there is one.
 */
package com.dallatec.video.player;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;

import com.dallatec.video.comm.UnityFunCall;
import com.dallatec.video.comm.UnityManager;
import com.dallatec.video.log.SDKLog;
import com.dallatec.video.player.api.IVideoInfo;
import com.dallatec.video.player.api.IVideoPlayer;
import com.dallatec.video.player.api.impl.SplashVideoInfo;
import com.dallatec.video.player.api.impl.SplashVideoPlayer;
import com.dallatec.video.provider.VideoContentProvider;

public class VideoPlayerManager {
    private static final String TAG = "VideoPlayerManager";

    private Activity mGameActivity;

    /**
     * One info object is reused for every play; only its Uri is replaced.
     */
    private IVideoInfo mSplashInfo = new SplashVideoInfo();
    private IVideoPlayer mSplashPlayer;

    /**
     * Bound to the main looper, so the Unity finish callback runs on the main thread whatever
     * thread reports the finish.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static VideoPlayerManager getInstance() {
        return Instance.instance;
    }

    public void playSplashVideoInterval(Activity activity, Uri videoUri) {
        try {
            SDKLog.d(TAG, "playSplashVideoInterval videoUri:" + videoUri.toString() + ", activity:" + activity);
            mGameActivity = activity;

            // Stops and detaches any earlier player so a new play does not stack over an old one.
            releaseSplashPlayer();

            mSplashInfo.setVideoUri(videoUri);
            mSplashPlayer = new SplashVideoPlayer(this);

            mSplashPlayer.showVideo(mGameActivity, mSplashInfo);
            mSplashPlayer.playVideo();

            SDKLog.d(TAG, "playSplashVideoInterval start.");
        } catch (Exception e) {
            SDKLog.e(TAG, "playSplashVideoInterval err:", e);

            onSplashVideoFinish(false);
        }

    }


    public void onSplashVideoFinish(boolean isSkip) {
        SDKLog.d(TAG, "onSplashVideoFinish skip:" + isSkip);
        final String result = isSkip ? "1" : "0";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UnityManager.getInstance().getAPI().onPlayVideoFinish(result);
            }
        });
    }

    public void onResumeInterval() {
        if (mSplashPlayer != null) {
            mSplashPlayer.onResume();
        }
    }

    public void onPauseInterval() {
        if (mSplashPlayer != null) {
            mSplashPlayer.onPause();
        }
    }

    private void releaseSplashPlayer() {
        if (mSplashPlayer != null) {
            mSplashPlayer.stopVideo();
            mSplashPlayer = null;
        }
    }


    public static void playVideoFromRaw(Activity activity, String rawVideoName, UnityFunCall funCall) {
        Uri videoUri = Utils.getRawUri(activity, rawVideoName);
        playVideo(activity, videoUri, funCall);
    }

    public static void playVideoFromAssets(Activity activity, String assetVideoName, UnityFunCall funCall) {

        // Builds the Uri from the provider authority string, a slash, then the asset name.
        Uri videoUri = Uri.parse(VideoContentProvider.getAuthority(activity) + "/" + assetVideoName);

        playVideo(activity, videoUri, funCall);
    }

    public static void playVideo(Activity activity, String videoPath, UnityFunCall funCall) {
        Uri videoUri = Uri.parse(videoPath);
        playVideo(activity, videoUri, funCall);
    }

    public static void playVideo(Activity activity, Uri videoUri, UnityFunCall funCall) {

        UnityManager.getInstance().setFunCall(funCall);

        getInstance().playSplashVideoInterval(activity, videoUri);
    }

    public static void onResume() {
        VideoPlayerManager.getInstance().onResumeInterval();
    }

    public static void onPause() {
        VideoPlayerManager.getInstance().onPauseInterval();
    }

    public static void copyToClipboard(Activity activity, String text) {

        // Null text is stored as an empty clip; any exception is logged with an empty message and
        // not rethrown.
        try {
            if (text == null) {
                text = "";
            }
            // Before API 11 only the android.text clipboard exists; later versions use ClipData,
            // labelled with the package name plus the current time in milliseconds.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                String pkg = activity.getPackageName();
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(pkg + System.currentTimeMillis(), text);
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "");
        }

    }

    /**
     * Holder class: JVM class initialization creates the instance once, on the first getInstance
     * call.
     */
    private static class Instance {
        public static final VideoPlayerManager instance = new VideoPlayerManager();
    }

}
