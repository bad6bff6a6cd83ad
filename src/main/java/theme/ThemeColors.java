package theme;

/**
 * Fixed colours for light skins (dark content, light == true) and dark skins (light content).
 */
public final class ThemeColors {
    public static final int DEFAULT_ACCENT = 0xffffcf4d;

    private ThemeColors() {
    }

    public static int getTextColor(boolean light) {
        return light ? 0xde000000 : 0xffffffff;
    }

    public static int getItemTextColor(boolean light) {
        return getTextColor(light);
    }

    public static int getItemExtraColor(boolean light) {
        return light ? 0x8a000000 : 0xb3ffffff;
    }

    public static int getPressedColor(boolean light) {
        return light ? 0x1a000000 : 0x33ffffff;
    }

    public static int getHighlightColor(boolean light) {
        return getPressedColor(light);
    }

    public static int getDividerColor(boolean light) {
        return light ? 0x1a000000 : 0x1affffff;
    }

    public static int getUnselectedColor(boolean light) {
        return light ? 0x61000000 : 0x80ffffff;
    }

    /** The colour used as "theme colour" where a skin gives none: black on light, white on dark. */
    public static int getThemeColor(boolean light) {
        return light ? 0xff000000 : 0xffffffff;
    }

    public static int getAccentColor(boolean light) {
        return light ? DEFAULT_ACCENT : 0xffffffff;
    }

    /** The colour at half its alpha, for outlines drawn beside a full-strength colour. */
    public static int getDimmedColor(int color) {
        return (color & 0x00ffffff) | ((color >>> 25) << 24);
    }
}
