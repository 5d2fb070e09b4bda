package app.coroutines;

import app.intrinsics.CoroutineSingletons;
import app.outcome.Failure;
import app.stackframes.CoroutineStackFrame;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Continuation-Wrapper, der das Ergebnis atomar per CAS (compare-and-set) setzt,
 * sodass Suspension und Resumption threadsicher sind. Nutzt einen Field-Updater
 * auf dem Feld {@code result}.
 */
public final class SafeContinuation implements Continuation, CoroutineStackFrame {

    /**
     * Gives compare-and-set on the volatile field named "result"; renaming that field breaks the
     * updater.
     */
    public static final AtomicReferenceFieldUpdater resultUpdater =
            AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");

    public final Continuation delegate;

    /**
     * Moves UNDECIDED to a value (resumed first), or UNDECIDED to COROUTINE_SUSPENDED to RESUMED
     * (suspended first); any other move throws.
     */
    private volatile Object result;

    public SafeContinuation(Continuation delegate) {
        CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
        this.delegate = delegate;
        this.result = undecided;
    }

    /**
     * Liefert das Ergebnis oder COROUTINE_SUSPENDED, falls noch keines vorliegt.
     * Ein gespeicherter Fehler wird geworfen. Nutzt CAS für Thread-Sicherheit.
     */
    public final Object getOrThrow() {
        Object result = this.result;
        CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
        if (result == undecided) {
            AtomicReferenceFieldUpdater updater = resultUpdater;
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            while (true) {
                // Winning here means no result yet; the caller suspends and resumeWith later
                // forwards the value to the delegate.
                if (updater.compareAndSet(this, undecided, suspended)) {
                    // CAS succeeded, now waiting for resume
                } else {
                    // Losing the CAS means resumeWith stored a value meanwhile; reread it and
                    // return it below.
                    Object latest = updater.get(this);
                    if (latest != undecided) {
                        result = this.result;
                        break;
                    }
                    continue;
                }
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            }
        }
        // RESUMED means the value already went to the delegate, so the caller still reports
        // suspension.
        if (result == CoroutineSingletons.RESUMED) {
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        // Result is a failure wrapper
        if (result instanceof Failure) {
            // Failure results are thrown as their exception instead of being returned.
            throw sneakyThrow(((Failure) result).exception);
        }
        return result;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation cont = this.delegate;
        return (cont instanceof CoroutineStackFrame) ? (CoroutineStackFrame) cont : null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    /**
     * Setzt Ergebnis atomar und resumiert. Wenn noch nicht entschieden,
     * speichert das Ergebnis. Wenn bereits suspendiert, resumiert den Delegate.
     */
    @Override
    public final void resumeWith(Object result) {
        CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
        while (true) {
            Object current = this.result;
            if (current == undecided) {
                AtomicReferenceFieldUpdater updater = resultUpdater;
                do {
                    // Result arrived before suspension; getOrThrow returns it directly, so the
                    // delegate is not called.
                    if (updater.compareAndSet(this, undecided, result)) {
                        return;
                    }
                } while (updater.get(this) == undecided);
                // CAS failed, loop again
            } else if (current == CoroutineSingletons.COROUTINE_SUSPENDED) {
                AtomicReferenceFieldUpdater updater = resultUpdater;
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                CoroutineSingletons resumed = CoroutineSingletons.RESUMED;
                do {
                    if (updater.compareAndSet(this, suspended, resumed)) {
                        // Only the thread that wins SUSPENDED to RESUMED resumes the delegate, so
                        // it is resumed at most once.
                        this.delegate.resumeWith(result);
                        return;
                    }
                } while (updater.get(this) == suspended);
                // CAS failed, loop again
            } else {
                // Reached on a second resume, since result is then neither UNDECIDED nor
                // SUSPENDED.
                throw new IllegalStateException("Already resumed");
            }
        }
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }

    // Wirft die Ausnahme weiter, ohne sie als checked zu deklarieren.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so checked exceptions leave undeclared; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}
