package com.jaltevia.bean;

import android.content.Context;

import com.jaltevia.core.GameHelp;

/**
 * The device and the game's role at the time of a payment, sent with the pay report.
 */
public class PlatformInfoBean {

    private String os;
    private String osVersion;
    private String model;
    private String network;
    private String gameVersion;
    private String castleLevel;
    private String roleLevel;
    private String roleId;

    public PlatformInfoBean(Context context, String gameVersion, String castleLevel, String roleLevel, String roleId) {
        os = GameHelp.getOs();
        osVersion = GameHelp.getOsVersion(context);
        model = GameHelp.getModel(context);
        network = GameHelp.getNetWork(context);
        this.gameVersion = gameVersion;
        this.castleLevel = castleLevel;
        this.roleLevel = roleLevel;
        this.roleId = roleId;
    }
}
