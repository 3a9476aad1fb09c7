// Stand-in for the Facebook Messenger share dialog. show keeps the link it was asked to send
// (read with getShownLink); Messenger gives no result back. canShow is true for link content
// unless setCanShow(false) says the device cannot show the dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public final class MessageDialog {

    private static volatile boolean deviceCanShow = true;
    private static volatile Uri shownLink;

    private MessageDialog() {
    }

    public static boolean canShow(Class<?> contentType) {
        return deviceCanShow && contentType == ShareLinkContent.class;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        shownLink = content.getContentUrl();
    }

    /** Whether the device can show the Messenger dialog (true until set otherwise). */
    public static void setCanShow(boolean canShow) {
        deviceCanShow = canShow;
    }

    /** The link of the last Messenger dialog shown, or null. */
    public static Uri getShownLink() {
        return shownLink;
    }
}
