/* Stand-in for the game services sign-in client (Play Games), built on the internal client. */
package com.google.android.gms.internal.games_v2;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.tasks.Task;

public final class zzcv implements GamesSignInClient {
    private final zzbc client;

    public zzcv(zzbc client) {
        this.client = client;
    }

    @Override
    public Task<AuthenticationResult> a() {
        return Task.forResult(new AuthenticationResult(client.isSignedIn()));
    }

    @Override
    public Task<AuthenticationResult> b() {
        client.signIn();
        return Task.forResult(new AuthenticationResult(true));
    }
}
