package com.jaltevia.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.callback.ShareCB;

/**
 * A share channel the game creates and drives: it forwards the activity's lifecycle and results,
 * and shares a link of the given type, telling the ShareCB the outcome.
 */
public abstract class BaseShareClass {

    public abstract void initApplication(Context context, Application application);

    public abstract void initShareSDK(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void shareURL(Activity activity, int type, String url, ShareCB shareCB);
}
