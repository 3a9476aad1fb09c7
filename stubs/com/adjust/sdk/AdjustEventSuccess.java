// Stand-in for the Adjust attribution service: the answer to a tracked event or ad revenue.
package com.adjust.sdk;

public class AdjustEventSuccess {

    public final String adid;
    /** Null for ad revenue. */
    public final String eventToken;
    public final String message;
    /** Milliseconds since the epoch. */
    public final long timestamp;

    AdjustEventSuccess(String adid, String eventToken, String message, long timestamp) {
        this.adid = adid;
        this.eventToken = eventToken;
        this.message = message;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "AdjustEventSuccess{adid=" + adid + ", eventToken=" + eventToken
                + ", message=" + message + ", timestamp=" + timestamp + "}";
    }
}
