// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAdHolder {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdCallback loadCallback) {
        if (MobileAds.isDeliveringTestAds()) {
            loadCallback.onAdLoaded(new InterstitialAdHolder());
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError("No ad to show."));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    // shown now; dismissed on a later turn of the main looper, as when the user closes it
    public void show(Activity activity) {
        callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
