// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package unnamed;

import android.os.Bundle;

public interface BundleListener {
    void onBundle(Bundle bundle);
}
