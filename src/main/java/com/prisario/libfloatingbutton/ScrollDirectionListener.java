/*
 * Turns RecyclerView scroll deltas into direction callbacks. A dy whose magnitude exceeds
 * threshold calls onScrollDown when positive and onScrollUp when negative, and smaller deltas are
 * ignored.
 */
package com.prisario.libfloatingbutton;

import androidx.recyclerview.widget.RecyclerView;

abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {
    private int threshold;

    abstract void onScrollUp();

    abstract void onScrollDown();

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (Math.abs(dy) > threshold) {
            if (dy > 0) {
                onScrollDown();
            } else {
                onScrollUp();
            }
        }
    }
}
