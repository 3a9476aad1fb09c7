/*
 * Carries one pay order's data as plain fields, each with a getter and setter and no checks or
 * defaults. Every string is null, amount is 0.0 and noPlatformOrder is false until set. Being
 * Serializable, the whole order, with every field, can be written out by Java serialization. The
 * fields fall into the order's ids across systems, the product and its price, the player's role,
 * and the state of the payment.
 */
package com.jaltevia.bean;

import java.io.Serializable;

/**
 * A pay order: what the game sells, to whom, and how far its payment went.
 */
public class UserOrder implements Serializable {

    private String userId;
    /**
     * The transaction id. This class neither creates nor checks it.
     */
    private String transId;
    /**
     * Kept apart from transId; nothing here links or checks the two.
     */
    private String channelTransId;
    /**
     * Separate from every other id here and stored as given.
     */
    private String cpOrderId;
    private String payId;
    private String sdkId;
    private String productId;
    private String productSn;
    private String goodsName;
    private String markMsg;
    /**
     * A double with no rounding or scale applied, so 4.99 is kept as the nearest double value.
     */
    private double amount;
    /**
     * Kept apart from amount; nothing here ties the currency to the value.
     */
    private String currency;
    /**
     * Kept as text; it is not parsed or checked as a URL.
     */
    private String noticeUrl;
    private String serverId;
    private String payType;
    private String language;
    private String appName;
    private String cpName;
    /**
     * Stored and returned as given. As an ordinary field, it is included when the order is
     * serialized.
     */
    private String RSA_PRIVATE;
    /**
     * Stored and returned as given, like RSA_PRIVATE.
     */
    private String RSA_PUBLIC;
    private String gameVersion;
    /**
     * The role fields are filled by the caller; this class does not read them from DataBean.
     */
    private String roleId;
    private String roleLevel;
    private String castleLevel;
    /**
     * Free text; the setter enforces no order of steps.
     */
    private String step;
    /**
     * Text as given; it stays null until setUploadResult is called.
     */
    private String uploadResult;
    /**
     * False by default, so an order counts as numbered by the backend until
     * setNoPlatformOrder(true) is called.
     */
    private boolean noPlatformOrder;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getChannelTransId() {
        return channelTransId;
    }

    public void setChannelTransId(String channelTransId) {
        this.channelTransId = channelTransId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMarkMsg() {
        return markMsg;
    }

    public void setMarkMsg(String markMsg) {
        this.markMsg = markMsg;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Accepts any double, including negative values and NaN.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getRSA_PRIVATE() {
        return RSA_PRIVATE;
    }

    /**
     * Replaces any earlier value; the getter returns the same string reference.
     */
    public void setRSA_PRIVATE(String RSA_PRIVATE) {
        this.RSA_PRIVATE = RSA_PRIVATE;
    }

    public String getRSA_PUBLIC() {
        return RSA_PUBLIC;
    }

    public void setRSA_PUBLIC(String RSA_PUBLIC) {
        this.RSA_PUBLIC = RSA_PUBLIC;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(String uploadResult) {
        this.uploadResult = uploadResult;
    }

    /**
     * An order that the backend does not number: its id is made from the purchase time and the user.
     */
    public boolean isNoPlatformOrder() {
        return noPlatformOrder;
    }

    public void setNoPlatformOrder(boolean noPlatformOrder) {
        this.noPlatformOrder = noPlatformOrder;
    }
}
