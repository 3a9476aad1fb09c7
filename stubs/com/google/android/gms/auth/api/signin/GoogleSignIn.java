// Stand-in for Google Sign-In. It holds the Google account on the device, which an example or a
// test sets with setDeviceAccount (none by default), and the account the app signed in with.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

    private static volatile GoogleSignInAccount deviceAccount;
    private static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** Puts a Google account with this id on the device. */
    public static void setDeviceAccount(String accountId) {
        deviceAccount = new GoogleSignInAccount(accountId);
    }

    /** Leaves the device with no Google account: sign-in fails as cancelled. */
    public static void clearDeviceAccount() {
        deviceAccount = null;
    }

    static GoogleSignInAccount deviceAccount() {
        return deviceAccount;
    }

    static GoogleSignInAccount signedInAccount() {
        return signedInAccount;
    }

    static void setSignedIn(GoogleSignInAccount account) {
        signedInAccount = account;
    }
}
