/*
 * Static helpers behind a private constructor: logTagged writes prefix plus message at info level
 * under tag, and singletonMap returns an immutable one-entry map.
 */
package util;

import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * Logging and map helpers shared by the extensions.
 */
public final class Logs {
    private Logs() {
    }

    public static void logTagged(String prefix, String message, String tag) {
        Log.i(tag, prefix + message);
    }

    public static Map<String, Object> singletonMap(String key, Object value) {
        return Collections.singletonMap(key, value);
    }
}
