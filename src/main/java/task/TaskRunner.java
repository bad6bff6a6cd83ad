package task;

import android.app.Activity;

import util.MainHandler;

public class TaskRunner {

    /**
     * Runs the work later on the main thread, after the current event has finished, and only
     * while the activity is still alive then.
     */
    public static void runAsync(Activity activity, Runnable runnable) {
        MainHandler.getInstance().post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                runnable.run();
            }
        });
    }
}
