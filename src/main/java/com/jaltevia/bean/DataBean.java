/*
 * Holds the player's role data as plain strings, with one getter and one setter per field and no
 * checks, so any field may be null until it is set. Being Serializable, it can pass through Java
 * serialization. UploadDataBean copies userId, roleId, zoneId and gameVersion from it.
 */
package com.jaltevia.bean;

import java.io.Serializable;

/**
 * The game's role data, which the game sets on KarmaSDK.mDataBean.
 */
public class DataBean implements Serializable {

    private String userId;
    private String roleId;
    private String roleName;
    /**
     * Kept as text like every value here, so nothing is parsed when it is set.
     */
    private String roleLevel;
    /**
     * UploadDataBean copies this into its serverId.
     */
    private String zoneId;
    /**
     * Stored as given; no time format is checked.
     */
    private String createTime;
    private String castleLevel;
    private String gameVersion;
    /**
     * Text as well; this class fixes no unit for it.
     */
    private String totalCost;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }
}
