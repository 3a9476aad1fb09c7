// Stand-in for Google Sign-In: a Google account signed in on the device.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    /** The account's id; the Games stand-in finds the account's player by it. */
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + "}";
    }
}
