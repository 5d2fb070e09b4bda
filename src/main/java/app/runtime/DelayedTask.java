/*
 * Runs a one-shot delayed callback on a handler bound to the host's main looper. schedule cancels
 * any pending post, stamps the current time and posts the runnable; cancel clears the stamp and
 * removes the post. Subclasses provide execute.
 */
package app.runtime;

import android.os.Handler;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzby;

public abstract class DelayedTask {

    public static volatile zzby handler;
    public final MeasurementHost owner;
    public final com.google.android.gms.internal.play_billing.z_2 runnable;
    /**
     * Zero after cancel; otherwise the host clock time of the last schedule call that got past the
     * delay check.
     */
    public volatile long lastScheduled;

    public DelayedTask(MeasurementHost host) {
        Preconditions.i(host);
        this.owner = host;
        this.runnable = new com.google.android.gms.internal.play_billing.z_2(this, host,false, 21);
    }

    public final void cancel() {
        this.lastScheduled = 0L;
        getHandler().removeCallbacks(this.runnable);
    }

    public final void schedule(long l) {
        cancel();
        // A negative delay only cancels, so schedule(-1) leaves nothing posted and the stamp at
        // zero.
        if (l >= 0) {
            lastScheduled = owner.zzav().currentTimeMillis();
            // postDelayed returns false when the post fails; the failure is logged with the delay,
            // and the time stamp stays set.
            if (!getHandler().postDelayed(runnable, l)) {
                owner.zzay().f.b(l, "Failed to schedule delayed post. time");
            }
        }
    }

    public abstract void execute();

    // One handler on the main looper, shared by all tasks.
    public final Handler getHandler() {
        // Double-checked locking: the volatile static field lets later callers skip the lock once
        // the handler exists.
        if (handler != null) {
            return handler;
        }
        synchronized (DelayedTask.class) {
            if (handler == null) {
                handler = new zzby(this.owner.zzau().getMainLooper());
            }
        }
        return handler;
    }
}
