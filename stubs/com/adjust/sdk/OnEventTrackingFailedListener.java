// Stand-in for the Adjust attribution service: told when a tracked event is rejected.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {

    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure);
}
