package data;

import executor.ExecutorHolder;
import util.MainHandler;

/**
 * execute runs work on the shared background pool; the instance methods post work back to the
 * main thread.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public static void execute(Runnable runnable) {
        ExecutorHolder.getExecutor().execute(runnable);
    }

    /**
     * Runs the work on the background pool once the delay has passed.
     */
    public void execute(Runnable runnable, long delayMillis) {
        if (delayMillis <= 0) {
            execute(runnable);
        } else {
            MainHandler.getInstance().postDelayed(() -> execute(runnable), delayMillis);
        }
    }

    public void post(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        MainHandler.getInstance().postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        MainHandler.getInstance().removeCallbacks(runnable);
    }
}
