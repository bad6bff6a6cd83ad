package util;

import android.os.SystemClock;

/**
 * Guards against double taps: a click counts only when the last counted one is far enough back.
 */
public class ClickUtil {

    private static final long MIN_INTERVAL_MS = 500L;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    public static boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
