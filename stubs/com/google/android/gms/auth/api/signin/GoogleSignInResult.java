// Stand-in for Google Sign-In: the outcome of the sign-in screen, an account or a failure status.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {

    static final int STATUS_SUCCESS = 0;
    static final int STATUS_CANCELLED = 12501;

    private final GoogleSignInAccount account;
    private final int statusCode;

    GoogleSignInResult(GoogleSignInAccount account, int statusCode) {
        this.account = account;
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == STATUS_SUCCESS && account != null;
    }

    /** Null unless the sign-in succeeded. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{status=" + statusCode + ", account=" + account + "}";
    }
}
