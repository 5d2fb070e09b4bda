/*
 * The kind fixed at construction selects a branch in run, and each branch casts target and
 * argument to its own types. The first constructor takes kind, target and argument in that order;
 * the fixed-kind constructors set kinds 1, 2 and 3 themselves. The branches range from setting a
 * measurement event interceptor and refreshing an auth token to re-posting itself while a drag
 * settles, chaining a task, stopping an activity through reflection, and by default running one
 * ejection-detection cycle over endpoint trackers.
 */
package app.runtime;

import android.app.Application;
import android.util.Log;
import android.view.View;

import auth.TokenRefresher;
import collect.SealedList;
import collect.SealedListBuilder;
import collect.SealedListIterator;
import events.PostDispatcher;
import events.QueuedPost;
import health.DetectionSettings;
import health.EjectionAlgorithm;
import health.EjectionMonitor;
import health.EndpointTracker;
import listeners.FailureListenerAdapter;
import model.WorkItem;
import platform.AppRegistry;
import recreate.ActivityRecreation;
import recreate.RecreationCallbacks;
import shared.CompositeHandler;
import support.MapWrapper;
import tasks.ContinuationAdapter;
import ui.ViewPostSupport;
import ui.ViewSupport;
import widget.DragController;
import work.WorkCoordinator;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzfr;
import com.google.android.gms.measurement.internal.zzhx;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

