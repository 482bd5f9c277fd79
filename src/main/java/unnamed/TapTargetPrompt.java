/*
 * create, then setBuilder and setOptions configure a prompt. attachTo builds a TextView with the
 * title and description in white on the builder's colour and wraps it in a PopupWindow. It then
 * shows the popup below the given view once that view's message queue runs. dismiss closes the
 * popup.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

// A tutorial prompt: the title and description shown at a view, which still takes its own clicks.
public class TapTargetPrompt {
    public enum Trigger {
        CLICK
    }

    private final Activity activity;
    private TapTargetBuilder builder = new TapTargetBuilder();
    private TapTargetOptions options = new TapTargetOptions();
    private PopupWindow popup;

    private TapTargetPrompt(Activity activity) {
        this.activity = activity;
    }

    public static TapTargetPrompt create(Activity activity) {
        return new TapTargetPrompt(activity);
    }

    public TapTargetPrompt setTrigger(Trigger trigger) {
        return this;
    }

    public TapTargetPrompt setListener(TapTargetListener listener) {
        return this;
    }

    public TapTargetPrompt setBuilder(TapTargetBuilder builder) {
        this.builder = builder;
        return this;
    }

    public void setOptions(TapTargetOptions options) {
        this.options = options;
    }

    public TapTargetPrompt attachTo(final View view) {
        TextView prompt = new TextView(activity);
        // String concatenation turns an unset title or description into the text "null", so set
        // both before attachTo.
        prompt.setText(builder.title + "\n" + builder.description);
        prompt.setTextColor(Color.WHITE);
        prompt.setBackgroundColor(builder.color);
        // radius gives the horizontal padding and half of it the vertical. For example, radius 40
        // yields 40 px left and right, 20 px top and bottom.
        prompt.setPadding(builder.radius, builder.radius / 2, builder.radius, builder.radius / 2);
        // A second attachTo replaces this field, so dismiss then closes only the newest popup.
        popup = new PopupWindow(prompt, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // shown once the view is in its window; the options may be set after attachTo
        view.post(new Runnable() {
            @Override
            public void run() {
                popup.setOutsideTouchable(options.cancelable);
                // The popup is anchored at the view's bottom-left corner.
                popup.showAsDropDown(view);
            }
        });
        return this;
    }

    public void dismiss() {
        // Before attachTo there is no popup, and this does nothing.
        if (popup != null) {
            popup.dismiss();
        }
    }
}
