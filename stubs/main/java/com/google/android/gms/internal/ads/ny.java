// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.internal.ads;

// a flag with its default value
public class ny<T> {
    final T defaultValue;

    public ny(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
