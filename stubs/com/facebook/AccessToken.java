// Stand-in for Facebook: the access token of the signed-in Facebook user.
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    /** expires may be null for a token that does not expire. */
    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires == null ? null : new Date(expires.getTime());
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by a successful login and cleared by logOut; a test may also set one directly. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expires != null && !expires.after(new Date());
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", expires=" + expires + "}";
    }
}
