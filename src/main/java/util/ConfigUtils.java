/*
 * Reports whether a configuration is landscape; every other orientation value gives false.
 */
package util;

import android.content.res.Configuration;

public class ConfigUtils {

    public static boolean isLandscape(Configuration config) {
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
