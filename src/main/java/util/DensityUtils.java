/*
 * The int variants round the float from TypedValue.applyDimension to the nearest pixel. pxToDp
 * instead divides by density, so it returns an unrounded float and ignores font scale.
 */
package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between dp, sp and pixels with the context's display metrics.
 */
public class DensityUtils {

    public static float dp2pxf(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp2pxf(context, dp));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * The sp unit also applies the user's font scale, so this can exceed dp2px for the same
     * number.
     */
    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static int sp(Context context, float sp) {
        return sp2px(context, sp);
    }

    /**
     * This is the inverse of dp2pxf, e.g. 48px at density 3 gives 16dp.
     */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
