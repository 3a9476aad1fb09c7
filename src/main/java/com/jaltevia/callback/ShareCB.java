package com.jaltevia.callback;

/**
 * The game's callback for a share result.
 */
public interface ShareCB {

    void onSuccess();

    void onCancel();

    void onFail(int code, String msg);
}
