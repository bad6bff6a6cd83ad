/*
 * Base adapter that maps a RecyclerView's scroll position to a fraction between top and bottom and
 * back, for lists where every item of one view type has the same height. Once attached to a
 * RecyclerView it registers a data observer and builds a ScrollHelper matched to the layout
 * manager: the grid helper for GridLayoutManager, the linear helper for other
 * LinearLayoutManagers. computeOffsets walks every item once, asking the subclass's getSpanSize
 * for each view type's height, and the helper's accumulate fills per-item pixel offsets and
 * totalHeight. getScrollPercent and setScrollPercent read those offsets, and a full data change
 * rebuilds them.
 */
package ui.adapter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionScrollAdapter extends RecyclerView.Adapter {
    private ScrollHelper scroller;
    private RecyclerView recyclerView;
    private OnScrollHelperListener scrollListener;
    /**
     * Recomputes offsets after a whole-data change; registered on attach and removed on detach.
     */
    private final RecyclerView.AdapterDataObserver observer = new SimpleDataObserver() {
        @Override
        public void onChanged() {
            SectionScrollAdapter.this.rebuildScroller();
        }
    };

    /**
     * Called with each newly built helper, and at once from setScrollListener if a helper already
     * exists.
     */
    public interface OnScrollHelperListener {
        void onHelperReady(ScrollHelper scrollHelper);
    }

    /**
     * Packs items into rows of spanCount spans; all items in a row share that row's top offset.
     */
    private static class GridScrollHelper extends ScrollHelper {
        private int currentSpan;
        private int rowHeight;
        private final int spanCount;
        private final GridLayoutManager.SpanSizeLookup spanLookup;

        public GridScrollHelper(RecyclerView recyclerView, GridLayoutManager gridLayoutManager, SectionScrollAdapter sectionScrollAdapter) {
            super(recyclerView, gridLayoutManager, sectionScrollAdapter);
            this.spanCount = gridLayoutManager.getSpanCount();
            this.spanLookup = gridLayoutManager.getSpanSizeLookup();
        }

        @Override
        public void accumulate(int position, int viewType, int itemCount, int itemHeight) {
            int spanSize;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = this.spanLookup;
            if (spanSizeLookup == null) {
                spanSize = 1;
            } else {
                spanSize = spanSizeLookup.getSpanSize(position);
            }
            // Example with spanCount 3, span size 1 and height 100 each: items 0 to 2 fill the
            // first row at offset 0, item 3 overflows (3 + 1 > 3) and starts a row at 0 + 100 =
            // 100.
            int usedSpan = this.currentSpan;
            if (usedSpan + spanSize > this.spanCount) {
                // The item starts a new row.
                this.currentSpan = spanSize;
                // The new row's top is the previous row's top plus that row's height, and that sum
                // becomes the running total.
                int rowTop = this.totalHeight + this.rowHeight;
                this.rowHeight = itemHeight;
                this.totalHeight = rowTop;
                this.offsets[position] = rowTop;
            } else {
                // The first item placed in an empty row sets the row height.
                if (usedSpan == 0) {
                    this.rowHeight = itemHeight;
                }
                this.currentSpan = usedSpan + spanSize;
                this.offsets[position] = this.totalHeight;
            }
            // totalHeight holds only the top of the current row, so the last item adds its height
            // to close it; in the example above the total becomes 100 + 100 = 200.
            if (position == itemCount - 1 && this.currentSpan > 0) {
                this.totalHeight += itemHeight;
            }
        }
    }

    private static class LinearScrollHelper extends ScrollHelper {
        public LinearScrollHelper(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, SectionScrollAdapter sectionScrollAdapter) {
            super(recyclerView, linearLayoutManager, sectionScrollAdapter);
        }

        @Override
        protected void accumulate(int position, int viewType, int itemCount, int itemHeight) {
            // Offsets are a running sum: heights 100, 50, 100 give offsets 0, 100, 150 and a total
            // of 250.
            int[] offsetArray = this.offsets;
            int top = this.totalHeight;
            offsetArray[position] = top;
            this.totalHeight = top + itemHeight;
        }
    }

    public static abstract class ScrollHelper {
        protected final SectionScrollAdapter adapter;
        protected final LinearLayoutManager layoutManager;
        // Pixel offset of each item from the top of the list.
        protected int[] offsets;
        protected final RecyclerView recyclerView;
        protected int totalHeight;

        public ScrollHelper(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, SectionScrollAdapter sectionScrollAdapter) {
            this.recyclerView = recyclerView;
            this.layoutManager = linearLayoutManager;
            this.adapter = sectionScrollAdapter;
        }

        protected abstract void accumulate(int position, int viewType, int itemCount, int itemHeight);

        /**
         * Fraction of the scrollable range passed: the first visible item's offset, plus how far
         * its view has moved above the top, divided by totalHeight minus the view height. Example:
         * total 3000, height 1000, offset 500, child top -100 gives 600 / 2000 = 0.3. Returns 0
         * before offsets exist, before layout, or when everything fits.
         */
        public float computePercent() {
            int[] offsetArray = this.offsets;
            if (offsetArray == null) {
                return 0.0f;
            }
            int height = this.recyclerView.getHeight();
            if (height != 0 && this.totalHeight > height) {
                int findFirstVisibleItemPosition = this.layoutManager.findFirstVisibleItemPosition();
                if (findFirstVisibleItemPosition >= 0) {
                    int[] currentOffsets = this.offsets;
                    if (findFirstVisibleItemPosition < currentOffsets.length) {
                        int scrolled = currentOffsets[findFirstVisibleItemPosition];
                        View childAt = this.layoutManager.getChildAt(0);
                        if (childAt != null) {
                            scrolled -= childAt.getTop();
                        }
                        return ((float) scrolled) / ((float) (this.totalHeight - height));
                    }
                }
            }
            return 0.0f;
        }

        public int getTotalHeight() {
            return this.totalHeight;
        }

        /**
         * Must run before computePercent or scrollToPercent give results; it resets totalHeight so
         * it can be repeated after data changes.
         */
        final void computeOffsets() {
            int itemCount = this.adapter.getItemCount();
            this.offsets = new int[itemCount];
            this.totalHeight = 0;
            // Caches the height reported for each view type.
            SparseIntArray sparseIntArray = new SparseIntArray();
            for (int position = 0; position < itemCount; position++) {
                int itemViewType = this.adapter.getItemViewType(position);
                int indexOfKey = sparseIntArray.indexOfKey(itemViewType);
                // Each view type's height is asked of getSpanSize only the first time that type
                // appears; later items of the type reuse the cached value.
                int itemHeight = indexOfKey >= 0 ? sparseIntArray.valueAt(indexOfKey) : this.adapter.getSpanSize(itemViewType);
                sparseIntArray.put(itemViewType, itemHeight);
                accumulate(position, itemViewType, itemCount, itemHeight);
            }
        }

        /**
         * Inverse of computePercent: turns the fraction into a pixel target, picks the first item
         * whose offset reaches it (the last item if none does), and scrolls there. With total
         * 3000, height 1000 and percent 0.3 the target is 600.
         */
        public void scrollToPercent(float percent) {
            int target;
            int[] offsetArray = this.offsets;
            if (offsetArray != null && this.recyclerView.getHeight() != 0 && this.totalHeight > this.recyclerView.getHeight()) {
                // Does nothing unless offsets exist, the view has a height and the content is
                // taller than it, the same conditions computePercent requires.
                int height = (int) (((float) (this.totalHeight - this.recyclerView.getHeight())) * percent);
                int index = 0;
                while (true) {
                    if (index >= offsetArray.length) {
                        target = -1;
                        break;
                    } else if (offsetArray[index] >= height) {
                        target = index;
                        break;
                    } else {
                        index++;
                    }
                }
                if (target == -1) {
                    target = offsetArray.length - 1;
                }
                this.layoutManager.scrollToPositionWithOffset(target, Math.abs(offsetArray[target] - height));
            }
        }
    }

    /**
     * Leaves scroller null for layout managers that are not linear, which turns the percent
     * getters and setters into no-ops.
     */
    private void rebuildScroller() {
        if (this.scroller != null) {
            this.scroller = null;
        }
        RecyclerView attached = this.recyclerView;
        if (attached != null) {
            RecyclerView.LayoutManager layoutManager = attached.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so the grid test has to come first or
            // grids would get the linear helper.
            if (layoutManager instanceof GridLayoutManager) {
                this.scroller = new GridScrollHelper(this.recyclerView, (GridLayoutManager) layoutManager, this);
            } else if (layoutManager instanceof LinearLayoutManager) {
                this.scroller = new LinearScrollHelper(this.recyclerView, (LinearLayoutManager) layoutManager, this);
            } else {
                return;
            }
            this.scroller.computeOffsets();
            OnScrollHelperListener onScrollHelperListener = this.scrollListener;
            if (onScrollHelperListener != null) {
                onScrollHelperListener.onHelperReady(this.scroller);
            }
        }
    }

    protected abstract int getSpanSize(int viewType);

    public float getScrollPercent() {
        ScrollHelper scrollHelper = this.scroller;
        if (scrollHelper == null) {
            return 0.0f;
        }
        return scrollHelper.computePercent();
    }

    /**
     * Only rebuilds once a helper has been built, so it never creates the first one.
     */
    public void refresh() {
        RecyclerView attached = this.recyclerView;
        if (attached != null && this.scroller != null) {
            rebuildScroller();
        }
    }

    public void setScrollPercent(float percent) {
        ScrollHelper scrollHelper = this.scroller;
        if (scrollHelper != null) {
            scrollHelper.scrollToPercent(percent);
        }
    }

    public void setScrollListener(OnScrollHelperListener onScrollHelperListener) {
        this.scrollListener = onScrollHelperListener;
        if (onScrollHelperListener != null && this.scroller != null) {
            onScrollHelperListener.onHelperReady(this.scroller);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The observer is registered before the first rebuild, so data changes from then on keep
        // the offsets current.
        registerAdapterDataObserver(this.observer);
        this.recyclerView = recyclerView;
        rebuildScroller();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(this.observer);
        // Clearing the view makes a later refresh or data change leave the old helper in place
        // instead of building another.
        this.recyclerView = null;
    }
}
