package util;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** True when dark text reads better on the colour (luminance above one half). */
    public static boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }
}
