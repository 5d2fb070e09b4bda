/*
 * Runs one deferred action chosen by kind, with a long value and a target. Kind 0 hands the value
 * to zzd.p; kind 1 hands it to m on the timer's host and then clears the timer's e field; any
 * other kind cancels a call with DEADLINE_EXCEEDED, giving a message that shows the value as
 * seconds.
 */
package app.runtime;

import calls.CallState;
import diagnostics.DiagnosticInfo;
import status.CallStatus;

import com.google.android.gms.measurement.internal.zzd;
import com.google.android.gms.measurement.internal.zzfr;
import com.google.android.gms.measurement.internal.zzim;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeoutTask implements Runnable {
    public final int kind;
    public final long value;
    public final Object target;

    public TimeoutTask(Object target, long value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int currentKind = kind;
        Object subject = target;
        long amount = value;
        switch (currentKind) {
            case 0:
                ((zzd) subject).p(amount);
                return;
            case 1:
                zzim timer = (zzim) subject;
                ((zzfr) timer.a).h().m(amount);
                // Cleared after the call, so the timer no longer holds this pending task.
                timer.e = null;
                return;
            default:
                DiagnosticInfo info = new DiagnosticInfo(1);
                CallState call = (CallState) subject;
                // The info is appended to the stream first, and its text is then added to the end
                // of the cancel message.
                call.stream.appendInfo(info);
                // The value is read as nanoseconds and split into whole seconds and a nine-digit
                // fraction: -1500000000 gives "deadline exceeded after -1.500000000s. " followed
                // by the info.
                long abs = Math.abs(amount);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                long nanos = timeUnit.toNanos(1L);
                long seconds = abs / nanos;
                long remainder = Math.abs(amount) % timeUnit.toNanos(1L);
                StringBuilder sb = new StringBuilder("deadline exceeded after ");
                if (amount < 0) {
                    sb.append('-');
                }
                sb.append(seconds);
                sb.append(String.format(Locale.US, ".%09d", new Object[]{Long.valueOf(remainder)}));
                sb.append("s. ");
                sb.append(info);
                call.stream.cancel(CallStatus.DEADLINE_EXCEEDED.withDetail(sb.toString()));
                return;
        }
    }
}
