/*
 * Packs up to four operands of a deferred SDK call into untyped fields, with an int kind choosing
 * the call, so the call can be handed on as a plain Runnable. Three constructors fix kind at 6, 7
 * or 9, and the other two take it from the caller. run() casts each field to the type its branch
 * needs and forwards it. Which field holds which operand differs per kind, so the casts in run()
 * must match the slot the constructor filled; a mismatch only shows when run() executes, as a
 * ClassCastException.
 */
package app.adapters;

import android.content.Context;

import app.backendimpl.StandardTransportBackend;
import app.backends.TransportBackend;
import app.params.AdLoadParams;
import app.persistence.EventStore;
import app.scheduling.EventScheduler;
import app.synchronization.SynchronizationGuard;
import app.taskresults.TaskResult;
import app.tasks.DeferredCall;
import app.tracking.VastAdLoader;
import app.transport.TransportContext;
import app.transport.TransportEvent;
import app.transportapi.ScheduleCallback;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.inmobi.commons.core.configs.AdConfig;
import com.inmobi.media.G6_2;
import com.inmobi.media.S7;
import com.inmobi.media.f5_2;
import com.inmobi.media.hd;
import com.inmobi.media.id;
import com.inmobi.media.z6_2;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.ironsource.adapters.inmobi.InMobiAdapter;
import com.ironsource.adapters.inmobi.InMobiInitListener;
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter;
import com.ironsource.bt;
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.ts;
import com.ironsource.vs;

import io.appmetrica.analytics.impl.B0_2;
import io.appmetrica.analytics.plugins.PluginErrorDetails;

