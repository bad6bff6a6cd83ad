package util;

import executor.ExecutorHolder;

public class MainThreadExecutor {
    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public void runOnMainThread(Runnable runnable) {
        if (ExecutorHolder.isMainThread()) {
            runnable.run();
        } else {
            MainHandler.getInstance().post(runnable);
        }
    }

    /**
     * Runs on the main thread once the delay has passed; a delay of 0 behaves like
     * runOnMainThread(runnable).
     */
    public void runOnMainThread(Runnable runnable, long delayMillis) {
        if (delayMillis <= 0) {
            runOnMainThread(runnable);
        } else {
            MainHandler.getInstance().postDelayed(runnable, delayMillis);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }
}
