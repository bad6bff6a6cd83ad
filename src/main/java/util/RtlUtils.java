package util;

import android.content.Context;
import android.view.View;

public class RtlUtils {

    /**
     * True when the context's configuration lays text out right to left.
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
