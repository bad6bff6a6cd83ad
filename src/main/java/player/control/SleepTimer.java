package player.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The sleep countdown. States: 0 counting down, 1 time is up and playback stops at the end of
 * the current music, 2 off. Listeners hear every state change and, while counting, every second.
 */
public class SleepTimer {
    public static final int STATE_COUNTING = 0;
    public static final int STATE_FINISHED = 1;
    public static final int STATE_OFF = 2;

    private static final SleepTimer INSTANCE = new SleepTimer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private int state = STATE_OFF;
    private long endTime;
    private int minutes;
    private Runnable onFinish;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_COUNTING) {
                return;
            }
            if (getRemainingTime() > 0) {
                notifyListeners();
                handler.postDelayed(this, Math.min(1000, getRemainingTime()));
                return;
            }
            state = STATE_FINISHED;
            notifyListeners();
            if (onFinish != null) {
                onFinish.run();
            }
        }
    };

    public static SleepTimer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts counting time down; onFinish runs when it is up. A time of 0 or less turns the timer
     * off.
     */
    public void start(Context context, int time, TimeUnit unit, Runnable onFinish) {
        handler.removeCallbacks(tick);
        if (time <= 0) {
            cancel();
            return;
        }
        this.onFinish = onFinish;
        minutes = (int) Math.max(1, unit.toMinutes(time));
        endTime = SystemClock.elapsedRealtime() + unit.toMillis(time);
        state = STATE_COUNTING;
        handler.post(tick);
    }

    /**
     * Turns the timer off, whatever its state.
     */
    public void cancel() {
        handler.removeCallbacks(tick);
        onFinish = null;
        minutes = 0;
        state = STATE_OFF;
        notifyListeners();
    }

    /**
     * Turns the timer off because the user moved on while it waited for the end of a music.
     */
    public void stop() {
        cancel();
    }

    /**
     * Tells every listener the current state again.
     */
    public void refresh() {
        notifyListeners();
    }

    public int getState() {
        return state;
    }

    /**
     * Milliseconds left while counting, otherwise 0.
     */
    public long getRemainingTime() {
        return state == STATE_COUNTING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    /**
     * The length the timer was started with, in minutes; 0 while it is off.
     */
    public int getTimeMinutes() {
        return state == STATE_OFF ? 0 : minutes;
    }

    public void addListener(Listener listener) {
        addListenerObject(listener);
    }

    public void addListener(TimerListener listener) {
        addListenerObject(listener);
    }

    private void addListenerObject(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        long remaining = getRemainingTime();
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof Listener) {
                ((Listener) listener).onSleepTimerChanged(state, remaining);
            }
            if (listener instanceof TimerListener) {
                ((TimerListener) listener).onStateChanged(state, remaining / 1000);
            }
        }
    }

    public interface Listener {
        void onSleepTimerChanged(int state, long millis);
    }

    public interface TimerListener {
        void onStateChanged(int state, long second);
    }
}
