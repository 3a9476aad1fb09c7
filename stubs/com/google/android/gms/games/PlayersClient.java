// Stand-in for Google Play Games: reads the player of a signed-in Google account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public final class PlayersClient {

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Fails when there is no account or the account has no Play Games profile. */
    public Task<Player> getCurrentPlayer() {
        if (account == null) {
            return Task.forException(new IllegalStateException("Not signed in"));
        }
        Player player = Games.playerOf(account.getId());
        if (player == null) {
            return Task.forException(new IllegalStateException(
                    "No Play Games profile for account " + account.getId()));
        }
        return Task.forResult(player);
    }
}
