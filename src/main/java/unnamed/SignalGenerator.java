/*
 * A provider that builds a GENERATE_SIGNALS request each time a() is called and returns the result
 * of h(...).i() on it. The request factory, signal source and URL parameters are fetched fresh
 * from their injected providers on every call. The source is attached with c before h applies the
 * flag-driven seconds value.
 */
package unnamed;

import com.google.android.gms.internal.ads.gu;
import com.google.android.gms.internal.ads.hp3;
import com.google.android.gms.internal.ads.lr2;
import com.google.android.gms.internal.ads.mr2;
import com.google.android.gms.internal.ads.ny;
import com.google.android.gms.internal.ads.or2;
import com.google.android.gms.internal.ads.u51;
import com.google.android.gms.internal.ads.ur2;
import com.google.android.gms.internal.ads.vp3;
import com.google.android.gms.internal.ads.wy;

import java.util.concurrent.TimeUnit;

public final class SignalGenerator implements hp3 {

    private final vp3<ur2> requestFactory;
    private final vp3<SignalSource> signalsProvider;
    private final vp3<u51> urlProvider;

    @Override
    public final Object a() {
        mr2 factory = this.requestFactory.a();
        SignalSource source = this.signalsProvider.a();
        u51 params = this.urlProvider.a();
        // The params' b() value goes in together with the GENERATE_SIGNALS kind, and then the
        // signal source is added.
        lr2 request = factory.a(or2.GENERATE_SIGNALS, params.b()).c(source);
        ny<Integer> timeoutFlag = wy.Q3;
        // timeout in seconds is read from the flag
        return request.h(gu.c().b(timeoutFlag).intValue(), TimeUnit.SECONDS).i();
    }

    /**
     * The providers are only stored here. a() calls each of them on every invocation.
     */
    public SignalGenerator(vp3<ur2> factory, vp3<SignalSource> signalsProvider, vp3<u51> urlProvider) {
        this.requestFactory = factory;
        this.signalsProvider = signalsProvider;
        this.urlProvider = urlProvider;
    }

}
