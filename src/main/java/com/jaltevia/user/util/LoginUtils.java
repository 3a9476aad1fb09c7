/*
 * Each public method builds a flat parameter map with map and passes it to call for SDK account
 * endpoints or to verseCall for endpoints under the VERSE prefix. Each call starts its own thread
 * and posts with the current activity from PluginManager. call answers go through handleResponse,
 * which checks the transport status, then the backend code, then passes the data on to
 * CallbackHisoka.handleCallback. The login flag decides whether the token in the data is saved and
 * the SDK marked logged in. Verse logins, which have no action, go to
 * UserInfoUtils.handleRefreshTokenResponse instead.
 */
package com.jaltevia.user.util;

import android.app.Activity;

import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls: each runs on its own thread, makes one backend call and hands the answer to the
 * account callback under the action that names it. SDK logins save the account token; Verse logins
 * save their tokens through UserInfoUtils.handleRefreshTokenResponse.
 */
public class LoginUtils {

    private static final String VERSE = "nft-portal/sdk/api/v1/";

    public static void loginWithGuest() {
        // Guest and token logins share one action name and both save the token.
        call(Params.CONSTVALUE[6], Params.INTERFACE[1], map(), true);
    }

    public static void loginWithToken(String token) {
        call(Params.CONSTVALUE[6], Params.INTERFACE[2], map("token", token), true);
    }

    public static void slgLoginGuestWithUser() {
        // SLG logins report under "slgLogin" and save the returned token like the other logins.
        call("slgLogin", Params.INTERFACE[5], map(), true);
    }

    public static void slgLoginWithToken(String token) {
        call("slgLogin", Params.INTERFACE[6], map("token", token), true);
    }

    public static void getShortCode(String mobile, String token) {
        // login is false, so the answer reaches the callback without saving a token or changing
        // the login state.
        call("getShortCode", Params.INTERFACE[3], map("mobile", mobile, "token", token), false);
    }

    /**
     * The answer holds the token of the account the mobile belongs to; switchShortCode logs in with it.
     */
    public static void verifyShortCode(String token, String code) {
        call("verifyShortCode", Params.INTERFACE[4], map("token", token, Params.CONSTVALUE[74], code), false);
    }

    /**
     * Logs in with the account bound to this Google or Facebook id (a new one if none is).
     */
    public static void switchUser(String nickName, String thirdId, String type, String token, Activity activity) {
        // login is true, so the switched account's token replaces the saved one.
        call(Params.CONSTVALUE[10], Params.INTERFACE[7], map("nickName", nickName, "thirdId", thirdId, "type", type, "token", token), true);
    }

    public static void verseLoginGuestWithUser() {
        // A null action sends the answer down the login path rather than to handleResponse.
        verseCall(null, "login/guest", map());
    }

    public static void verseLoginWithUser(String userId, String token) {
        verseCall(null, "login/user", map(Params.CONSTVALUE[21], userId, "token", token));
    }

    public static void verseLoginWithMinor(String userId, String code) {
        verseCall(null, "login/minor", map(Params.CONSTVALUE[21], userId, Params.CONSTVALUE[74], code));
    }

    public static void verseLoginWithQrCode(String code) {
        verseCall(null, "login/qrcode", map(Params.CONSTVALUE[74], code));
    }

    public static void register(String account, String password) {
        // Registration also has no action, so its answer is handled as a login, not reported under
        // its own name.
        verseCall(null, "register", map("account", account, "password", password));
    }

    public static void sendCode(String email, int type) {
        // The type is sent as its decimal string, since every parameter is a string.
        verseCall("sendCode", "code/send", map("email", email, "type", String.valueOf(type)));
    }

    public static void verseBindWithUser(String userId, String bindId) {
        verseCall("verseBind", "bind", map(Params.CONSTVALUE[21], userId, "bindId", bindId));
    }

    static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Pairs are read two at a time, and an odd count drops the last key: map("a", "1", "b")
        // gives {a=1}. A repeated key keeps its later value, and no arguments give an empty map.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    static void call(final String action, final String path, final HashMap<String, String> params, final boolean login) {
        new Thread() {
            public void run() {
                // The activity is read when the thread runs, not when the call was made.
                Activity act = PluginManager.getInstance().getActivity();
                handleResponse(action, ConnectionNet.connectService(GameHelp.getUserUrl() + path, params, act), login);
            }
        }.start();
    }

    /**
     * A Verse call; without an action its answer is a login, handled as a token refresh is.
     */
    private static void verseCall(final String action, final String path, final HashMap<String, String> params) {
        new Thread() {
            public void run() {
                Activity act = PluginManager.getInstance().getActivity();
                // Every value goes into the JSON body as a string.
                JSONObject jo = ConnectionNet.connectServiceByVerse(GameHelp.getUserUrl() + VERSE + path, new JSONObject(params), act);
                if (action == null) {
                    UserInfoUtils.handleRefreshTokenResponse(jo);
                } else {
                    handleResponse(action, jo, false);
                }
            }
        }.start();
    }

    /**
     * Parses the answer as UserInfoUtils does; a login saves the account token and marks the SDK logged in.
     */
    static void handleResponse(String action, JSONObject jo, boolean login) {
        int respCode = jo.optInt(Params.CONSTVALUE[26]);
        String result = jo.optString(Params.CONSTVALUE[27]);
        // On a non-200 status the callback gets that status as its code and the raw body as its
        // message.
        if (respCode != 200) {
            CallbackHisoka.getInstance().handleCallback(action, false, null, respCode, result);
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            // A missing backend code defaults to 0 and is reported as a failure.
            int code = obj.optInt(Params.CONSTVALUE[213], 0);
            String err = obj.optString(Params.CONSTVALUE[214], "");
            // The data is taken as text; an object value arrives as its JSON string.
            String data = obj.optString(Params.CONSTVALUE[157], "");
            if (code != 200) {
                CallbackHisoka.getInstance().handleCallback(action, false, null, code, err);
                return;
            }
            if (login) {
                // Login data that is not a JSON object throws and is reported as a failure with
                // nothing saved. A missing token is saved as "".
                String token = new JSONObject(data).optString("token", "");
                // The saved value is the two Params constants followed by the token, in that
                // order.
                GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), Params.CONSTVALUE[12] + Params.CONSTVALUE[4] + token);
                // The SDK is marked logged in only after a successful answer and after the token
                // is saved.
                KarmaSDK.getInstance().setCheckLoginSuc(true);
            }
            CallbackHisoka.getInstance().handleCallback(action, true, data, code, err);
        } catch (JSONException e) {
            // A parse failure reports the transport status, which is 200 here, and the whole body
            // as the message.
            CallbackHisoka.getInstance().handleCallback(action, false, null, respCode, result);
            LogHelper.exceptionOut("LoginUtils-handleResponse" + e.toString());
        }
    }
}
