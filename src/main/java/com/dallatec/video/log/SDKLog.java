/*
 * Passes debug and error messages, with their tag and an optional throwable, straight to
 * android.util.Log with no filtering or formatting.
 */
package com.dallatec.video.log;

import android.util.Log;

/**
 * The video SDK's log, over android.util.Log.
 */
public class SDKLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
