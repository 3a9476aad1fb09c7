package com.jaltevia.callback;

/**
 * The game's callback for a pay result.
 */
public interface PayCB {

    void onPaySuccess(String transId);

    void onPayCancel();

    void onPayFail();
}
