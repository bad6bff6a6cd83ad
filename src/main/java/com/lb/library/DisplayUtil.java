/*
 * Converts dp and sp to pixels through DensityUtils, and finds where to draw text so it sits
 * centred on a given y.
 */
package com.lb.library;

import android.content.Context;
import android.graphics.Paint;

import util.DensityUtils;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return DensityUtils.sp2px(context, sp);
    }

    /**
     * The baseline y that centres the paint's text vertically on centerY.
     */
    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so half the sum is the text's centre offset: ascent -30 and descent
        // 8 on centerY 100 give 100 - (-11) = 111.
        return centerY - (metrics.ascent + metrics.descent) / 2;
    }
}
