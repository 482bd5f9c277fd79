/*
 * Receives binder calls under the measurement bundle-receiver descriptor, unpacks the incoming
 * Bundle and hands it to the subclass's onBundle callback.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BundleReceiverStub extends BinderStub implements BundleListener {
    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only transaction code 1 is understood; any other code returns false, marking it
        // unhandled.
        if (code != 1) {
            return false;
        }
        onBundle(ParcelHelper.readTypedObject(data, Bundle.CREATOR));
        // Written after onBundle returns, so the caller's readException sees success.
        reply.writeNoException();
        return true;
    }
}
