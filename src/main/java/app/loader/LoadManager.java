package app.loader;

import java.util.HashMap;
import java.util.Map;

import executor.ExecutorHolder;
import util.MainHandler;

/**
 * Runs LoadTasks in the background and hands their results to their callbacks on the main
 * thread. A task submitted under a tag replaces a running one of that tag, and a cancelled task
 * delivers nothing.
 */
public class LoadManager {
    private static final LoadManager INSTANCE = new LoadManager();

    private final Map<String, LoadTask> running = new HashMap<>();

    public static LoadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void submit(LoadTask task) {
        cancel(task.getTag());
        running.put(task.getTag(), task);
        ExecutorHolder.getExecutor().execute(() -> {
            task.run();
            MainHandler.getInstance().post(() -> deliver(task));
        });
    }

    public synchronized void cancel(String tag) {
        LoadTask task = running.remove(tag);
        if (task != null) {
            task.cancel();
        }
    }

    private void deliver(LoadTask task) {
        synchronized (this) {
            if (running.get(task.getTag()) == task) {
                running.remove(task.getTag());
            }
        }
        if (!task.isCancelled() && task.getCallback() != null) {
            task.getCallback().onResult(task.result);
        }
    }
}
