/*
 * Builds a list of ad plug-ins from the JSON array that GameHelp.getThirdPlugin returns, where
 * each entry names a class that must extend BaseClass. It then forwards application start,
 * activity start and event tracking to every plug-in in list order. initApplication must run
 * first; until then the other calls reach no plug-in.
 */
package com.jaltevia.ad.core;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Ads: hands the SDK's calls to the BaseClass plug-ins that the settings name.
 */
public class ADSDK {

    private static final String TAG = "ADSDK";
    private static final ADSDK instance = new ADSDK();

    private final List<BaseClass> impleList = new ArrayList<>();

    public static ADSDK getInstance() {
        return instance;
    }

    /**
     * Creates the plug-ins anew, as CSSDK does, and starts them with the application.
     */
    public synchronized void initApplication(Application application) {
        // Clearing first means a repeated call replaces the plug-ins rather than adding
        // duplicates.
        impleList.clear();
        try {
            String plugins = GameHelp.getThirdPlugin();
            // An empty or null setting is read as an empty array, so no plug-in is loaded.
            JSONArray jsonArray = new JSONArray(TextUtils.isEmpty(plugins) ? "[]" : plugins);
            for (int i = 0; i < jsonArray.length(); i++) {
                Class<?> clazz = Class.forName(jsonArray.getJSONObject(i).getString(Params.CONSTVALUE[141]));
                // Classes that do not extend BaseClass are skipped without a log line.
                if (BaseClass.class.isAssignableFrom(clazz)) {
                    impleList.add((BaseClass) clazz.newInstance());
                }
            }
        } catch (Exception e) {
            // One bad entry ends the loop. Plug-ins created before it are kept and are still
            // started below.
            LogHelper.exceptionOut("ADSDK-initApplication:" + e.toString());
        }
        for (BaseClass baseClass : impleList) {
            baseClass.initApplication(application);
        }
    }

    public void initAdSDK(Activity activity) {
        for (BaseClass baseClass : impleList) {
            baseClass.initAdSDK(activity);
        }
    }

    public void trackEvent(EventBean eventBean) {
        LogHelper.out(TAG, "trackEvent:" + eventBean.getEventName());
        for (BaseClass baseClass : impleList) {
            baseClass.trackEvent(eventBean);
        }
    }
}
