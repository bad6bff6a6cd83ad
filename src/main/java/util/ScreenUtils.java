package util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * The system's status bar height, or 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /**
     * The screen height, less the status bar when excludeStatusBar is set.
     */
    public static int getUsableHeight(Context context, boolean excludeStatusBar) {
        int height = getScreenHeight(context);
        return excludeStatusBar ? height - getStatusBarHeight(context) : height;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A tablet is at least 600dp wide in either orientation.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Wide means at least 600dp across in the current orientation.
     */
    public static boolean isWideScreen(Context context) {
        return getScreenWidthDp(context) >= 600;
    }
}
