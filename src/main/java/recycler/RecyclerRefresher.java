package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Rebinds every row of a list, keeping its scroll position.
 */
public final class RecyclerRefresher {

    private RecyclerRefresher() {
    }

    public static void refresh(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }
}
