package com.jaltevia.ad.core;

import android.app.Activity;
import android.content.Context;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.LogHelper;

/**
 * An ad plug-in that ADSDK creates by class name from the settings and hands the SDK's calls to.
 * The lifecycle hooks only log unless a plug-in overrides them.
 */
public abstract class BaseClass {

    public abstract void initApplication(Context applicationContext);

    public abstract void initAdSDK(Activity activity);

    public abstract void trackEvent(EventBean eventBean);

    public abstract void trackEventByToken(String eventToken);

    /** Called once the plug-in is set up, for the app's open event. */
    public void firstOpenApp() {
        LogHelper.out(getClass().getSimpleName(), "firstOpenApp");
    }

    public void onCreate(Activity activity) {
        LogHelper.out(getClass().getSimpleName(), "onCreate");
    }

    public void onStart(Activity activity) {
        LogHelper.out(getClass().getSimpleName(), "onStart");
    }

    public void onResume(Activity activity) {
        LogHelper.out(getClass().getSimpleName(), "onResume");
    }

    public void onPause(Activity activity) {
        LogHelper.out(getClass().getSimpleName(), "onPause");
    }

    public void onStop(Activity activity) {
        LogHelper.out(getClass().getSimpleName(), "onStop");
    }

    public void onDestroy(Activity activity) {
        LogHelper.out(getClass().getSimpleName(), "onDestroy");
    }
}
