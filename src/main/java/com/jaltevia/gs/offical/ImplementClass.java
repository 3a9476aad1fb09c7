/*
 * Reports game and SDK events by mutating one shared UploadDataBean and uploading it. Each report
 * changes fields such as the event id and log type, then timestamps the bean, inserts it into the
 * local database and hands it to ReportData. initSDK creates the bean on its first call, fills in
 * the game version and the cached adid, and reports an init event. sendGameEvent swaps in the
 * caller's bean, and sendSdkInnerEvent merges its params into the current one. onPause, onResume,
 * onDestroy and inner events upload nothing until initSDK or sendGameEvent has set a bean.
 */
package com.jaltevia.gs.offical;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.gs.GSProxy;
import com.jaltevia.gs.GSSDK;
import com.jaltevia.gs.ReportData;
import com.jaltevia.gs.bean.GSBean;

import java.util.Iterator;
import java.util.Map;

/**
 * 上报游戏事件
 */
public class ImplementClass extends GSProxy {

    private static String TAG = "KARMAGSNew- ";
    /**
     * Static, so it holds the context from the most recent initSDK call on any instance.
     */
    public static Context context;
    /**
     * Stays null until initSDK or sendGameEvent sets it. The lifecycle handlers and
     * sendSdkInnerEvent check it for null and skip uploading while it is null.
     */
    private UploadDataBean bean = null;//所用的数据的bean对象
    /**
     * Uses the no-argument constructor, so it binds to the Looper of the thread that first loads
     * this class.
     */
    private static final Handler handler = new Handler();//上报数据时控制发送线程

    /**
     * Read from SharedPreferences only while it is empty. If the stored value is also empty, the
     * next initSDK reads it again.
     */
    private String mAdjustAdid = "";//缓存的adjust adid

    @Override
    public void initSDK(final Context context, GSBean gsBean) {
        LogHelper.out(TAG, "init start!!");
        ImplementClass.context = context;
        // The game version is set only when the bean is created. A repeated initSDK reuses the
        // bean and only resets the event id and log type.
        if (bean == null) {
            bean = new UploadDataBean(context);
            bean.setGameVersion(GameHelp.getVersionName(context, false));
        }
        bean.setEventId("KarmaSDKInit");
        bean.setLogType("SDK内部");

        if (TextUtils.isEmpty(mAdjustAdid)) {
            if (context != null) {
                mAdjustAdid = GameUtils.getValuefromSpByFile(context, Params.CONSTVALUE[71] + Params.CONSTVALUE[223], Params.CONSTVALUE[223]);
                bean.setAdid(mAdjustAdid);
            }
        }

        uploadData(context, bean);
    }

    @Override
    public void loginGame(Context context, GSBean gsBean) {
    }

    @Override
    public void sceneComplete(Context context, GSBean gsBean) {
    }

    @Override
    public void levelUp(Context context, GSBean gsBean) {
    }

    @Override
    public void userDefinedEvent(Context context, GSBean gsBean) {
    }

    @Override
    public void createRole(Context context, GSBean gsBean) {
    }

    @Override
    public void sendGameEvent(Context context, UploadDataBean bean) {
        super.sendGameEvent(context, bean);
        // This replaces the shared bean, so later lifecycle and inner events reuse this game
        // event's fields. Lifecycle events overwrite the event id, log type and device id; inner
        // events overwrite the event id, log type, SDK param and params.
        this.bean = bean;
        uploadData(context, bean);
    }

    @Override
    public void sendSdkInnerEvent(Context context, UploadDataBean data) {
        // Inner events arriving before a bean exists are dropped and not queued.
        if (bean != null) {
            bean.setEventId(data.getEventId());//把新的eventid等信息更新到之前bean对象
            bean.setLogType(data.getLogType());
            bean.setSdkParam(data.getSdkParam());
            // tempObject is the shared bean's own param object, so the merge changes it in place.
            // JsonObject.add replaces an existing key, so for example {"a":1} merged with
            // {"a":2,"b":3} becomes {"a":2,"b":3}.
            JsonObject tempObject = bean.getParam();
            if (tempObject != null) {
                JsonObject dataObject = data.getParam();
                if (dataObject != null) {
                    Iterator<Map.Entry<String, JsonElement>> iterator = dataObject.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, JsonElement> next = iterator.next();
                        System.out.println(next.getKey());
                        tempObject.add(next.getKey(),next.getValue());
                    }
                }
            }else{
                // With no existing params, the bean takes the incoming param object as it is, even
                // when that is null.
                tempObject = data.getParam();
            }
            bean.setParam(tempObject);
            uploadData(context, bean);
        }
    }

    @Override
    public void registAccount(Context context, GSBean gsBean) {
    }

    @Override
    public void moneyChange(Context context, GSBean gsBean) {
    }

    @Override
    public void onStart(Context context, GSBean gsBean) {
    }

    @Override
    public void onStop(Context context, GSBean gsBean) {
    }

    @Override
    public void onRestart(Context context, GSBean gsBean) {
    }

    @Override
    public void onDestroy(Context context, GSBean gsBean) {
        LogHelper.out(TAG, "onDestroy");
        if (bean != null) {
            bean.setEventId("KarmaQuitGame");
            bean.setLogType("SDK内部");
            // The device id is refreshed before each lifecycle upload, so the report carries the
            // latest GSSDK value.
            updateDeviceID();
            uploadData(context, bean);
        }
    }

    @Override
    public void onCreate(Context context, GSBean gsBean) {

    }

    @Override
    public void onPause(Context context, GSBean gsBean) {

        LogHelper.out(TAG, "onPause");
        if (bean != null) {
            bean.setEventId("KarmaGoOutGame");
            bean.setLogType("SDK内部");
            updateDeviceID();
            uploadData(context, bean);
        }
    }

    @Override
    public void onResume(Context context, GSBean gsBean) {
        LogHelper.out(TAG, "onResume");
        if (bean != null) {
            bean.setEventId("KarmaGoBackGame");
            bean.setLogType("SDK内部");
            updateDeviceID();
            uploadData(context, bean);
        }
    }

    @Override
    public void pay(Context context, GSBean gsBean) {
    }

    @Override
    public void exit(Context context, GSBean gsBean) {
    }

    @Override
    public void onNewIntent(Context context, GSBean gsBean) {
    }

    @Override
    public void onActivityResult(Context context, int requestCode, Intent intent, GSBean gsBean) {
    }

    /**
     * 更新 DeviceID
     */
    private void updateDeviceID() {
        // When the GSSDK value is null, the bean keeps whatever device id it already had.
        if (GSSDK.threeSevenGpid != null) {
            if (bean != null) {
                bean.updateDeviceId(GSSDK.threeSevenGpid);
            }
        }
    }

    /**
     * 上报数据
     */
    private synchronized void uploadData(final Context context, UploadDataBean bean) {
        // Synchronized on this instance, so two uploads never interleave. The steps run in order:
        // the timestamp is set first, the bean is stored in the database, and the same bean is
        // then passed to ReportData.
        bean.updateEventTime();
        KarmaSDK.getInstance().getDatabase(context).insertGSV2(bean);
        ReportData.uploadNewData(handler, context, bean);
    }
}
