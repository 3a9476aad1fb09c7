// Stand-in for Facebook Login. A login asks the Facebook app on the device (the account held by
// FacebookSdk) and, like the real flow, brings the answer back to the calling activity's
// onActivityResult on the main looper; the activity forwards it to its CallbackManager, which
// hands it to the FacebookCallback registered here. With an account on the device the login
// succeeds and grants the requested permissions; without one it is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class LoginManager {

    /** The request code a login result comes back with. */
    public static final int REQUEST_CODE = 0xFB01;

    private static final String EXTRA_USER_ID = "facebook.login.user_id";
    private static final String EXTRA_TOKEN = "facebook.login.token";
    private static final String EXTRA_PERMISSIONS = "facebook.login.permissions";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.fetchProfileForCurrentAccessToken();
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final int resultCode;
        final Intent data;
        FacebookSdk.Account account = FacebookSdk.getDeviceAccount();
        if (account == null) {
            resultCode = Activity.RESULT_CANCELED;
            data = null;
        } else {
            resultCode = Activity.RESULT_OK;
            data = new Intent()
                    .putExtra(EXTRA_USER_ID, account.userId)
                    .putExtra(EXTRA_TOKEN, account.token)
                    .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    returnToActivity(activity, resultCode, data);
                }
            }
        });
    }

    /** Calls the activity's onActivityResult, as the system does when the login screen closes. */
    private static void returnToActivity(Activity activity, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        String userId = data.getStringExtra(EXTRA_USER_ID);
        String token = data.getStringExtra(EXTRA_TOKEN);
        if (userId == null || token == null) {
            callback.onError(new FacebookException("Login returned no account"));
            return;
        }
        ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token, userId, null);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.fetchProfileForCurrentAccessToken();
        callback.onSuccess(new LoginResult(accessToken,
                granted == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(granted)));
    }
}
