// Stand-in for the Adjust attribution service: told when the attribution arrives.
package com.adjust.sdk;

public interface OnAttributionChangedListener {

    void onAttributionChanged(AdjustAttribution attribution);
}
