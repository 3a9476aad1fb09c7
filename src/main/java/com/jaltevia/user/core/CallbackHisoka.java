/*
 * Holds, as one instance, the game's pay and account callbacks plus the Google and Facebook ids
 * last seen in a successful account answer. Pay results go to whichever of PayCB and VersePayCB
 * was set last. The Verse helpers all pass through handleCallback with a fixed action name.
 * Success calls use code 200 and an empty message; failure calls use null data. The ids are
 * updated before the callback is checked, so they are kept even while no SlgLoginCB is set.
 */
package com.jaltevia.user.core;

import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.Params;

import org.json.JSONObject;

/**
 * Keeps the game's callbacks and hands each result to them: pay results to the pay callback set
 * last, every account result to the SlgLoginCB with the action that names the call.
 */
public class CallbackHisoka {

    private static final CallbackHisoka instance = new CallbackHisoka();

    private PayCB mPayCB;
    private VersePayCB mVersePayCB;
    private SlgLoginCB mSlgLoginCB;
    /**
     * Both ids start as "", and the getters return "" until a successful answer carries an id.
     */
    private String mGoogleUid = "";
    private String mFacebookUid = "";

    public static CallbackHisoka getInstance() {
        return instance;
    }

    public void setPayCB(PayCB payCB) {
        mPayCB = payCB;
        // Each setter clears the other pay callback, so each pay result reaches exactly one
        // listener.
        mVersePayCB = null;
    }

    public void setVersePayCB(VersePayCB versePayCB) {
        mVersePayCB = versePayCB;
        mPayCB = null;
    }

    public void setSlgLoginCB(SlgLoginCB slgLoginCB) {
        mSlgLoginCB = slgLoginCB;
    }

    public void paySuccess(String transId) {
        // When neither pay callback is set, the result is dropped without notice.
        if (mPayCB != null) {
            mPayCB.onPaySuccess(transId);
        } else if (mVersePayCB != null) {
            mVersePayCB.onPaySuccess(transId);
        }
    }

    public void payCancel() {
        if (mPayCB != null) {
            mPayCB.onPayCancel();
        } else if (mVersePayCB != null) {
            mVersePayCB.onPayCancel();
        }
    }

    public void payVerseCancel() {
        // Goes to the same callback that payCancel would choose.
        payCancel();
    }

    public void payFail() {
        if (mPayCB != null) {
            mPayCB.onPayFail();
        } else if (mVersePayCB != null) {
            mVersePayCB.onPayFail();
        }
    }

    /**
     * An account result; on success the bound Google and Facebook ids in its data are kept.
     */
    public void handleCallback(String actionType, boolean isSuccess, String data, int code, String msg) {
        if (isSuccess) {
            try {
                // Data that is not a JSON object, such as null or plain text, throws here and
                // leaves both ids as they were.
                JSONObject jo = new JSONObject(data);
                // The fallback keeps the previous id when the key is absent, so an answer without
                // it does not erase a bound id.
                mGoogleUid = jo.optString(Params.CONSTVALUE[73], mGoogleUid);
                mFacebookUid = jo.optString(Params.CONSTVALUE[131], mFacebookUid);
            } catch (Exception e) {
                // not an account: nothing to keep
            }
        }
        // Without a login callback the result is dropped, but the ids above have already been
        // updated.
        if (mSlgLoginCB == null) {
            return;
        }
        if (isSuccess) {
            mSlgLoginCB.onSuccess(actionType, data);
        } else {
            mSlgLoginCB.onFail(actionType, code, msg);
        }
    }

    public String getCurGoogleUid() {
        return mGoogleUid;
    }

    public String getCurFacebookUid() {
        return mFacebookUid;
    }

    public void verseLoginSuccess(String data) {
        // Verse successes always report code 200 and an empty message.
        handleCallback("verseLogin", true, data, 200, "");
    }

    public void verseLoginFail(int code, String msg) {
        // Failures pass null data, so the stored ids stay unchanged.
        handleCallback("verseLogin", false, null, code, msg);
    }

    public void verseGetUserInfoSucc(String data) {
        handleCallback("verseGetUserInfo", true, data, 200, "");
    }

    public void verseGetUserInfoFail(int code, String msg) {
        handleCallback("verseGetUserInfo", false, null, code, msg);
    }

    public void verseSetUserNameSuccess(String data) {
        handleCallback("verseSetUserName", true, data, 200, "");
    }

    public void verseSetUserNameFail(int code, String msg) {
        handleCallback("verseSetUserName", false, null, code, msg);
    }

    public void verseGetCPTokenSuccess(String data) {
        handleCallback("verseGetCPToken", true, data, 200, "");
    }

    public void verseGetCPTokenFail(int code, String msg) {
        handleCallback("verseGetCPToken", false, null, code, msg);
    }

    public void requestWebUrlSucess(String data) {
        handleCallback("requestWebUrl", true, data, 200, "");
    }

    public void requestWebUrlFail(int code, String msg) {
        handleCallback("requestWebUrl", false, null, code, msg);
    }
}