import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Runnable, das je nach {@code kind} einen von mehreren SDK-Aufrufen ausführt.
 *
 * kind=0: IronSource-Native-Ad-Adapter.
 * kind=1: LevelPlay-Native-Ad.
 * kind=2: wartet auf das Task-Ergebnis und reicht es an den Loader weiter.
 * kind=3: ironSource-Aufruf bt.h.
 * kind=4: AppMetrica-Plugin-Fehlermeldung.
 * kind=5: plant ein Transport-Ereignis beim registrierten Backend ein.
 * kind=6: InMobi G6_2.
 * kind=7: InMobi S7.
 * kind=8: InMobi hd.
 * kind=9: InMobi-SDK-Initialisierung.
 * Standard: InMobi-Adapter-Initialisierung.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); 0 to 9 have their own case, and any other value, such as 10 or
     * -1, falls to the default InMobiAdapter call.
     */
    public final int kind;
    /**
     * Operand slots whose meaning depends on kind: for kind 7 callback holds a String, and for
     * kind 2 extra holds a TaskCompletionSource, so the names only loosely describe the contents.
     */
    public final Object target;
    public final Object callback;
    public final Object arg;
    public final Object extra;

    // kind=9: InMobi SDK init dispatch
    public DispatchTask(Context target, SdkInitializationListener callback, String arg, JSONObject extra) {
        this.kind = 9;
        this.target = target;
        this.callback = callback;
        this.arg = arg;
        this.extra = extra;
    }

    // kind given by caller, with a String argument
    public DispatchTask(Object target, String arg, Object extra, Object callback, int kind) {
        // Stores its String in arg; since String is more specific than Object, a call whose second
        // argument has static type String binds here, not to the constructor below with the other
        // parameter order.
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
        this.callback = callback;
    }

    // kind=6: InMobi G6_2 dispatch
    public DispatchTask(G6_2 target, Context extra, String arg, z6_2 callback) {
        this.kind = 6;
        this.target = target;
        this.extra = extra;
        this.arg = arg;
        this.callback = callback;
    }

    // kind given by caller
    public DispatchTask(Object target, Object extra, Object callback, Object arg, int kind) {
        // Same slots as above but taken in the order target, extra, callback, arg, so callers must
        // pass operands where run() expects them for their kind.
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.callback = callback;
        this.arg = arg;
    }

    // kind=7: InMobi S7 dispatch
    public DispatchTask(String arg, S7 target, JSONObject extra, String callback) {
        this.kind = 7;
        this.arg = arg;
        this.target = target;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                IronSourceNativeAdAdapter.a(
                        (IronSourceNativeAdAdapter) target,
                        (JSONObject) extra,
                        (NativeAdSmashListener) callback,
                        (String) arg
                );
                break;
            case 1:
                LevelPlayNativeAd.b(
                        (LevelPlayNativeAd) target,
                        (AdapterNativeAdData) extra,
                        (AdapterNativeAdViewBinder) callback,
                        (AdInfo) arg
                );
                break;
            case 2: {
                VastAdLoader loader = (VastAdLoader) target;
                try {
                    // Blocks this thread until the task completes; Tasks.await throws
                    // IllegalStateException on the main thread, so a kind 2 task has to run on a
                    // background thread.
                    TaskResult result = (TaskResult) Tasks.await(((TaskCompletionSource<?>) extra).getTask());
                    loader.handleResult((Context) callback, result, (AdLoadParams) arg);
                } catch (InterruptedException | ExecutionException e) {
                    // A failed or interrupted task ends run() with an unchecked exception, and
                    // handleResult is not called.
                    throw new RuntimeException(e);
                }
                break;
            }
            case 3:
                bt.h((ts) target, (Context) extra, (vs) callback, (Context) arg);
                break;
            case 4:
                B0_2.a((B0_2) target, (String) arg, (String) extra, (PluginErrorDetails) callback);
                break;
            case 5: {
                TransportContext context = (TransportContext) extra;
                ScheduleCallback scheduleCallback = (ScheduleCallback) callback;
                TransportEvent event = (TransportEvent) arg;
                EventScheduler scheduler = (EventScheduler) target;
                Logger logger = EventScheduler.LOGGER;
                try {
                    TransportBackend backend = scheduler.backendRegistry.get(context.backendName);
                    // A null lookup result is reported to the callback as an
                    // IllegalArgumentException naming the backend, and nothing is stored.
                    if (backend == null) {
                        String message = "Transport backend '" + context.backendName + "' is not registered";
                        logger.warning(message);
                        scheduleCallback.onSchedule(new IllegalArgumentException(message));
                    } else {
                        // The casts assume the standard backend and an EventStore guard; any other
                        // type throws ClassCastException, which the catch below reports to the
                        // callback like any other scheduling error.
                        TransportEvent decorated = ((StandardTransportBackend) backend).decorate(event);
                        SynchronizationGuard guard = scheduler.guard;
                        // The store work runs as a DeferredCall inside the guard's critical
                        // section, so onSchedule(null) below is reached only after
                        // runCriticalSection returns without throwing.
                        DeferredCall task = new DeferredCall(scheduler, context, decorated, 4);
                        ((EventStore) guard).runCriticalSection(task);
                        scheduleCallback.onSchedule(null);
                    }
                } catch (Exception e) {
                    // Errors from the lookup, decoration or critical section reach the callback
                    // here instead of escaping run().
                    logger.warning("Error scheduling event " + e.getMessage());
                    scheduleCallback.onSchedule(e);
                }
                break;
            }
            case 6:
                G6_2.a((G6_2) target, (Context) extra, (String) arg, (z6_2) callback);
                break;
            case 7:
                S7.a((String) arg, (S7) target, (JSONObject) extra, (String) callback);
                break;
            case 8:
                // Kind 8 has no dedicated constructor, so it is built through a caller-kind
                // constructor, with target, extra, callback and arg holding the types cast here.
                hd.b((com.inmobi.media.h) target, (AdConfig) extra, (id) callback, (f5_2) arg);
                break;
            case 9:
                InMobiSdk.a((Context) target, (SdkInitializationListener) callback, (String) arg, (JSONObject) extra);
                break;
            default:
                // Also reached for any unrecognised kind; here extra must hold the adapter and
                // target a Context.
                InMobiAdapter.a((Context) target, (String) arg, (InMobiAdapter) extra, (InMobiInitListener) callback);
                break;
        }
    }
}
