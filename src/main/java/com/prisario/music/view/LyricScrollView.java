/*
 * A ScrollView that hands every touch event to a listener before normal dispatch, whichever child
 * ends up handling it, and whose measured height can be capped.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView no taller than a set maximum that reports every touch it dispatches.
 */
public class LyricScrollView extends ScrollView {

    public interface OnDispatchTouchListener {
        void onDispatchTouch(View view, MotionEvent event);
    }

    /**
     * -1 means no cap until setMaxHeight sets one.
     */
    private int maxHeight = -1;
    private OnDispatchTouchListener dispatchTouchListener;

    public LyricScrollView(Context context) {
        super(context);
    }

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The largest height in pixels; below 0 means no limit.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new layout pass is requested so the cap applies at the next measure.
        requestLayout();
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        this.dispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchListener != null) {
            // The listener sees the event before children and scrolling, and its result cannot
            // stop the dispatch.
            dispatchTouchListener.onDispatchTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // An unspecified parent gets the cap alone; otherwise the smaller of the offered size
            // and the cap. AT_MOST lets shorter content stay shorter. Example: parent offers
            // exactly 800, cap 500, so the view measures at most 500.
            int limit = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
