// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Answers at once with a fixed ad or a failure, unlike the SDK, which fetches ads from its
     * servers asynchronously.
     */
    public void loadAd(AdRequest request) {
        if (MobileAds.isDeliveringTestAds()) {
            builder.nativeAdListener.onNativeAdLoaded(new NativeAd("Test ad"));
            builder.adListener.onAdLoaded();
        } else {
            builder.adListener.onAdFailedToLoad(new LoadAdError("No ad to show."));
        }
    }

    public static class Builder {
        NativeAd.OnNativeAdLoadedListener nativeAdListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
