package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder bases of the plain RecyclerView lists.
 */
public class BaseViewHolder {

    /** A row holder that keeps its item view. */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
