package com.jaltevia.core;

import android.content.Context;

/**
 * The verse app's invite codes: kept by the same rules and in the same stores as InviteUtils, where
 * AdJust.saveSP keeps them for every app.
 */
public class VerseInviteUtils {

    public static void handleInviteCode(String inviteCode, Context context, int ori) {
        InviteUtils.handleInviteCode(inviteCode, context, ori);
    }
}
