package com.jaltevia.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps a friend's invite code in the "all time" store, as AdJust.saveSP does: origin 2 (Adjust)
 * in "KarmaInviteAdjust" only while none is kept there, so the first code wins; origin 1 (the web)
 * in "KarmaInviteWeb" always. The entry reads "INVITE_FRIEND-<code>&&0". Other origins and an
 * empty code are ignored.
 */
public class InviteUtils {

    public static void handleInviteCode(String inviteCode, Context context, int ori) {
        if (TextUtils.isEmpty(inviteCode)) {
            return;
        }
        String entry = "INVITE_FRIEND" + Params.CONSTVALUE[4] + inviteCode + "&&" + 0;
        if (ori == 2) {
            if (TextUtils.isEmpty(GameUtils.getValuefromSpByFile(context, "KarmaInviteAdjust", "INVITE_FRIEND"))) {
                GameUtils.setValueforSPByFileByAlltime(context, "KarmaInviteAdjust", entry);
            }
        } else if (ori == 1) {
            GameUtils.setValueforSPByFileByAlltime(context, "KarmaInviteWeb", entry);
        }
    }
}
