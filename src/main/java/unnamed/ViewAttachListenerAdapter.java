/*
 * Implements both view attach and detach callbacks with empty bodies, so overriding one leaves the
 * other doing nothing.
 */
package unnamed;

import android.view.View;

public class ViewAttachListenerAdapter implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
