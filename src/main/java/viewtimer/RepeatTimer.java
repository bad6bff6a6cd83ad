package viewtimer;

import android.view.View;

/**
 * Runs a task on a view's thread every period milliseconds, the first run delay milliseconds
 * after resume(). It starts paused; pause() drops the pending run, so no run happens while
 * paused, and resume() starts counting the delay again.
 */
public class RepeatTimer {
    private final View view;
    private final long delay;
    private final long period;
    private final Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Scheduled before the task so a task that pauses the timer removes this run.
            view.postDelayed(this, period);
            task.run();
        }
    };

    private RepeatTimer(View view, long delay, long period, Runnable task) {
        this.view = view;
        this.delay = delay;
        this.period = period;
        this.task = task;
    }

    public static RepeatTimer create(View view, long delay, long period, Runnable task) {
        return new RepeatTimer(view, delay, period, task);
    }

    public void resume() {
        if (running) {
            return;
        }
        running = true;
        view.postDelayed(tick, delay);
    }

    public void pause() {
        running = false;
        view.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }
}
