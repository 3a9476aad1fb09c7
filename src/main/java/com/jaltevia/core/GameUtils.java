package com.jaltevia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.gs.GSSDK;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Preferences (entries written as key + CONSTVALUE[4] + value), manifest meta-data and the SDK's
 * own statistics events.
 */
public class GameUtils {

    private static final String DEFAULT_STORE = "KarmaSDK";
    private static final String ALL_TIME_SUFFIX = "_alltime";
    private static final String HISOKA_SUFFIX = "_hisoka";

    private static SharedPreferences store(Context context, String file) {
        if (context == null) {
            context = KarmaSDK.getInstance().getContext();
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static String read(Context context, String file, String key) {
        try {
            return store(context, file).getString(key, "");
        } catch (Exception e) {
            LogHelper.exceptionOut("GameUtils-read:" + e.toString());
            return "";
        }
    }

    /**
     * Writes an entry "key" + CONSTVALUE[4] + "value"; the key ends at the first separator.
     */
    private static void write(Context context, String file, String entry) {
        try {
            int at = entry.indexOf(Params.CONSTVALUE[4]);
            if (at < 0) {
                return;
            }
            store(context, file).edit().putString(entry.substring(0, at), entry.substring(at + Params.CONSTVALUE[4].length())).commit();
        } catch (Exception e) {
            LogHelper.exceptionOut("GameUtils-write:" + e.toString());
        }
    }

    public static String getValuefromSP(Context context, String key) {
        return read(context, DEFAULT_STORE, key);
    }

    public static void setValueforSP(Context context, String entry) {
        write(context, DEFAULT_STORE, entry);
    }

    public static String getValuefromSpByFile(Context context, String file, String key) {
        String value = read(context, file, key);
        return value.isEmpty() ? read(context, file + ALL_TIME_SUFFIX, key) : value;
    }

    public static void setValueforSPByFile(Context context, String file, String entry) {
        write(context, file, entry);
    }

    /**
     * The "all time" store: entries that stay when the file's own entries are cleared.
     */
    public static void setValueforSPByFileByAlltime(Context context, String file, String entry) {
        write(context, file + ALL_TIME_SUFFIX, entry);
    }

    public static String getValuefromSpByHisoka(Context context, String file, String key) {
        return read(context, file + HISOKA_SUFFIX, key);
    }

    public static void setValueforSPByFileByHisoka(Context context, String file, String entry) {
        // its entries are "key" + CONSTVALUE[72] + "value" (the key a product, which holds no CONSTVALUE[4])
        write(context, file + HISOKA_SUFFIX, entry.replaceFirst(Params.CONSTVALUE[72], Params.CONSTVALUE[4]));
    }

    public static Object getMetaDataValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(name);
        } catch (Exception e) {
            LogHelper.exceptionOut("GameUtils-getMetaDataValue:" + e.toString());
            return null;
        }
    }

    public static <T> void removeDuplicateList(List<T> list) {
        List<T> unique = new ArrayList<>(new LinkedHashSet<>(list));
        list.clear();
        list.addAll(unique);
    }

    /**
     * An invite code is 4 to 16 letters and digits; anything else (a campaign's click label) is not.
     */
    public static boolean isInviteCodeLegal(String code) {
        return code != null && code.matches("[A-Za-z0-9]{4,16}");
    }

    public static Class getClazz(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            LogHelper.exceptionOut("GameUtils-getClazz:" + e.toString());
            return null;
        }
    }

    /**
     * An SDK event to the statistics: the event id, its code (under "eventCode" in the params, when
     * given), the log type and the SDK's own data.
     */
    public static void uploadSDKInnerEvent(Context context, String eventId, JsonObject param, String logType, String sdkParam) {
        UploadDataBean bean = new UploadDataBean(context);
        bean.setEventId(eventId);
        bean.setLogType(logType);
        bean.setParam(param);
        bean.setSdkParam(sdkParam);
        GSSDK.getInstance().sendSdkInnerEvent(context, bean);
    }

    public static void uploadPayPunnel(Context context, String eventId, String eventCode, String logType, String sdkParam) {
        JsonObject param = new JsonObject();
        param.addProperty("eventCode", eventCode);
        uploadSDKInnerEvent(context, eventId, param, logType, sdkParam);
    }

    public static void uploadPayExceptionPunnel(Context context, String eventId, String eventCode, String logType, String message) {
        uploadPayPunnel(context, eventId, eventCode, logType, message);
    }
}
