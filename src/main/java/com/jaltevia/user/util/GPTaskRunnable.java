package com.jaltevia.user.util;

/**
 * A Google Play pay step that can be run again: the step it belongs to and the last result it got.
 */
public abstract class GPTaskRunnable implements Runnable {

    public String step;
    public Object params;

    public void setStep(String step) {
        this.step = step;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}
