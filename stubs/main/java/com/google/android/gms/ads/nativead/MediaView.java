// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.MediaFrameView;

public class MediaView extends MediaFrameView {
    public MediaView(Context context, AttributeSet attrs) {
        super(context);
        // MediaFrameView takes no attributes: keep the layout's id
        setId(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", NO_ID));
    }
}
