package task;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The unbounded work queue of a thread pool whose tasks run one after another in order of
 * arrival. ResultCallback receives the outcome of a batch task.
 */
public class TaskQueue extends LinkedBlockingQueue<Runnable> {

    public interface ResultCallback {
        /**
         * result holds the processed items and size how many of them were changed.
         */
        void onResult(List result, int size);
    }
}
