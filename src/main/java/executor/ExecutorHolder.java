/*
 * Holds one cached thread pool, whose threads are named by NamedThreadFactory with "worker",
 * shared by every caller, and checks whether code runs on the main thread.
 */
package executor;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import threading.NamedThreadFactory;

/**
 * The shared pool for short background work.
 */
public class ExecutorHolder {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("worker"));

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * A thread with no Looper gets null here, which never equals the main looper, so the check
     * returns false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
