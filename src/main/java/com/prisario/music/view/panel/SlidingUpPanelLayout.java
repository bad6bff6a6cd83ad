/*
 * Keeps the panel's state in one float, slideOffset. ViewDragHelper carries drags and settles, and
 * its onViewPositionChanged turns the panel's top into the offset and tells listeners. onLayout
 * turns the offset back into a top, so a relayout leaves the panel where it was. The drag range,
 * the collapsed top, is recomputed from the panel's first child's measured height on each use.
 * Once laid out, expand and collapse animate through the same helper, and computeScroll steps each
 * frame of the slide.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the screen's content (first child) and a panel (second child) that rests at the bottom
 * showing only its own first child (the mini player), and slides up over the content to fill
 * it. Drag it, or call expand and collapse; listeners hear the slide offset, 0 collapsed to 1
 * expanded.
 */
public class SlidingUpPanelLayout extends FrameLayout {
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    /**
     * 0 when collapsed, 1 when expanded. It is the value both onLayout and isExpanded read.
     */
    private float slideOffset;

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1 keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    private View getPanel() {
        // Child 0 is the content and child 1 is the panel. With fewer children there is no panel,
        // and touches go to the base layout.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * Top of the panel when collapsed: only its first child stays in view.
     */
    private int getCollapsedTop() {
        View panel = getPanel();
        int peek = 0;
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            peek = ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
        }
        // For example, an 800 px tall layout with a 64 px mini player gives a collapsed top of
        // 736. The result is held at 0 if the mini player is taller than the layout.
        return Math.max(0, getHeight() - peek);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The base FrameLayout places the panel first, and it is then moved to match the offset.
        // Offset 0.5 with a collapsed top of 736 puts its top at 368.
        super.onLayout(changed, left, top, right, bottom);
        View panel = getPanel();
        if (panel != null) {
            int panelTop = Math.round(getCollapsedTop() * (1 - slideOffset));
            panel.layout(panel.getLeft(), panelTop, panel.getRight(), panelTop + panel.getMeasuredHeight());
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addPanelListener(PanelSlideListener listener) {
        addPanelSlideListener(listener);
    }

    public boolean isExpanded() {
        // Any offset above 0 counts, so a half-dragged panel is treated as expanded and a back
        // press collapses it.
        return slideOffset > 0f;
    }

    public void expand() {
        slideTo(1f);
    }

    public void collapse() {
        slideTo(0f);
    }

    /**
     * Collapses an open panel and returns true, so the back press is used up; false when it is
     * already collapsed.
     */
    public boolean handleBackPressed() {
        if (isExpanded()) {
            collapse();
            return true;
        }
        return false;
    }

    public boolean collapseIfExpanded() {
        return handleBackPressed();
    }

    private void slideTo(float offset) {
        View panel = getPanel();
        // Before layout there is no height to animate across. The offset is set directly, so
        // listeners hear it at once, and onLayout places the panel.
        if (panel == null || !isLaidOut()) {
            setSlideOffset(offset);
            requestLayout();
            return;
        }
        int top = Math.round(getCollapsedTop() * (1 - offset));
        // smoothSlideViewTo returns true while the panel still has distance to move, and the
        // invalidate makes computeScroll keep stepping it.
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        View panel = getPanel();
        // Listeners are called on a copy, so one may add listeners during a callback without
        // breaking the loop.
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, offset);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves the panel one step, and onViewPositionChanged then updates the offset.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when a gesture on the panel turns into a drag and takes it from the
        // children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = getPanel();
        if (panel == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Touches are consumed while they land on the panel or while a drag or settle is under
        // way. Presses elsewhere on the content are not consumed.
        return dragHelper.isViewUnder(panel, (int) event.getX(), (int) event.getY())
                || dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be dragged; the content stays put.
            return child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper treat vertical moves as drags.
            return getCollapsedTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between fully expanded (0) and collapsed (the collapsed top).
            return Math.max(0, Math.min(getCollapsedTop(), top));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal movement is locked to the current left edge.
            return child.getLeft();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = getCollapsedTop();
            // A top of 368 over a range of 736 gives 1 - 0.5 = 0.5. A zero range, where the mini
            // player fills the layout, reports 0.
            setSlideOffset(range > 0 ? 1f - top / (float) range : 0f);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling expands and a downward one collapses. With no vertical speed the
            // nearer end wins, and exactly 0.5 collapses.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? 0 : getCollapsedTop());
            ViewCompat.postInvalidateOnAnimation(SlidingUpPanelLayout.this);
        }
    }
}
