// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.internal.ads;

public interface mr2 {
    lr2 a(or2 task, String url);
}
