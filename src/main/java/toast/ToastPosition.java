package toast;

import android.view.Gravity;

/**
 * Where a toast made by ToastManager shows: a Gravity and a vertical offset in pixels.
 */
public class ToastPosition {
    int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    int yOffset;

    public ToastPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastPosition setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }
}
