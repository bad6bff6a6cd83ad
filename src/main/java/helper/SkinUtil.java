package helper;

import android.view.View;

public final class SkinUtil {
    private SkinUtil() {
    }

    /** Null views (an optional part missing from the layout) are skipped. */
    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
