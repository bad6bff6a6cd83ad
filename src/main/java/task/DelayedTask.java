package task;

import java.util.HashMap;
import java.util.Map;

import util.MainHandler;

/**
 * Debounced main-thread tasks keyed by a tag: a new task under a tag replaces the pending one,
 * so a burst of calls runs only the last, once the delay has passed without another call.
 */
public class DelayedTask {
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    public static synchronized void schedule(String tag, Runnable runnable, long delayMillis) {
        cancel(tag);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (DelayedTask.class) {
                    if (PENDING.get(tag) != this) {
                        return;
                    }
                    PENDING.remove(tag);
                }
                runnable.run();
            }
        };
        PENDING.put(tag, wrapper);
        MainHandler.getInstance().postDelayed(wrapper, delayMillis);
    }

    public static void post(String tag, Runnable runnable, long delayMillis) {
        schedule(tag, runnable, delayMillis);
    }

    public static void postDelayed(String tag, Runnable runnable, long delayMillis) {
        schedule(tag, runnable, delayMillis);
    }

    public static synchronized void cancel(String tag) {
        Runnable pending = PENDING.remove(tag);
        if (pending != null) {
            MainHandler.getInstance().removeCallbacks(pending);
        }
    }
}
