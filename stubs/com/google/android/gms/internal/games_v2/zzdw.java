/* Stand-in for the game services SDK (Play Games): where a player request may be answered from. */
package com.google.android.gms.internal.games_v2;

public enum zzdw {
    a
}
