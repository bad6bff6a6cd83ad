package util;

public class ThreadDispatcher {
    private static final ThreadDispatcher INSTANCE = new ThreadDispatcher();

    public static ThreadDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public void runOnMainThread(Runnable runnable) {
        MainThreadExecutor.getInstance().runOnMainThread(runnable);
    }
}
