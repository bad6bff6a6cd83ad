package util;

import android.os.Handler;
import android.os.Looper;

import executor.ExecutorHolder;

/**
 * The one Handler of the main thread.
 */
public class MainHandler extends Handler {
    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }

    public static MainHandler get() {
        return INSTANCE;
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public void execute(Runnable runnable) {
        if (ExecutorHolder.isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }
}
