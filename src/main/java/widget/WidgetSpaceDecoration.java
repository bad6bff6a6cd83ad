/*
 * Sets item offsets for a horizontal RecyclerView row: the first item gets margin on its left, the
 * last item gets margin on its right, and every other gap is space.
 */
package widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list spacing: a margin before the first and after the last item, a space between.
 */
public class WidgetSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int margin;
    private final int space;

    public WidgetSpaceDecoration(int margin, int space) {
        this.margin = margin;
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With three items, item 0 gets margin on the left and space on the right, item 1 gets
        // space on the right, and item 2 gets margin on the right; a single item gets margin on
        // both sides.
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = position == 0 ? margin : 0;
        outRect.right = position == count - 1 ? margin : space;
    }
}
