package com.jaltevia.user.bean;

/**
 * The backend's answer to an order request: its code and message, and the order id it made.
 */
public class KarmaOrderBean {

    private final int code;
    private final String message;
    private final String transId;

    public KarmaOrderBean(int code, String message, String transId) {
        this.code = code;
        this.message = message;
        this.transId = transId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getTransId() {
        return transId;
    }
}
