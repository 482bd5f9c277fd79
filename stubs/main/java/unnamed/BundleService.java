// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package unnamed;

import android.os.RemoteException;

public interface BundleService {
    void logEvent(int level, String label, Object payload, Object second, Object third) throws RemoteException;
}
