package com.jaltevia.core;

import android.util.Log;

/**
 * The SDK's log: lines under the tag "Jaltevia".
 */
public class LogHelper {

    private static final String TAG = "Jaltevia";

    public static void out(String tag, Object msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void exceptionOut(String msg) {
        Log.e(TAG, msg);
    }
}
