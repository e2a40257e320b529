package com.tapjoy;

/** Stand-in for a Tapjoy placement (see Tapjoy). */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected"));
                return;
            }
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    /** Shows the content, then the user closes it. */
    public void showContent() {
        // Nothing is displayed; the dismissal is always posted right after, with no user action.
        listener.onContentShow(this);
        Tapjoy.post(() -> listener.onContentDismiss(this));
    }
}
