// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.internal.ads;

// the flag values in force: here, each flag's default
public final class gu {
    private static final gu FLAGS = new gu();

    public static gu c() {
        return FLAGS;
    }

    public <T> T b(ny<T> flag) {
        return flag.defaultValue;
    }
}
