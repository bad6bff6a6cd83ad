package util;

import android.util.Log;

/**
 * Build switches for debug output and the test server, all off in this build. Caught errors are
 * written to the log whatever the switches say; other log calls need logEnabled.
 */
public class DebugConfig {
    public static boolean DEBUG = false;
    public static boolean enabled = false;
    public static boolean debug = false;
    public static boolean logEnabled = false;
    public static boolean useTestServer = false;

    public static void log(String tag, Throwable error) {
        if (logEnabled) {
            Log.w(tag, error);
        }
    }

    public static void logError(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    public static void logException(String tag, Throwable error) {
        logError(tag, error);
    }

    public static void printException(String tag, Throwable error) {
        logError(tag, error);
    }
}
