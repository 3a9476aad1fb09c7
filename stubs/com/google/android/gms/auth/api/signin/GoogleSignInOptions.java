// Stand-in for Google Sign-In: which sign-in is asked for; here only the Games sign-in.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games");

    private final String kind;

    private GoogleSignInOptions(String kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{" + kind + "}";
    }
}
