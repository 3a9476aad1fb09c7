// Stand-in for the Facebook share dialog. show keeps the link it was asked to share (read with
// getShownLink) and waits for the user. What the user chose is set by an example or a test with
// userShares, userCancels or userFails; like the Facebook app's answer it comes back when the
// activity's onActivityResult forwards REQUEST_CODE to the CallbackManager, which hands it to the
// registered callback. A dialog closed with no choice set counts as cancelled. canShow is true
// for link content unless setCanShow(false) says the device cannot show the dialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    /** The request code the share result comes back with. */
    public static final int REQUEST_CODE = 0xFB02;

    private static final int CHOICE_NONE = 0;
    private static final int CHOICE_SHARED = 1;
    private static final int CHOICE_CANCELLED = 2;
    private static final int CHOICE_FAILED = 3;

    private static volatile boolean deviceCanShow = true;
    private static volatile Uri shownLink;
    private static int pendingChoice = CHOICE_NONE;
    private static String pendingError;

    private boolean waitingForUser;

    /** The stand-in draws nothing, so the activity is not kept. */
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return deviceCanShow && contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return deliver(callback);
            }
        });
    }

    public void show(ShareLinkContent content) {
        shownLink = content.getContentUrl();
        synchronized (ShareDialog.class) {
            waitingForUser = true;
        }
    }

    private boolean deliver(FacebookCallback<Sharer.Result> callback) {
        int choice;
        String error;
        synchronized (ShareDialog.class) {
            if (!waitingForUser) {
                return false;
            }
            waitingForUser = false;
            choice = pendingChoice;
            error = pendingError;
            pendingChoice = CHOICE_NONE;
            pendingError = null;
        }
        if (choice == CHOICE_SHARED) {
            callback.onSuccess(new Sharer.Result());
        } else if (choice == CHOICE_FAILED) {
            callback.onError(new FacebookException(error));
        } else {
            callback.onCancel();
        }
        return true;
    }

    /** Whether the device can show the share dialog (true until set otherwise). */
    public static void setCanShow(boolean canShow) {
        deviceCanShow = canShow;
    }

    /** The link of the last share dialog shown, or null. */
    public static Uri getShownLink() {
        return shownLink;
    }

    /** The user posts the shared link. */
    public static void userShares() {
        setChoice(CHOICE_SHARED, null);
    }

    /** The user closes the dialog without posting. */
    public static void userCancels() {
        setChoice(CHOICE_CANCELLED, null);
    }

    /** The Facebook app reports that the share failed with this message. */
    public static void userFails(String message) {
        setChoice(CHOICE_FAILED, message);
    }

    private static synchronized void setChoice(int choice, String error) {
        pendingChoice = choice;
        pendingError = error;
    }
}
