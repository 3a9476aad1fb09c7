package com.jaltevia.callback;

/**
 * The game's callback for the customer service's unread message count.
 */
public interface CSUnReadCountCB {

    void onResult(int count);
}
