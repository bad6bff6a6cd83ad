/*
 * Lets the first child be dragged sideways. onInterceptTouchEvent decides when a gesture is a
 * horizontal drag and takes it from the children. onTouchEvent then moves the child with
 * translationX and, on release, animates it out or back. Only the first child is ever moved, and
 * with no children the layout never handles touches.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets its content be slid sideways. Released past a third of the width, the content slides out
 * and the listener is told the slide completed; otherwise it slides back.
 */
public class DragDismissLayout extends FrameLayout {
    private final int touchSlop;
    private OnSlideCompleteListener listener;
    /**
     * This flag belongs to this layout alone; setting it does not call the ViewGroup method with a
     * similar name.
     */
    private boolean disallowIntercept;
    private boolean dragging;
    private float downX;
    private float downY;

    public interface OnSlideCompleteListener {
        void onSlideCompleted(View view);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * While true, the layout leaves every gesture to its children, for example while a seek bar
     * is dragged.
     */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        this.disallowIntercept = disallow;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disallowIntercept || getContent() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The move must pass the touch slop and be more horizontal than vertical. With a
                // slop of 8, dx 20 and dy 5 starts a drag, while dx 20 and dy 30 is left to the
                // children.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
        }
        // Returning true takes the gesture: the children receive a cancel and later events come to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down arrives here only when no child took it; returning true keeps the rest of
                // the gesture coming here.
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger from the down point, including the distance
                // travelled before the drag began.
                content.setTranslationX(event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float dx = event.getX() - downX;
                // A cancel always slides back. On an up, the content slides out only past a third
                // of the width: 300 px on a 900 px layout.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                    // The sign of dx picks the side. The content is left off-screen at its final
                    // translation, and the listener hears of it only once the 200 ms animation
                    // ends.
                    content.animate().translationX(Math.signum(dx) * getWidth()).setDuration(200)
                            .withEndAction(() -> {
                                if (listener != null) {
                                    listener.onSlideCompleted(content);
                                }
                            }).start();
                } else {
                    content.animate().translationX(0).setDuration(200).start();
                }
                return true;
        }
        // Other actions, such as extra pointers, go to FrameLayout's default handling.
        return super.onTouchEvent(event);
    }
}
