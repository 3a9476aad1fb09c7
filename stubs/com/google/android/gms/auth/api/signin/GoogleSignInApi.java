// Stand-in for Google Sign-In: reads the sign-in screen's answer from the Intent it returned to
// onActivityResult. The screen offers the account on the device (GoogleSignIn.setDeviceAccount);
// with no Intent returned (the user backed out) or no account on the device the result is a
// failure with status 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignIn.deviceAccount();
        if (data == null || account == null) {
            return new GoogleSignInResult(null, GoogleSignInResult.STATUS_CANCELLED);
        }
        GoogleSignIn.setSignedIn(account);
        return new GoogleSignInResult(account, GoogleSignInResult.STATUS_SUCCESS);
    }
}
