// Stand-in for the Adjust attribution service: told when a tracked event is accepted.
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {

    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess);
}
