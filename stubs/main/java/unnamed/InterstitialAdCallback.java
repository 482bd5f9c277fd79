// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package unnamed;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdCallback {
    public void onAdLoaded(InterstitialAdHolder ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
