/*
 * Client-side binder proxy: createRequestParcel starts a request tagged with the interface
 * descriptor, and transactForResult sends it and returns the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    /**
     * The caller writes its arguments after this token, then passes the parcel to
     * transactForResult.
     */
    protected final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * The data parcel is always recycled here, while the caller owns the returned reply and must
     * recycle it.
     */
    protected final Parcel transactForResult(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            // A RuntimeException, including one rethrown by readException, frees the reply before
            // propagating.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
