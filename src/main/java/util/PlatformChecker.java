package util;

import android.os.Build;

/**
 * Answers platform questions from the running SDK level.
 */
public class PlatformChecker {

    public static boolean isAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isAtLeastS() {
        return isAtLeast(Build.VERSION_CODES.S);
    }

    /**
     * Custom notification layouts are restricted from Android 12, so the old style is offered
     * only below it.
     */
    public static boolean hasOldNotificationOption() {
        return !isAtLeastS();
    }

    /**
     * Posting notifications needs the runtime permission from Android 13.
     */
    public static boolean requiresNotificationPermission() {
        return isAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    /**
     * From Android 10 background activity starts are restricted, so the lock screen page starts
     * switched off.
     */
    public static boolean disablesLockScreenByDefault() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }
}
