// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.internal.ads;

public final class wy {
    // signal generation timeout, in seconds
    public static final ny<Integer> Q3 = new ny<>(30);
}
