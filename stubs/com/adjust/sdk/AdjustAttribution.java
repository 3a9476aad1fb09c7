// Stand-in for the Adjust attribution service: the attribution it gives the app.
package com.adjust.sdk;

public class AdjustAttribution {

    public final String adid;
    public final String clickLabel;

    AdjustAttribution(String adid, String clickLabel) {
        this.adid = adid;
        this.clickLabel = clickLabel;
    }

    @Override
    public String toString() {
        return "AdjustAttribution{adid=" + adid + ", clickLabel=" + clickLabel + "}";
    }
}
