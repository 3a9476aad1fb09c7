/*
 * Builds a statistics event record. The constructor fills the app, device and locale fields from
 * GameHelp, and, when a role is set, the user, role, server and game version from
 * KarmaSDK.mDataBean. Callers then add the event id, log type and parameters through setters, and
 * updateEventTime stamps the record. rowId is transient, and Gson skips transient fields by
 * default, so it stays out of the serialized event.
 */
package com.jaltevia.bean;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;

/**
 * One statistics event: the event, the app, the device and the game's role.
 */
public class UploadDataBean {

    /**
     * Starts at -1 until setRowId gives a real row id.
     */
    private transient long rowId = -1;
    private String eventId;
    private String logType;
    private String sdkParam;
    private JsonObject param;
    private String gameVersion;
    private String adid;
    private String deviceId;
    /**
     * Stays 0 until updateEventTime is called.
     */
    private long eventTime;
    private String appId;
    private String channelId;
    private String os;
    private String osVersion;
    private String model;
    private String language;
    private String sdkVersion;
    private String userId;
    private String roleId;
    private String serverId;

    public UploadDataBean(Context context) {
        appId = GameHelp.getAppId(context);
        channelId = GameHelp.getChannelId(context);
        os = GameHelp.getOs();
        osVersion = GameHelp.getOsVersion(context);
        model = GameHelp.getModel(context);
        language = GameHelp.getLanguage();
        sdkVersion = GameHelp.getSDKVersion();
        deviceId = GameHelp.getDeviceCode();
        // The role is read once here. Its strings are copied, so later changes to
        // KarmaSDK.mDataBean do not reach this record, and with no role set the four role fields
        // stay null.
        DataBean role = KarmaSDK.mDataBean;
        if (role != null) {
            userId = role.getUserId();
            roleId = role.getRoleId();
            serverId = role.getZoneId();
            gameVersion = role.getGameVersion();
        }
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getSdkParam() {
        return sdkParam;
    }

    public void setSdkParam(String sdkParam) {
        this.sdkParam = sdkParam;
    }

    public JsonObject getParam() {
        return param;
    }

    public void setParam(JsonObject param) {
        this.param = param;
    }

    /**
     * Overwrites the game version copied from the role in the constructor.
     */
    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    /**
     * Replaces the id the constructor took from GameHelp.getDeviceCode.
     */
    public void updateDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Milliseconds since the epoch; a second call overwrites the earlier time.
     */
    public void updateEventTime() {
        eventTime = System.currentTimeMillis();
    }
}
