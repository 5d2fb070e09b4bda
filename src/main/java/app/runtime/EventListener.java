/*
 * Callback that receives an event name and its parameter bundle.
 */
package app.runtime;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String name, Bundle params);
}
