/*
 * Shares a URL through the Facebook share dialog (type 0) or Messenger (type 1). Begin and end
 * events are reported through GameUtils.uploadSDKInnerEvent. initShareSDK sets up the Facebook
 * SDK, a CallbackManager and a ShareDialog whose callback forwards results to the stored ShareCB.
 * Those callbacks only fire when onActivityResult passes results to the CallbackManager. Messenger
 * gets no result callback: shareURL records type 1, and the next onResume with that type reports
 * success. currentShareType is set at the start of every share and is read by every end report, so
 * it must still hold the share's type when uploadShareResult runs.
 */
package com.jaltevia.share.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.share.BaseShareClass;

public class FaceBookShare extends BaseShareClass {

    private final String Tag = "FacebookShare";
    /**
     * Created once and fed by onActivityResult. It routes results to the ShareDialog callback
     * registered in initShareSDK.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog = null;

    /**
     * Set on each Facebook share. The dialog callback reports and notifies only when this is
     * non-null.
     */
    private ShareCB mFacebookShareCallback = null;
    /**
     * Kept until the next Messenger share replaces it. onResume uses it to decide whether to
     * report a Messenger success.
     */
    private ShareCB mMessengerShareCallback = null;

    @Override
    public void initApplication(Context context, Application application) {

    }

    /**
     * 初始化分享
     */
    @Override
    public void initShareSDK(final Activity activity) {

        // sdkInitialize runs on every call, while the manager and the dialog are created only
        // once. The dialog stays bound to the first activity passed in.
        FacebookSdk.sdkInitialize(activity);

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogHelper.out(Tag, "分享成功");
                    if (mFacebookShareCallback != null) {
                        uploadShareResult(SHARE_SUCCESS, null, null);
                        mFacebookShareCallback.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    LogHelper.out(Tag, "分享取消");
                    if (mFacebookShareCallback != null) {
                        uploadShareResult(SHARE_CANCEL, null, null);
                        mFacebookShareCallback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    LogHelper.out(Tag, "分享失败");
                    if (mFacebookShareCallback != null) {
                        // The error code is always 400. The report gets the message after
                        // JsonUtil.deleteJsonFuhao, while the ShareCB gets the raw message.
                        uploadShareResult(SHARE_FAIL, String.valueOf(400), JsonUtil.deleteJsonFuhao(error.getMessage()));
                        mFacebookShareCallback.onFail(400, error.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onResume(Activity activity) {

        // MessageDialog is shown without a result callback, so coming back with type 1 pending is
        // taken as success. The type is reset only when a Messenger callback exists; without one,
        // the type stays 1.
        if(currentShareType == 1){
            System.out.println("Jaltevia 当前是从Messenger返回");
            if(mMessengerShareCallback != null){
                mMessengerShareCallback.onSuccess();
                uploadShareResult(SHARE_SUCCESS, null, null);
                currentShareType = -1;
            }
        }

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Before initShareSDK has created the manager, activity results are not forwarded, so the
        // dialog callback never fires.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads currentShareType at call time, so every caller reports before resetting it to -1. The
     * null code and message passed for success or cancel become JSON nulls in the sdk_share_end
     * payload.
     */
    private void uploadShareResult(String result, String code, String message) {

        JsonObject sdkParam = new JsonObject();
        sdkParam.addProperty("code", code);
        sdkParam.addProperty("message", message);
        sdkParam.addProperty("type",String.valueOf(currentShareType));
        sdkParam.addProperty("result", result);
        GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),"sdk_share_end",null,null,sdkParam.toString());
    }

    /**
     * -1 means no share is pending; otherwise it holds the type from the latest shareURL call.
     */
    private int currentShareType = -1;//当前分享类型

    /**
     * These result values go into the result field of sdk_share_end.
     */
    private final String SHARE_SUCCESS = "0";//分享成功
    private final String SHARE_CANCEL = "1";//分享取消
    private final String SHARE_FAIL = "2";//分享失败
    private final String FAIL_URL_NULL_OBJECT = "cp url is null object";
    private final String FAIL_DIALOG_FALSE = "ShareDialog canShow return false";
    private final String FAIL_URL_EMPTY_STRING = "cp url is empty string";
    private final String FAIL_MESSAGE_FALSE = "MessageDialog canShow return false";
    @Override
    public void shareURL(final Activity activity, final int type, String url, ShareCB shareCB) {
        try{
            // Set first, so that sdk_share_begin and any sdk_share_end for this call carry the
            // same type.
            currentShareType = type;

            JsonObject sdkParam = new JsonObject();
            sdkParam.addProperty("type",String.valueOf(type));
            GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),"sdk_share_begin",null,null,sdkParam.toString());

            // Only null is rejected here. An empty string is checked only in the Messenger branch.
            if (url == null) {
                shareCB.onFail(400, FAIL_URL_NULL_OBJECT);
                uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_URL_NULL_OBJECT);
                currentShareType = -1;
            } else {
                // Any type other than 0 and 1 sends only sdk_share_begin and calls no ShareCB
                // method.
                switch (type) {
                    case 0://Facebook
                        mFacebookShareCallback = shareCB;

                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            Uri contentUri = Uri.parse(url);
                            ShareLinkContent linkContent = null;
                            //内容创建器 - 链接
                            linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(contentUri)
                                    .build();
                            // Sets up the dialog on demand when initShareSDK has not run yet, so
                            // show does not hit a null dialog.
                            if (shareDialog == null) {
                                initShareSDK(activity);
                            }
                            shareDialog.show(linkContent);
                        } else {
                            shareCB.onFail(400, FAIL_DIALOG_FALSE);
                            uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_DIALOG_FALSE);
                        }
                    break;

                    case 1://Messenger
                        if (TextUtils.isEmpty(url)) {
                            uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_URL_EMPTY_STRING);
                            shareCB.onFail(400, FAIL_URL_EMPTY_STRING);
                            // A failure clears the pending type after its report, so no later onResume counts as success.
                            currentShareType = -1;
                            return;
                        }

                        // Stored only after the empty check passes, so an empty URL leaves the
                        // previous Messenger callback in place.
                        mMessengerShareCallback = shareCB;
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(url))
                                .build();
                        //显示分享对话框
                        if (MessageDialog.canShow(ShareLinkContent.class)) {
                            // The outcome is decided later in onResume, which requires
                            // currentShareType to still be 1 at that point.
                            MessageDialog.show(activity, content);
                        } else {
                            uploadShareResult(SHARE_FAIL, String.valueOf(400), FAIL_MESSAGE_FALSE);
                            shareCB.onFail(400, FAIL_MESSAGE_FALSE);
                            currentShareType = -1;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // An exception fails the share, so the caller gets its result and no share stays pending.
            LogHelper.exceptionOut(e.toString());
            // No sdk_share_end event is sent on this path. Only sdk_share_begin, which ran earlier
            // in the try block, is reported.
            shareCB.onFail(400, e.toString());
            currentShareType = -1;
        }
    }
}
