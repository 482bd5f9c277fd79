// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.m;

// A delivered ad carries a headline; its optional parts are left empty.
public class NativeAd {
    private final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    // headline
    public String c() {
        return headline;
    }

    // body
    public String a() {
        return null;
    }

    // call to action
    public String b() {
        return null;
    }

    // icon
    public Image d() {
        return null;
    }

    // media content
    public m e() {
        return null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable a();
    }
}
