/*
 * Receives each touch event of the desk lyric view. It reports a drag as step-by-step deltas, and
 * reports a tap on the cancel icon only when the finger lifted without moving. Drag deltas use raw
 * screen coordinates, while the cancel test uses view-local coordinates matching the bounds given
 * to setCancelBounds. touching is readable within the package so the view can draw differently
 * while it is held.
 */
package com.prisario.music.model.lrc;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches on the desk lyric bar into moves and a tap on its cancel icon. touching is true
 * from the first touch until the finger lifts, and the view is redrawn at both ends.
 */
class DeskLrcTouchHandler {
    private final View view;
    private final int touchSlop;
    private final Rect cancelBounds = new Rect();
    private DeskLrcListener listener;
    boolean touching;
    private boolean moved;
    private float downX, downY, lastX, lastY;

    DeskLrcTouchHandler(View view) {
        this.view = view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    void setListener(DeskLrcListener listener) {
        this.listener = listener;
    }

    void setCancelBounds(Rect bounds) {
        cancelBounds.set(bounds);
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moved = false;
                // Raw coordinates are measured against the screen, so the deltas stay correct
                // while the bar moves under the finger.
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                view.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once either axis passes the slop, moved stays true for the rest of the gesture.
                // lastX and lastY are updated on every move, so the first reported delta covers
                // only the latest step, not the whole slop distance.
                if (!moved && (Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop)) {
                    moved = true;
                }
                if (moved && listener != null) {
                    // The int casts drop fractions, so sub-pixel parts of each step are lost
                    // rather than carried over.
                    listener.onDeskLrcMove((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                view.invalidate();
                if (listener != null) {
                    if (moved) {
                        listener.onDeskLrcMoveEnd();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && cancelBounds.contains((int) event.getX(), (int) event.getY())) {
                        listener.onDeskLrcClose();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this handler.
        return true;
    }
}
