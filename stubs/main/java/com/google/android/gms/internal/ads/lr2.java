// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.internal.ads;

import java.util.concurrent.TimeUnit;

public interface lr2 {
    lr2 c(Object input);

    lr2 h(long timeout, TimeUnit unit);

    Object i();
}
