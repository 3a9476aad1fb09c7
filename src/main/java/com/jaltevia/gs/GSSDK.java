package com.jaltevia.gs;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.gs.bean.GSBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Game statistics: hands the game's and the SDK's events to the GSProxy plug-ins that the
 * settings name.
 */
public class GSSDK {

    private static final String TAG = "GSSDK";
    private static final GSSDK instance = new GSSDK();

    /**
     * True once the plug-ins are initialised.
     */
    public static boolean initResult = false;
    /**
     * The device id for the lifecycle events, when one is known.
     */
    public static String threeSevenGpid = null;

    private final List<GSProxy> proxies = new ArrayList<>();
    private final GSBean gsBean = new GSBean();

    public static GSSDK getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (proxies.isEmpty()) {
            try {
                String plugins = GameHelp.getThirdPlugin();
                JSONArray jsonArray = new JSONArray(TextUtils.isEmpty(plugins) ? "[]" : plugins);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Class<?> clazz = Class.forName(jsonArray.getJSONObject(i).getString(Params.CONSTVALUE[141]));
                    if (GSProxy.class.isAssignableFrom(clazz)) {
                        proxies.add((GSProxy) clazz.newInstance());
                    }
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("GSSDK-init:" + e.toString());
            }
        }
        for (GSProxy proxy : proxies) {
            proxy.initSDK(context, gsBean);
        }
        initResult = true;
    }

    /**
     * The ad services' device ids, e.g. {"adjust":{"adid":"..."}}: sent to the backend as an SDK
     * event whose params hold them; the statistics plug-in keeps those params for its later events.
     */
    public static void setAdDeviceIdList(JsonObject ids) {
        Context context = KarmaSDK.getInstance().getContext();
        UploadDataBean bean = new UploadDataBean(context);
        bean.setEventId("KarmaAdDeviceIdList");
        bean.setLogType("SDK内部");
        bean.setParam(ids);
        getInstance().sendSdkInnerEvent(context, bean);
    }

    public void sendGameEvent(Context context, UploadDataBean bean) {
        for (GSProxy proxy : proxies) {
            proxy.sendGameEvent(context, bean);
        }
    }

    public void sendSdkInnerEvent(Context context, UploadDataBean bean) {
        for (GSProxy proxy : proxies) {
            proxy.sendSdkInnerEvent(context, bean);
        }
    }

    public void onPause(Context context) {
        for (GSProxy proxy : proxies) {
            proxy.onPause(context, gsBean);
        }
    }

    public void onResume(Context context) {
        for (GSProxy proxy : proxies) {
            proxy.onResume(context, gsBean);
        }
    }

    public void onDestroy(Context context) {
        for (GSProxy proxy : proxies) {
            proxy.onDestroy(context, gsBean);
        }
    }
}
