/*
 * A task that, when run, passes its label and payload to logEvent on the owning context's service,
 * with event code 5 and two wrapped nulls in the remaining slots.
 */
package unnamed;

import android.os.RemoteException;

final class CallbackTask extends Task {
    final MeasurementContext owner;

    final String label;

    final Object payload;

    /**
     * Only the context, label and payload are kept. The flag, level, second and third arguments
     * are ignored, and the superclass is always given false.
     */
    CallbackTask(MeasurementContext measurementContext, boolean flag, int level, String label, Object payload, Object second, Object third) {
        super(measurementContext, false);
        this.owner = measurementContext;
        this.label = label;
        this.payload = payload;
    }

    @Override
    final void run() throws RemoteException {
        com.google.android.gms.common.internal.j.f(this.owner.service).logEvent(5, this.label, ParcelUtils.wrap(this.payload), ParcelUtils.wrap(null), ParcelUtils.wrap(null));
    }
}
