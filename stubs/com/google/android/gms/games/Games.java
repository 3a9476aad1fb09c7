// Stand-in for Google Play Games. It holds the Play Games profiles of the Google accounts on the
// device, which an example or a test sets with setPlayer (none by default).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {

    private static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();

    private Games() {
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    /** Gives the Google account accountId a Play Games profile. */
    public static void setPlayer(String accountId, String playerId, String displayName) {
        PLAYERS.put(accountId, new Player(playerId, displayName));
    }

    static Player playerOf(String accountId) {
        return PLAYERS.get(accountId);
    }
}
