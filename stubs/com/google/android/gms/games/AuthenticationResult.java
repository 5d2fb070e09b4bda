/* Stand-in for the game services sign-in result (Play Games): a tells whether the player is signed in. */
package com.google.android.gms.games;

public final class AuthenticationResult {
    public final boolean a;

    public AuthenticationResult(boolean a) {
        this.a = a;
    }
}
