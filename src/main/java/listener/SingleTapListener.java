package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that reports single taps only: a second click within 500 ms of the first is
 * taken as part of a double tap and dropped.
 */
public abstract class SingleTapListener implements View.OnClickListener {
    private long lastClickTime;

    protected abstract void onSingleTap(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        boolean secondTap = now - lastClickTime < 500;
        lastClickTime = secondTap ? 0 : now;
        if (!secondTap) {
            onSingleTap(view);
        }
    }
}
