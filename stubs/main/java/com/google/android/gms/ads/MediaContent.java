// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.ads;

public interface MediaContent {
}
