/*
 * A deprecated FrameLayout that only stores the media content and image scale type it is given.
 * Nothing shown reads either value or changes layout or drawing because of them.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.RecentlyNonNull;

@Deprecated
public class MediaFrameView extends FrameLayout {
    private com.google.android.gms.ads.MediaContent mediaContent;
    /**
     * Stays null until setImageScaleType is called.
     */
    private ImageView.ScaleType scaleType;

    public MediaFrameView(@RecentlyNonNull Context context) {
        super(context);
    }

    public void setImageScaleType(@RecentlyNonNull ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setMediaContent(@RecentlyNonNull com.google.android.gms.ads.MediaContent mediaContent) {
        this.mediaContent = mediaContent;
    }
}
