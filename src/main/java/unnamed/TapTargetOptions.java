package unnamed;

public class TapTargetOptions {
    // a tap outside the prompt dismisses it
    boolean cancelable;

    public TapTargetOptions setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
