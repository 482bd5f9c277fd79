// Stand-in (stubs/) for the ad and measurement SDK, which is not rebuilt here: called members only.
package unnamed;

import android.view.View;

public interface ViewAttachListener extends View.OnAttachStateChangeListener {
}
