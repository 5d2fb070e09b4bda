/*
 * Routes a finished Play Games task back to a StatusLoginTask, choosing the callback from the kind
 * value fixed when the listener is made.
 */
package com.jaldania.toysmaster;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class LoginTaskListener implements OnCompleteListener {
    public final int kind;
    public final StatusLoginTask owner;

    public LoginTaskListener(StatusLoginTask owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onComplete(Task task) {
        // Kind 0 means the authentication check; any other value is treated as the player load.
        switch (kind) {
            case 0:
                owner.onAuthResult(task);
                break;
            default:
                owner.onPlayerLoaded(task);
        }
    }
}
