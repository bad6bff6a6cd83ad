/*
 * Turns one button's touch stream into callbacks. ACTION_DOWN schedules the repeater runnable on
 * the view, and the runnable fires the listener and reschedules itself every interval until
 * ACTION_UP or ACTION_CANCEL removes it. The fields pressedView and repeated are shared between
 * onTouch and the runnable, both on the view's thread, and decide whether a release counts as a
 * tap.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Press-and-hold repeater for a button. Holding it calls the listener every interval after a
 * first interval's wait (the system long-press time when none is given). A tap shorter than that calls the click listener when one is given,
 * else the listener once.
 */
public class FastForwardTouchListener implements View.OnTouchListener {
    private final long interval;
    private final FastForwardListener listener;
    private final FastForwardListener clickListener;
    private View pressedView;
    private boolean repeated;
    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // The null check ends the loop once a release has cleared pressedView.
            if (pressedView != null) {
                repeated = true;
                listener.onFastForward(pressedView);
                pressedView.postDelayed(this, interval);
            }
        }
    };

    public interface FastForwardListener {
        void onFastForward(View view);
    }

    public FastForwardTouchListener(FastForwardListener listener) {
        this(ViewConfiguration.getLongPressTimeout(), listener, null);
    }

    public FastForwardTouchListener(long interval, FastForwardListener listener) {
        this(interval, listener, null);
    }

    public FastForwardTouchListener(long interval, FastForwardListener listener, FastForwardListener clickListener) {
        this.interval = interval;
        this.listener = listener;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = v;
                // Reset per press, so an earlier hold cannot stop this press from counting as a
                // tap.
                repeated = false;
                v.setPressed(true);
                v.postDelayed(repeater, interval);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(repeater);
                v.setPressed(false);
                // A cancel never counts as a tap. With interval 500, a release at 300 ms is a tap;
                // at 600 ms repeated is already true and nothing more fires.
                boolean tap = !repeated && event.getAction() == MotionEvent.ACTION_UP;
                pressedView = null;
                if (tap) {
                    (clickListener != null ? clickListener : listener).onFastForward(v);
                }
                return true;
            default:
                // Consuming moves and other actions keeps the gesture coming here through to up or
                // cancel.
                return true;
        }
    }
}
