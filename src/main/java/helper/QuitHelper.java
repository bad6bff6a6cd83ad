package helper;

import android.app.Activity;

/**
 * Leaving the player from a screen: the user confirms first, then the quit action runs.
 */
public class QuitHelper {

    public static void quit(Activity activity, Runnable quitAction) {
        ActivityLauncher.runAfterConfirm(activity, quitAction);
    }
}
