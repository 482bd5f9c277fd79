// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
