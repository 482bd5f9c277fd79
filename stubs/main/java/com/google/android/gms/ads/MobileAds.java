// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.ads;

import android.content.Context;

import unnamed.AdInitListener;
import unnamed.AdInitStatus;

public class MobileAds {
    private static boolean deliverTestAds;

    // Only a test's own call makes the next loads deliver an ad; by default none loads.
    public static void deliverTestAds(boolean deliver) {
        deliverTestAds = deliver;
    }

    public static boolean isDeliveringTestAds() {
        return deliverTestAds;
    }

    public static void initialize(Context context, AdInitListener listener) {
        listener.onInitializationComplete(new AdInitStatus());
    }
}