// Runs one of several unrelated tasks, chosen by kind.
public final class TaskDispatcher implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskDispatcher(int threadPolicy, Object taskExecutor, Object threadPolicyBuilder) {
        this.kind = threadPolicy;
        this.target = taskExecutor;
        this.argument = threadPolicyBuilder;
    }

    @Override
    public final void run() {
        int currentKind = this.kind;
        Object arg = this.argument;
        Object receiver = this.target;
        switch (currentKind) {
            case 0:
                AppMeasurementDynamiteService service = (AppMeasurementDynamiteService) receiver;
                zzhx measurementState = service.a.p;
                zzfr.e(measurementState);
                measurementState.j();
                measurementState.k();
                CompositeHandler interceptor = (CompositeHandler) arg;
                // A non-null interceptor that differs from the current one may be set only when
                // none is set yet; otherwise checkState throws. Null, or the same interceptor
                // again, is always accepted, and null clears it.
                if (interceptor != null && interceptor != measurementState.d) {
                    Preconditions.checkState(measurementState.d == null, "EventInterceptor already set.");
                }
                measurementState.d = interceptor;
                return;
            case 1:
                FirebaseAuth instance = FirebaseAuth.getInstance(AppRegistry.forName((String) arg));
                // The token refresh starts only when field f is set; otherwise the task does
                // nothing.
                if (instance.f != null) {
                    Task task = instance.b(true);
                    TokenRefresher.logger.e("Token refreshing started");
                    task.addOnFailureListener(new FailureListenerAdapter(this, 12));
                    return;
                }
                return;
            case 2:
                QueuedPost post = ((CompositeHandler) arg).pollPendingPost();
                // Kind 2 requires a pending post, and an empty queue throws instead of silently
                // skipping.
                if (post == null) {
                    throw new IllegalStateException("No pending post available");
                }
                ((PostDispatcher) receiver).deliver(post);
                return;
            case 3:
                DragController dragController = ((SwipeDismissBehavior) receiver).a;
                // While stepSettling returns true, this same runnable is posted again on the view,
                // so the step repeats until settling ends or the controller is null.
                if (dragController != null && dragController.stepSettling()) {
                    WeakHashMap viewRegistry = ViewSupport.viewRegistry;
                    ViewPostSupport.postOn((View) arg, this);
                    return;
                }
                return;
            case 4:
                WorkCoordinator.process((WorkCoordinator) receiver, (WorkItem) arg);
                return;
            case 5:
                // A failing callable, or a result that is not a Task, goes to the completion
                // source as its exception instead of propagating.
                try {
                    ((Task) ((Callable) arg).call()).continueWith(new ContinuationAdapter(this));
                    return;
                } catch (Exception e) {
                    ((TaskCompletionSource) receiver).setException(e);
                    return;
                }
            // Stores the receiver on the callbacks object passed as argument.
            case 6:
                ((RecreationCallbacks) arg).target = receiver;
                return;
            case 7:
                ((Application) arg).unregisterActivityLifecycleCallbacks((RecreationCallbacks) receiver);
                return;
            case 8:
                // The stop is invoked by reflection. The three-argument form that takes a reason
                // is preferred when it exists, and the two-argument form is used otherwise.
                try {
                    Method method = ActivityRecreation.performStopWithReason;
                    if (method != null) {
                        method.invoke(arg, receiver, Boolean.FALSE, "AppCompat recreation");
                        return;
                    } else {
                        ActivityRecreation.performStop.invoke(arg, receiver, Boolean.FALSE);
                        return;
                    }
                } catch (RuntimeException exception) {
                    // Only the framework's own "Unable to stop" failure is passed on.
                    if (exception.getClass() != RuntimeException.class || exception.getMessage() == null || !exception.getMessage().startsWith("Unable to stop")) {
                        return;
                    }
                    throw exception;
                } catch (Throwable error) {
                    // invoke reports exceptions thrown inside the called method as
                    // InvocationTargetException, which is not a RuntimeException, so they end up
                    // here and are logged, not rethrown.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", error);
                    return;
                }
            default:
                EjectionMonitor monitor = (EjectionMonitor) receiver;
                monitor.timerStart = monitor.clock.now();
                HashMap trackers = (HashMap) monitor.trackers.backing;
                // Starts a new interval: each tracker's previous counters are zeroed, and then
                // previous and current are swapped, so new counts go into zeroed buckets while the
                // last interval's counts sit in previous for the algorithms to read.
                for (EndpointTracker tracker : (Collection<EndpointTracker>) trackers.values()) {
                    CompositeHandler previous = tracker.previous;
                    ((AtomicLong) previous.first).set(0L);
                    ((AtomicLong) previous.second).set(0L);
                    CompositeHandler current = tracker.current;
                    tracker.current = tracker.previous;
                    tracker.previous = current;
                }
                DetectionSettings settings = (DetectionSettings) arg;
                SealedListIterator emptyIterator = SealedList.EMPTY_ITERATOR;
                SealedListBuilder builder = new SealedListBuilder();
                // The primary rule's algorithm (flag 1) is added before the secondary one (flag
                // 0), so it is applied first; a null rule adds no algorithm.
                if (settings.primaryRule != null) {
                    builder.add(new EjectionAlgorithm(settings, 1));
                }
                if (settings.secondaryRule != null) {
                    builder.add(new EjectionAlgorithm(settings, 0));
                }
                SealedListIterator listIterator = builder.build().listIterator(0);
                while (listIterator.hasNext()) {
                    EjectionAlgorithm algorithm = (EjectionAlgorithm) listIterator.next();
                    EjectionMonitor currentMonitor = (EjectionMonitor) receiver;
                    algorithm.apply(currentMonitor.trackers, currentMonitor.timerStart);
                }
                EjectionMonitor state = (EjectionMonitor) receiver;
                MapWrapper trackerMap = state.trackers;
                Long now = state.timerStart;
                HashMap trackersAfter = (HashMap) trackerMap.backing;
                for (EndpointTracker tracker : (Collection<EndpointTracker>) trackersAfter.values()) {
                    // Trackers that are not ejected lose one step of multiplier per cycle, down to
                    // zero; ejected trackers keep theirs.
                    if (!tracker.isEjected()) {
                        int multiplier = tracker.multiplier;
                        tracker.multiplier = multiplier != 0 ? multiplier - 1 : 0;
                    }
                    // Restores after the backoff min(base × multiplier, max(base, maxTime)): with
                    // base 10, maxTime 300 and multiplier 3, the wait is min(30, 300) = 30, so a
                    // tracker ejected at 100 is restored once now is over 130.
                    if (tracker.isEjected() && now.longValue() > (tracker.ejectedAt + Math.min(tracker.config.baseTime.longValue() * tracker.multiplier, Math.max(tracker.config.baseTime.longValue(), tracker.config.maxTime.longValue())))) {
                        tracker.restore();
                    }
                }
                return;
        }
    }

    // The boolean only tells this overload apart from the first one.
    public TaskDispatcher(Object argument, Object target, boolean unused, int kind) {
        // Here the argument comes before the target, the reverse of the first constructor's order.
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Kind 1 requires a non-empty app name; checkNotEmpty throws otherwise.
     */
    public TaskDispatcher(TokenRefresher refresher, String appName) {
        this.kind = 1;
        this.target = refresher;
        Preconditions.checkNotEmpty(appName);
        this.argument = appName;
    }

    public TaskDispatcher(PostDispatcher dispatcher) {
        this.kind = 2;
        this.target = dispatcher;
        this.argument = new CompositeHandler('\0', 18);
    }

    /**
     * Kind 3 re-posts itself on this view while the behavior's drag is settling.
     */
    public TaskDispatcher(SwipeDismissBehavior behavior, View view, boolean unused) {
        this.kind = 3;
        this.target = behavior;
        this.argument = view;
    }
}
