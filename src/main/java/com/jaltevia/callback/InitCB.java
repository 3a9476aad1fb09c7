package com.jaltevia.callback;

/**
 * The game's callback for the SDK's start.
 */
public interface InitCB {

    void onInitSuccess();
}
