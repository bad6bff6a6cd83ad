package recycler;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a list's scroll place across a layout manager swap: saveState notes the first shown
 * position and its top offset, restoreState scrolls the (new) manager back there.
 */
public class RecyclerTouchHelper {

    private int position = RecyclerView.NO_POSITION;
    private int offset;

    public void saveState(RecyclerView recyclerView) {
        position = RecyclerView.NO_POSITION;
        offset = 0;
        if (recyclerView.getLayoutManager() == null || recyclerView.getChildCount() == 0) {
            return;
        }
        View first = recyclerView.getChildAt(0);
        position = recyclerView.getChildAdapterPosition(first);
        offset = first.getTop() - recyclerView.getPaddingTop();
    }

    public void restoreState(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (position == RecyclerView.NO_POSITION || manager == null) {
            return;
        }
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, offset);
        } else {
            manager.scrollToPosition(position);
        }
    }
}
