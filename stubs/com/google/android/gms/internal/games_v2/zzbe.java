/* Stand-in for the game services SDK (Play Games): makes the internal games client. */
package com.google.android.gms.internal.games_v2;

import android.content.Context;

public final class zzbe {
    private zzbe() {
    }

    public static zzbc a(Context context) {
        return new zzbc();
    }
}
