/*
 * Scales dp by the display density without rounding: 10dp at density 2.5 gives 25.0.
 */
package util;

import android.content.Context;

public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
