package com.jaltevia.callback;

/**
 * The game's callback for a verse pay result.
 */
public interface VersePayCB {

    void onPaySuccess(String transId);

    void onPayCancel();

    void onPayFail();
}
