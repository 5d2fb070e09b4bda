/*
 * Stand-in for the game services SDK (Play Games), a sign-in service that is not rebuilt here.
 * zzby.a(context) initialises it once; d then holds it, and a is the application context that
 * zzbe.a takes. The SDK starts signed out and keeps who signed in.
 */
package com.google.android.gms.internal.games_v2;

import android.content.Context;

import com.google.android.gms.games.Player;

import java.util.concurrent.atomic.AtomicReference;

public final class zzby {
    public static final AtomicReference<zzby> d = new AtomicReference<>();

    public final Context a;
    Player player;

    private zzby(Context a) {
        this.a = a;
    }

    public static void a(Context context) {
        d.compareAndSet(null, new zzby(context.getApplicationContext()));
    }
}
