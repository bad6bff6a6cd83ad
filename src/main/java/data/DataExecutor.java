package data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import threading.NamedThreadFactory;

/**
 * One background thread for database reads, so loads run in the order they were asked for.
 */
public class DataExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("data"));

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
