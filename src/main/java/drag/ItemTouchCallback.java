/*
 * Tells ItemTouchHelper which rows may move and passes each drag step on to the adapter.
 * getMovementFlags gives a row the current drag flags unless the policy refuses its position, and
 * swiping is never allowed. onMove hands the dragged and target adapter positions to the adapter's
 * onItemMove, but only when the target may be dragged and the adapter is an ItemMoveListener. Rows
 * that are ItemTouchViewHolders hear onItemSelected when an action starts and onItemClear when
 * their view is cleared. The setters only change fields that are read on each later callback.
 */
package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a RecyclerView whose adapter is an ItemMoveListener. Rows move up and down
 * (or along setDragFlags); a DragPolicy can keep single positions in place. No swiping.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Receives an adapter position; returning false pins that row in place.
     */
    public interface DragPolicy {
        boolean isDragEnabled(int position);
    }

    private final DragPolicy policy;
    private boolean longPressDragEnabled = true;
    /**
     * setDragFlags replaces this whole set, so passing LEFT | RIGHT drops vertical moves, and 0
     * leaves no row movable.
     */
    private int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

    /**
     * @param policy null lets every row be dragged
     */
    public ItemTouchCallback(DragPolicy policy) {
        this.policy = policy;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    /**
     * Only the long-press start is switched off; getMovementFlags still lets rows move.
     */
    public void setDragEnabled(boolean enabled) {
        setLongPressDragEnabled(enabled);
    }

    public void setDragFlags(int dragFlags) {
        this.dragFlags = dragFlags;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Zero flags stop ItemTouchHelper from dragging this row. During a pending layout the
        // position can be RecyclerView.NO_POSITION (-1), and the policy then receives -1.
        if (policy != null && !policy.isDragEnabled(viewHolder.getAdapterPosition())) {
            return 0;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Checking the target keeps a dragged row from taking a pinned row's place.
        if (policy != null && !policy.isDragEnabled(target.getAdapterPosition())) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof ItemMoveListener) {
            ((ItemMoveListener) adapter).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // The adapter's onItemMove has to reorder its data and notify the move itself, because
            // this callback does neither.
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Checking for a non-idle state skips the null holder that comes with ACTION_STATE_IDLE;
        // clearView handles the end of a drag.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
