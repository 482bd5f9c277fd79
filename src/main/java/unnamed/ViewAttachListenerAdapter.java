package unnamed;

import android.view.View;

public class ViewAttachListenerAdapter implements ViewAttachListener {
    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
