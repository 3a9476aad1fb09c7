package com.jaltevia.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaltevia.bean.LocalNotifyBean;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * The app's settings (assets/HisokaKuramaAssets, read once) and the device's facts.
 */
public class GameHelp {

    private static Properties settings;
    private static String deviceCode;

    /**
     * Reads the settings from the assets the first time; later calls serve them from memory.
     */
    public static synchronized Properties loadSettings(Context context) {
        if (settings == null && context != null) {
            Properties props = new Properties();
            try (InputStream in = context.getAssets().open("HisokaKuramaAssets")) {
                props.load(in);
                settings = props;
            } catch (Exception e) {
                LogHelper.exceptionOut("GameHelp-loadSettings:" + e.toString());
            }
        }
        return settings;
    }

    public static String getSetting(String name) {
        Properties props = loadSettings(KarmaSDK.getInstance().getContext());
        return props == null ? "" : props.getProperty(name, "");
    }

    public static String getUserUrl() {
        return getSetting("UserUrl");
    }

    public static String getAppId(Context context) {
        loadSettings(context);
        return getSetting("AppId");
    }

    public static String getChannelId(Context context) {
        loadSettings(context);
        return getSetting("ChannelId");
    }

    public static String getCpId(Context context) {
        loadSettings(context);
        return getSetting("CpId");
    }

    public static String getUserKey() {
        return getSetting("UserKey");
    }

    public static String getSDKVersion() {
        return getSetting("SDKVersion");
    }

    public static String getPublishRegion() {
        return getSetting("PublishRegion");
    }

    public static String getOs() {
        return "android";
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getVersionName(Context context, boolean withCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String name = info.versionName == null ? "" : info.versionName;
            return withCode ? name + "." + info.versionCode : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetWork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getTypeName() : "NONE";
        } catch (Exception e) {
            return "NONE";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 1 on an emulator, 0 on a device.
     */
    public static int getIsSimulate() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator") ? 1 : 0;
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The device code: made once and kept in the preferences.
     */
    public static synchronized String getDeviceCode() {
        if (TextUtils.isEmpty(deviceCode)) {
            Context context = KarmaSDK.getInstance().getContext();
            deviceCode = GameUtils.getValuefromSP(context, Params.CONSTVALUE[13]);
            if (TextUtils.isEmpty(deviceCode)) {
                deviceCode = UUID.randomUUID().toString().replace("-", "");
                GameUtils.setValueforSP(context, Params.CONSTVALUE[13] + Params.CONSTVALUE[4] + deviceCode);
            }
        }
        return deviceCode;
    }

    /**
     * The Adjust adid, as AdJust saves it.
     */
    public static String getAdjustAdid(Context context) {
        return GameUtils.getValuefromSpByFile(context, Params.CONSTVALUE[71] + Params.CONSTVALUE[223], Params.CONSTVALUE[223]);
    }

    public static String getTimeByTimeStamp(String pattern, long timeStamp) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeStamp));
    }

    public static Long getThirteenTimeLong() {
        return System.currentTimeMillis();
    }

    public static String getFaqUrl() {
        return getSetting("FaqUrl");
    }

    public static String getThirdPlugin() {
        return getSetting("ThirdPlugin");
    }

    public static String getFBFriendKey() {
        return getSetting("FBFriendKey");
    }

    public static String getCId() {
        return getSetting("CId");
    }

    public static String getCSt() {
        return getSetting("CSt");
    }

    /**
     * Whether Google Play services are on the device; when they are not and showError is set, says so.
     */
    public static boolean checkPlayServices(final Activity activity, boolean showError) {
        boolean available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
        if (!available && showError) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Google Play services are not available", Toast.LENGTH_LONG).show();
                }
            });
        }
        return available;
    }

    /**
     * The pre-registration goods, a comma-separated list in the settings.
     */
    public static List<String> getGPPreRegistGoodList() {
        String goods = getSetting("PreRegistGoods");
        return TextUtils.isEmpty(goods) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(goods.split(",")));
    }

    /**
     * The notification's id: the bean's own, or for -1 the next of a counter kept in the
     * preferences, so that a new notification does not replace one still shown.
     */
    public static synchronized int createLocalPushId(Context context, LocalNotifyBean bean) {
        if (bean.getNotifyId() >= 0) {
            return bean.getNotifyId();
        }
        String last = GameUtils.getValuefromSP(context, "localPushId");
        int id = TextUtils.isEmpty(last) ? 1 : Integer.parseInt(last) + 1;
        GameUtils.setValueforSP(context, "localPushId" + Params.CONSTVALUE[4] + id);
        return id;
    }

    /**
     * Shows a notification at once, on the channel of its type, with the placeholder small icon
     * (drawable push_small_icon). A tap opens the app, with the data (when given) as an extra.
     */
    public static void localPushNotify(Context context, int notifyId, String type, String title, String content, boolean ongoing, String data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "push_" + type;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(context.getResources().getIdentifier("push_small_icon", "drawable", context.getPackageName()))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setOngoing(ongoing);
        manager.notify(notifyId, builder.build());
    }
}
