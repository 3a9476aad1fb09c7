// Stand-in for Facebook: the SDK entry point. It also holds what the Facebook app on the device
// and the Graph service would hold: the account signed in on the device, with its profile picture
// and friends. Examples and tests set these through the static setters below; app code does not.
package com.facebook;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

public final class FacebookSdk {

    /** The Facebook account on the device, as the Graph service knows it. */
    public static final class Account {
        public final String userId;
        public final String name;
        public final String token;
        public final String pictureUrl;
        private final String friendsJson;

        Account(String userId, String name, String token, String pictureUrl, String friendsJson) {
            this.userId = userId;
            this.name = name;
            this.token = token;
            this.pictureUrl = pictureUrl;
            this.friendsJson = friendsJson;
        }

        /** A fresh copy of the account's friends, each a JSON object. */
        public JSONArray friends() {
            try {
                return new JSONArray(friendsJson);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static volatile Account deviceAccount;

    private FacebookSdk() {
    }

    /** The stand-in has no configuration to load, so there is nothing to set up here. */
    public static void sdkInitialize(Context context) {
    }

    /**
     * Signs the given account in on the device, with no friends. pictureUrl may be null for an
     * account whose Graph profile has no picture.
     */
    public static void setDeviceAccount(String userId, String name, String token, String pictureUrl) {
        deviceAccount = new Account(userId, name, token, pictureUrl, "[]");
    }

    /** No account on the device: a login is cancelled and Graph requests fail. */
    public static void clearDeviceAccount() {
        deviceAccount = null;
    }

    /**
     * The friends of the device account, as a JSON array of objects (for example
     * [{"id":"2","name":"Ann","picture":{"data":{"url":"..."}}}]).
     */
    public static void setDeviceFriends(String friendsJsonArray) {
        Account account = deviceAccount;
        if (account == null) {
            throw new IllegalStateException("set the device account first");
        }
        try {
            new JSONArray(friendsJsonArray);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON array: " + friendsJsonArray, e);
        }
        deviceAccount = new Account(account.userId, account.name, account.token,
                account.pictureUrl, friendsJsonArray);
    }

    public static Account getDeviceAccount() {
        return deviceAccount;
    }

    /** The account a token belongs to, or null for an unknown or expired token. */
    static Account accountForToken(AccessToken token) {
        Account account = deviceAccount;
        if (token == null || token.isExpired() || account == null
                || !account.token.equals(token.getToken())
                || !account.userId.equals(token.getUserId())) {
            return null;
        }
        return account;
    }
}
