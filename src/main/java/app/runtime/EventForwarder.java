/*
 * Passes each event (timestamp, bundle, app id, name) unchanged to the zzci listener. When the
 * call fails with RemoteException, the error is logged through the service's measurement instance;
 * if that instance is null, the error is dropped.
 */
package app.runtime;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzci;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzeh;
import com.google.android.gms.measurement.internal.zzfr;
import com.google.android.gms.measurement.internal.zzgs;

/**
 * Adaptador que repassa os eventos do serviço ao ouvinte remoto zzci.
 */
public final class EventForwarder implements zzgs {

    public final zzci listener;
    public final AppMeasurementDynamiteService service;

    public EventForwarder(AppMeasurementDynamiteService service, zzci listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void a(long timestamp, Bundle bundle, String app_id, String name) {
        try {
            listener.C(timestamp, bundle, app_id, name);
        } catch (RemoteException e) {
            AppMeasurementDynamiteService owningService = service;
            zzfr appMeasurementInstance = owningService.a;
            // Field a may be null; then the exception is swallowed with no log entry.
            if (appMeasurementInstance != null) {
                zzeh log = appMeasurementInstance.i;
                zzfr.f(log);
                log.i.b(e, "Event listener threw exception");
            }
        }
    }
}
