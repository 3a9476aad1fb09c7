package com.jaltevia.user.util;

import com.jaltevia.core.Params;

/**
 * Unbinds the Google or Facebook id from the logged-in account at the backend.
 */
public class UnbindUtils {

    public static void unbindUser(String type, String openId) {
        LoginUtils.call("unbind", Params.INTERFACE[8], LoginUtils.map("type", type, "openId", openId), false);
    }
}
