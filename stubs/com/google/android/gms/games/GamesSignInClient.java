/*
 * Stand-in for the game services sign-in client (Play Games), a sign-in service that is not
 * rebuilt here: a() tells whether the player is signed in, b() signs the player in.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
    Task<AuthenticationResult> a();

    Task<AuthenticationResult> b();
}
