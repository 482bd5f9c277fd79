// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package unnamed;

import com.google.android.gms.internal.ads.vp3;

public interface SignalSourceProvider extends vp3<SignalSource> {
}
