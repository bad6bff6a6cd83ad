/*
 * Keeps a floating image button's visibility in step with one RecyclerView. The scroll listener,
 * attachRecyclerView, detachRecyclerView, setPosition and setAllowShown each end in
 * updateVisibility, which recomputes the result from the shared fields: the list, the target
 * position and the allow flag. The click handler reads the same fields when the tap happens. It
 * collapses the app bar first if asked to, then smooth-scrolls through locate. Only one list is
 * watched at a time, and attaching another moves the scroll listener across to it.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * "Locate" button over a list: it shows while the given item (the song now playing) is off
 * screen, and a tap scrolls the list to that item, also collapsing the app bar when asked to.
 */
public class RecyclerLocationView extends AppCompatImageView {
    /**
     * The only list watched and scrolled. It stays null until attachRecyclerView is called, and a
     * null list keeps the button hidden and makes taps do nothing.
     */
    private RecyclerView recyclerView;
    /**
     * Target adapter position. Any negative value, including the starting -1, means there is no
     * target, so the button stays hidden.
     */
    private int position = -1;
    /**
     * When false, the button stays GONE whatever the scroll state.
     */
    private boolean allowShown = true;
    /**
     * Read only when the button is tapped; it has no part in deciding visibility.
     */
    private boolean collapsedAppBar;
    /**
     * Runs on every scroll step, so the button hides as soon as the target row becomes completely
     * visible and shows again once it leaves.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fields are read at tap time, so a later setPosition or attachRecyclerView takes
        // effect without setting a new click listener.
        setOnClickListener(v -> {
            if (recyclerView != null) {
                if (collapsedAppBar) {
                    collapseAppBar(recyclerView);
                }
                locate(recyclerView, position, true);
            }
        });
        // Starts hidden; only updateVisibility shows it.
        setVisibility(GONE);
    }

    /**
     * Scrolls the list so the item at position comes to the top, smoothly or at once. Positions
     * outside the adapter are ignored.
     */
    public static void locate(RecyclerView recyclerView, int position, boolean smooth) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A stale position is dropped here. For example, position 10 in a list that shrank to 8
        // items returns without scrolling.
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The non-smooth LinearLayoutManager case passes offset 0, so the item's top lines up with
        // the list's top. Other cases only ask the list to bring the item into view.
        if (smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Walks up to the nearest CoordinatorLayout ancestor and collapses, with animation, every
     * AppBarLayout among its direct children. If there is no such ancestor, nothing happens.
     */
    private static void collapseAppBar(View view) {
        ViewParent parent = view.getParent();
        // Stops at the first parent that is not a View, or at null, as happens at the top of the
        // hierarchy or when the view is detached.
        while (parent instanceof View && !(parent instanceof CoordinatorLayout)) {
            parent = parent.getParent();
        }
        if (parent instanceof CoordinatorLayout) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof AppBarLayout) {
                    ((AppBarLayout) group.getChildAt(i)).setExpanded(false, true);
                }
            }
        }
    }

    /**
     * Attaching the list that is already attached adds no second listener but still refreshes
     * visibility. Passing null only drops the old list.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != recyclerView) {
            if (this.recyclerView != null) {
                this.recyclerView.removeOnScrollListener(scrollListener);
            }
            this.recyclerView = recyclerView;
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
        updateVisibility();
    }

    /**
     * Does nothing to the listener unless the given list is the one attached, so a detach call
     * naming another list keeps the current one.
     */
    public void detachRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView && recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
        }
        updateVisibility();
    }

    /**
     * Any value is stored. Negative or out-of-range values simply leave the button hidden.
     */
    public void setPosition(int position) {
        this.position = position;
        updateVisibility();
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    /**
     * Does not refresh visibility; it only changes what the next tap does.
     */
    public void setCollapsedAppBar(boolean collapsedAppBar) {
        this.collapsedAppBar = collapsedAppBar;
    }

    /**
     * Shows the button only when the target is valid and lies outside the completely visible
     * range. With items 3 to 9 fully visible, position 12 shows it and position 5 hides it. A
     * partly visible target counts as off screen.
     */
    private void updateVisibility() {
        boolean show = false;
        if (allowShown && recyclerView != null && position >= 0 && recyclerView.getAdapter() != null
                && position < recyclerView.getAdapter().getItemCount()) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linear = (LinearLayoutManager) manager;
                int first = linear.findFirstCompletelyVisibleItemPosition();
                int last = linear.findLastCompletelyVisibleItemPosition();
                // NO_POSITION means no row is completely visible, for example one row taller than
                // the list, so the button shows.
                show = first == RecyclerView.NO_POSITION || position < first || position > last;
            } else {
                // With any other layout manager the visible range is not checked, so any valid
                // target shows the button.
                show = true;
            }
        }
        setVisibility(show ? VISIBLE : GONE);
    }
}
