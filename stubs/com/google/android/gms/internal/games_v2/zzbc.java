/*
 * Stand-in for the game services SDK's internal client (Play Games), a sign-in service that is not
 * rebuilt here. Signing in completes as a player completing it would, with an id that stays for
 * the process.
 */
package com.google.android.gms.internal.games_v2;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class zzbc {
    private static final String PLAYER_ID = "player-" + UUID.randomUUID();

    /** The current player; fails while nobody is signed in. */
    public Task<Player> a(zzaw request) {
        Player player = zzby.d.get().player;
        if (player == null) {
            return Task.forException(new IllegalStateException("No player is signed in"));
        }
        return Task.forResult(player);
    }

    boolean isSignedIn() {
        return zzby.d.get().player != null;
    }

    void signIn() {
        zzby.d.get().player = new Player(PLAYER_ID);
    }
}
