// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package unnamed;

import android.os.RemoteException;

abstract class Task {
    Task(MeasurementContext context, boolean flag) {
    }

    abstract void run() throws RemoteException;
}
