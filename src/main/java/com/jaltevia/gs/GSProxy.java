/*
 * Base class for statistics plug-ins. GSSDK loads each subclass by class name with newInstance, so
 * a subclass needs a public no-argument constructor. GSSDK calls initSDK once the plug-ins are
 * created, then forwards every event and lifecycle call to each loaded proxy, passing the same
 * shared GSBean. sendGameEvent is the only method with a default body; all other methods must be
 * implemented by each subclass.
 */
package com.jaltevia.gs;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.LogHelper;
import com.jaltevia.gs.bean.GSBean;

/**
 * A statistics plug-in, created by GSSDK from the class names in the settings.
 */
public abstract class GSProxy {

    public abstract void initSDK(Context context, GSBean gsBean);

    public abstract void loginGame(Context context, GSBean gsBean);

    public abstract void sceneComplete(Context context, GSBean gsBean);

    public abstract void levelUp(Context context, GSBean gsBean);

    public abstract void userDefinedEvent(Context context, GSBean gsBean);

    public abstract void createRole(Context context, GSBean gsBean);

    public void sendGameEvent(Context context, UploadDataBean bean) {
        // A subclass that does not override this only logs the event id, and the event goes no
        // further.
        LogHelper.out("GSProxy", "sendGameEvent:" + bean.getEventId());
    }

    public abstract void sendSdkInnerEvent(Context context, UploadDataBean data);

    public abstract void registAccount(Context context, GSBean gsBean);

    public abstract void moneyChange(Context context, GSBean gsBean);

    public abstract void onStart(Context context, GSBean gsBean);

    public abstract void onStop(Context context, GSBean gsBean);

    public abstract void onRestart(Context context, GSBean gsBean);

    public abstract void onDestroy(Context context, GSBean gsBean);

    public abstract void onCreate(Context context, GSBean gsBean);

    public abstract void onPause(Context context, GSBean gsBean);

    public abstract void onResume(Context context, GSBean gsBean);

    public abstract void pay(Context context, GSBean gsBean);

    public abstract void exit(Context context, GSBean gsBean);

    public abstract void onNewIntent(Context context, GSBean gsBean);

    public abstract void onActivityResult(Context context, int requestCode, Intent intent, GSBean gsBean);
}
