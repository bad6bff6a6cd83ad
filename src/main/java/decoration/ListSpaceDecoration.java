package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds empty space below the last item of a list, so floating buttons do not cover it.
 */
public class ListSpaceDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpace;

    public ListSpaceDecoration setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.set(0, 0, 0, count > 0 && position == count - 1 ? bottomSpace : 0);
    }
}
