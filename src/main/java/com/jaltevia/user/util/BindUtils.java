package com.jaltevia.user.util;

import android.app.Activity;

import com.jaltevia.core.Params;

/**
 * Binds a Google or Facebook id to the logged-in account at the backend.
 */
public class BindUtils {

    public static void bindThirdUser(String nickName, String thirdId, String token, String type, Activity activity) {
        LoginUtils.call(Params.CONSTVALUE[7], Params.INTERFACE[9], LoginUtils.map("nickName", nickName, "thirdId", thirdId, "type", type, "token", token), false);
    }
}
