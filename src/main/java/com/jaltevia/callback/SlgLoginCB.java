package com.jaltevia.callback;

/**
 * The game's callback for every account result; action names the call.
 */
public interface SlgLoginCB {

    void onSuccess(String action, String data);

    void onFail(String action, int code, String msg);
}
