// Stand-in for Google Sign-In: the client an activity signs in and out with.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** The Intent that opens the sign-in screen; its answer is read by Auth.GoogleSignInApi. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("caller", activity.getPackageName());
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(null);
        return Task.forResult(null);
    }

    /** Succeeds with the account signed in before, if it is still on the device. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount signedIn = GoogleSignIn.signedInAccount();
        GoogleSignInAccount onDevice = GoogleSignIn.deviceAccount();
        if (signedIn != null && onDevice != null && onDevice.getId().equals(signedIn.getId())) {
            return Task.forResult(signedIn);
        }
        return Task.forException(new IllegalStateException("Sign-in required"));
    }
}
