package com.solsatra.android.GAND.GloftASCR.actor;

/** Shows one canvas at a time as the content view of the activity it belongs to. */
public class DisplayManager {

    private final BaseMidlet midlet;

    private DisplayManager(BaseMidlet midlet) {
        this.midlet = midlet;
    }

    public static DisplayManager getDisplay(BaseMidlet midlet) {
        return new DisplayManager(midlet);
    }

    public void setCurrent(final BaseCanvas canvas) {
        midlet.runOnUiThread(() -> {
            android.view.View view = canvas.getView(midlet);
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            midlet.setContentView(view);
            view.requestFocus();
        });
    }
}
