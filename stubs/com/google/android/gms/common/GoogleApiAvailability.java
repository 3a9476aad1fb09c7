// Stand-in for Google Play services: tells whether Play services are on the device. They are,
// unless an example or a test says otherwise with setPlayServicesAvailable(false).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile boolean playServicesAvailable = true;

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return playServicesAvailable ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** Whether the device has Play services (true until set otherwise). */
    public static void setPlayServicesAvailable(boolean available) {
        playServicesAvailable = available;
    }
}
