/* Stand-in for the game services player (Play Games): r1() is the player's id. */
package com.google.android.gms.games;

public final class Player {
    private final String id;

    public Player(String id) {
        this.id = id;
    }

    public String r1() {
        return id;
    }
}
