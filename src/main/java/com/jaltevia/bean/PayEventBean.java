/*
 * Gathers one payment step's data through setters only. Every field is a string, so counts and
 * times pass as text. Only payId is set at construction; the others stay null until set, and
 * nothing in this class reads them back.
 */
package com.jaltevia.bean;

/**
 * One step of a payment for the pay funnel statistics: the order, where it stopped and why.
 */
public class PayEventBean {

    /**
     * Set once in the constructor and has no setter.
     */
    private String payId;
    private String payStatus;
    private String failCode;
    private String failReason;
    private String platformTransid;
    private String thirdTransid;
    private String step;
    private String productSn;
    private String iap;
    /**
     * A count kept as text, for example "2".
     */
    private String retryTimes;
    /**
     * Kept as text; no time format is set here.
     */
    private String transTime;
    private String payToken;

    public PayEventBean(String payId) {
        this.payId = payId;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setPlatformTransid(String platformTransid) {
        this.platformTransid = platformTransid;
    }

    public void setThirdTransid(String thirdTransid) {
        this.thirdTransid = thirdTransid;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public void setIap(String iap) {
        this.iap = iap;
    }

    public void setRetryTimes(String retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }
}
