package com.jaltevia.bean;

import android.content.Context;

/**
 * A pay report as it is sent to the backend (signed and encrypted), kept until the backend takes it.
 */
public class DataSDK {

    private String transId;
    private String signedData;
    private String encryptedData;

    public DataSDK(Context context) {
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }
}
