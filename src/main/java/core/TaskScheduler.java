package core;

import task.TaskUtil;

/**
 * Named work an activity defers until it is resumed; an activity queues it in a TaskUtil.
 */
public class TaskScheduler {

    public abstract static class NamedRunnable extends TaskUtil.Task {
        public NamedRunnable(String name) {
            super(name);
        }
    }
}
