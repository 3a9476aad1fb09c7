// Stand-in for the Adjust attribution service: told of a received deeplink; returning true lets
// the service open it.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {

    boolean launchReceivedDeeplink(Uri deeplink);
}
