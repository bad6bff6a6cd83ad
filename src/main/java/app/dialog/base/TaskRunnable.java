package app.dialog.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a fragment's processTask with its argument on the calling (background) thread, then hands
 * the result to onTaskResult on the main thread unless the fragment's view was destroyed
 * meanwhile.
 */
class TaskRunnable implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final BaseFragment fragment;
    private final Object argument;

    TaskRunnable(BaseFragment fragment, Object argument) {
        this.fragment = fragment;
        this.argument = argument;
    }

    @Override
    public void run() {
        final Object result = fragment.processTask(argument);
        MAIN.post(() -> {
            if (!fragment.isViewDestroyed()) {
                fragment.onTaskResult(argument, result);
            }
        });
    }
}
