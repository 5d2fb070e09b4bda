/* Stand-in for the game services SDK (Play Games): a request for the current player. */
package com.google.android.gms.internal.games_v2;

public final class zzaw {
    final zzdw source;

    public zzaw(zzdw source) {
        this.source = source;
    }
}
