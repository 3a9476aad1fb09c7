package com.dallatec.video.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class Utils {

    /**
     * True when the activity can still show a window: not null, not finishing, not destroyed.
     */
    public static boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The android.resource URI of the raw resource with this name (no extension) in the app's
     * package.
     */
    public static Uri getRawUri(Context context, String name) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + name);
    }
}
