package task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds named tasks until their owner can run them (a fragment queues work while it is not
 * resumed). Used on the main thread only.
 */
public class TaskUtil {
    private final List<Task> pending = new ArrayList<>();

    public abstract static class Task implements Runnable {
        private final String name;

        public Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public abstract static class NamedTask extends Task {
        public NamedTask(String name) {
            super(name);
        }
    }

    /**
     * Queues the task. With replace, a pending task of the same name is dropped first, so only
     * the newest of that name runs.
     */
    public void add(Task task, boolean replace) {
        if (replace) {
            cancel(task.getName());
        }
        pending.add(task);
    }

    public void cancel(String name) {
        Iterator<Task> iterator = pending.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(name)) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops every queued task without running it.
     */
    public void clear() {
        pending.clear();
    }

    /**
     * Runs the queued tasks in order and empties the queue. Tasks added while running wait for
     * the next call.
     */
    public void runPending() {
        List<Task> tasks = new ArrayList<>(pending);
        pending.clear();
        for (Task task : tasks) {
            task.run();
        }
    }
}
