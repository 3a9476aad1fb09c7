// Stand-in for Facebook: the public profile of the signed-in Facebook user.
package com.facebook;

public final class Profile {

    private static volatile Profile current;

    private final String id;
    private final String name;

    Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /**
     * Reads the profile of the current token's user from the account data; without a current
     * token the profile is cleared, and a token the service does not know leaves it unchanged.
     */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            current = null;
            return;
        }
        FacebookSdk.Account account = FacebookSdk.accountForToken(token);
        if (account != null) {
            current = new Profile(account.userId, account.name);
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
