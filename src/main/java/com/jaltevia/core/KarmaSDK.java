/*
 * Holds the SDK's single shared instance and the state its parts read: the game's context, a
 * lazily built database helper, the current order, the store price list and the pay transaction
 * map. The game calls init with its activity first. init loads the settings before it starts
 * statistics, ads, customer service and Google Play services, so every later settings read (retry
 * counts, switches) sees them. The InitCB goes on to the plug-in manager, and isbSdkInit is
 * already true by then.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.InitCB;
import com.jaltevia.cs.CSSDK;
import com.jaltevia.gs.GSSDK;
import com.jaltevia.user.pay.util.PayUtils;
import com.jaltevia.user.core.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK: its start, which the game calls once with its activity, and the state its parts share.
 */
public class KarmaSDK {

    private static final KarmaSDK instance = new KarmaSDK();

    /**
     * The game's role data; the game sets it.
     */
    public static DataBean mDataBean;

    private Context mContext;
    private DBHelper mDatabase;
    private UserOrder mUserOrder = new UserOrder();
    private final List<SkuDetails> mGooglePriceList = new ArrayList<>();
    private final Map<String, Boolean> mPayTransIdMap = new HashMap<>();
    private boolean bSdkInit = false;
    private boolean bCheckLoginSuc = false;

    public static KarmaSDK getInstance() {
        return instance;
    }

    /**
     * The SDK's start: reads the settings, creates and joins its parts and tells the game.
     */
    public void init(Activity activity, InitCB initCB) {
        mContext = activity;
        // Dropping any earlier helper makes the next getDatabase build one on this launch's
        // context.
        mDatabase = null;
        GameHelp.loadSettings(mContext);
        GSSDK.getInstance().init(mContext);
        ADSDK.getInstance().initApplication(activity.getApplication());
        ADSDK.getInstance().initAdSDK(activity);
        CSSDK.getInstance().initApplication(mContext, GameHelp.getLanguage(), activity.getApplication());
        PayUtils.initGpService(mContext);
        // Set before the plug-in manager gets the InitCB, so code run from it sees the SDK as
        // started.
        bSdkInit = true;
        PluginManager.getInstance().setActivity(activity);
        PluginManager.getInstance().initActivity(activity, initCB);
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized DBHelper getDatabase(Context context) {
        if (mDatabase == null) {
            // A null context falls back to the activity kept by init, which is itself null before
            // init runs; synchronized so two threads can't each build a helper.
            mDatabase = new DBHelper(context == null ? mContext : context.getApplicationContext());
        }
        return mDatabase;
    }

    public UserOrder getUserOrder() {
        return mUserOrder;
    }

    public void setUserOrder(UserOrder userOrder) {
        mUserOrder = userOrder;
    }

    public List<SkuDetails> getGooglePriceList() {
        return mGooglePriceList;
    }

    public Map<String, Boolean> getPayTransIdMap() {
        return mPayTransIdMap;
    }

    public boolean isbSdkInit() {
        return bSdkInit;
    }

    public boolean isCheckLoginSuc() {
        return bCheckLoginSuc;
    }

    public void setCheckLoginSuc(boolean checkLoginSuc) {
        bCheckLoginSuc = checkLoginSuc;
    }

    /**
     * Google Play retries: how many times, and the seconds between them.
     */
    public int getGPRetryTimes() {
        return intSetting("GPRetryTimes");
    }

    public int getGPRetryInterval() {
        return intSetting("GPRetryInterval");
    }

    public boolean getGPRealProfile() {
        // Only the exact text true switches this on; TRUE, a missing setting or anything else
        // reads as false.
        return "true".equals(GameHelp.getSetting("GPRealProfile"));
    }

    public boolean getFbListSwitch() {
        return "true".equals(GameHelp.getSetting("FbListSwitch"));
    }

    private static int intSetting(String name) {
        String value = GameHelp.getSetting(name);
        // A missing or empty setting gives 0 and spaces are trimmed, so " 3 " gives 3; any other
        // non-number throws NumberFormatException to the caller.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }
}
